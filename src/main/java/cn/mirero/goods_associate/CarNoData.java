package cn.mirero.goods_associate;

/**
 * 车牌：one entry of the car number dialog's list, parsed from "car_no".
 */
public class CarNoData {
	/**
	 * Holds the "car_no" value shown as one entry of the list.
	 */
	private String car_no;

	public String getCar_no() {
		return car_no;
	}

	public void setCar_no(String car_no) {
		this.car_no = car_no;
	}
}
