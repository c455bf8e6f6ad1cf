/*
 * Holds one shared list of chosen PickStockItem entries; the single instance is created on the
 * first getInstance call and reused after that.
 */
package cn.mirero.goods_associate;

import cn.mirero.goods_associate.entity.PickStockItem;

import java.util.ArrayList;

public class InfoSelectedConstant {
	public ArrayList<PickStockItem> choicedListData = new ArrayList<PickStockItem>();
	
	private static InfoSelectedConstant infoSelectedConstant = null;

	public static InfoSelectedConstant getInstance() {
		if (infoSelectedConstant == null)
			infoSelectedConstant = new InfoSelectedConstant();
		return infoSelectedConstant;
	}
}
