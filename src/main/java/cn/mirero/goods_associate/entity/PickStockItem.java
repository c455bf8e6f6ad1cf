/*
 * Holds one entry of a pending stock-posting list as a mutable, serializable bean, and each field
 * is set and read only through its own accessor, with no checks and no derived values. The numeric
 * count, weight and cube fields and the combined count_weight_cube text are stored independently,
 * so setting one never updates the others, and whoever displays the combined text must fill it in
 * separately.
 */
package cn.mirero.goods_associate.entity;

import java.io.Serializable;

/**
 * 待上账清单
 */
public class PickStockItem implements Serializable {
	/**
	 * Fixed version id for Java serialization; a stream written with one value cannot be read back
	 * by a class that declares a different one.
	 */
	private static final long serialVersionUID = 1L;

	// 每一项是否被选中
	private boolean selected;

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	// 货品名称
	private String goodsname;

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	// 目的网点
	private String dest_point;

	public String getDest_point() {
		return dest_point;
	}

	public void setDest_point(String dest_point) {
		this.dest_point = dest_point;
	}

	// 联运订单
	private String transport_order_no;

	public String getTransport_order_no() {
		return transport_order_no;
	}

	public void setTransport_order_no(String transport_order_no) {
		this.transport_order_no = transport_order_no;
	}

	// 始发网点
	private String first_net_point;

	public String getFirst_net_point() {
		return first_net_point;
	}

	public void setFirst_net_point(String first_net_point) {
		this.first_net_point = first_net_point;
	}

	// 运单票数
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	// 运单重量
	private float weight;

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	// 运单体积
	private float cube;

	public float getCube() {
		return cube;
	}

	public void setCube(float cube) {
		this.cube = cube;
	}

	// 运单票数/重量/体积（ex:"51/33.00/0.00"）
	private String count_weight_cube;

	public String getCount_weight_cube() {
		return count_weight_cube;
	}

	public void setCount_weight_cube(String count_weight_cube) {
		this.count_weight_cube = count_weight_cube;
	}

	// 终端网点
	private String terminal_point;

	public String getTerminal_point() {
		return terminal_point;
	}

	public void setTerminal_point(String terminal_point) {
		this.terminal_point = terminal_point;
	}

	//上账日期
	private String stockTime;

	public String getStockTime() {
		return stockTime;
	}

	public void setStockTime(String stockTime) {
		this.stockTime = stockTime;
	}

}
