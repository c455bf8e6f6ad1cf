/*
 * Plain holder for one outbound carrier: an integer id plus carrier name, phone and address text,
 * matching the four columns of the table OutboundCarrierDbHelper creates.
 */
package cn.mirero.terminal;

/**
 * 外发承运商，表 outbound_carrier 的一行
 */
public class OutboundCarrier {
	private int id;
	private String carrier;
	private String phone;
	private String address;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCarrier() {
		return carrier;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
