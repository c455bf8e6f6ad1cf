/*
 * Serializable record of one tracking step of a waybill: date, time and tracking text, plus the
 * waybill id.
 */
package cn.mirero.transport_order_query.entity;

import java.io.Serializable;

/**
 * 运单跟踪信息
 */
public class TrackInfo implements Serializable {
	/**
	 * Fixed, so objects serialized by this class still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String date; // 日期
	private String time; // 时间
	private String addr; // 跟踪内容
	private String waybillid;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public void setWaybillid(String waybillid) {
		this.waybillid = waybillid;
	}
}
