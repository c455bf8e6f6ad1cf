/*
 * Carries the fields of one dispatched-shipment list row as plain strings: vehicle, joint order
 * and its state, destination, send and predicted arrival times, totals, driver, and lock and
 * security details. It is a passive bean with no logic, and unlike PickStockItem it does not
 * implement Serializable, so it cannot go through Java serialization, such as a Serializable
 * Intent extra, as it stands.
 */
package cn.mirero.goods_associate.entity;

public class SendedListItem {

	private String carNo;
	private String associateOrderNo;
	private String associateOrderNoState;
	private String destNetPoint;
	private String sendedTime;
	private String predictArrivingTime;
	/**
	 * Each of these totals packs two quantities into one string, so any splitting or formatting is
	 * left to whoever sets and reads it, and nothing here checks the format.
	 */
	private String totalTicketsAndCount;
	private String totalWeightAndCube;

	/**
	 * The combined driver text is stored apart from driverName and driverTel below, and no setter
	 * keeps them in step, so a caller that changes one must update the other itself.
	 */
	private String driverNameAndTel;

	//司机姓名
	private String driverName;

	//司机电话
	private String driverTel;

	/**
	 * These three values are opaque strings that the class neither parses nor interprets.
	 */
	private String securityInfo;
	private String backDoorLock;
	private String sideDoorLock;

	public String getDriverTel() {
		return driverTel;
	}

	public void setDriverTel(String driverTel) {
		this.driverTel = driverTel;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getAssociateOrderNo() {
		return associateOrderNo;
	}

	public void setAssociateOrderNo(String associateOrderNo) {
		this.associateOrderNo = associateOrderNo;
	}

	public String getAssociateOrderNoState() {
		return associateOrderNoState;
	}

	public void setAssociateOrderNoState(String associateOrderNoState) {
		this.associateOrderNoState = associateOrderNoState;
	}

	public String getDestNetPoint() {
		return destNetPoint;
	}

	public void setDestNetPoint(String destNetPoint) {
		this.destNetPoint = destNetPoint;
	}

	public String getSendedTime() {
		return sendedTime;
	}

	public void setSendedTime(String sendedTime) {
		this.sendedTime = sendedTime;
	}

	public String getPredictArrivingTime() {
		return predictArrivingTime;
	}

	public void setPredictArrivingTime(String predictArrivingTime) {
		this.predictArrivingTime = predictArrivingTime;
	}

	public String getTotalTicketsAndCount() {
		return totalTicketsAndCount;
	}

	public void setTotalTicketsAndCount(String totalTicketsAndCount) {
		this.totalTicketsAndCount = totalTicketsAndCount;
	}

	public String getTotalWeightAndCube() {
		return totalWeightAndCube;
	}

	public void setTotalWeightAndCube(String totalWeightAndCube) {
		this.totalWeightAndCube = totalWeightAndCube;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getDriverNameAndTel() {
		return driverNameAndTel;
	}

	public void setDriverNameAndTel(String driverNameAndTel) {
		this.driverNameAndTel = driverNameAndTel;
	}

	public String getSecurityInfo() {
		return securityInfo;
	}

	public void setSecurityInfo(String securityInfo) {
		this.securityInfo = securityInfo;
	}

	public String getBackDoorLock() {
		return backDoorLock;
	}

	public void setBackDoorLock(String backDoorLock) {
		this.backDoorLock = backDoorLock;
	}

	public String getSideDoorLock() {
		return sideDoorLock;
	}

	public void setSideDoorLock(String sideDoorLock) {
		this.sideDoorLock = sideDoorLock;
	}

}
