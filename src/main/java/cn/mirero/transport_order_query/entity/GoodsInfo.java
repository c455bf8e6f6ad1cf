/*
 * Serializable value object holding only strings, each behind a plain getter and setter that store
 * and return the reference unchanged, with no checks. It carries two sets of data: named fields
 * for one goods record with its waybill id, and a generic displayProject/displayValue pair. The
 * transport order screen reads only the pair, taking a list of these objects in fixed positions
 * and showing each label beside its value.
 */
package cn.mirero.transport_order_query.entity;

import java.io.Serializable;

public class GoodsInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String destinationStation; // 目的地
	private String goodsName; // 货名
	private String goodsState; // 货物状态
	private String backPaperState; //回执单收回状态
	private String otherHelpToGetFee; //委托取货费用
	private String terminalPoint; //到达终点
	private String getGoodsTel; //取货电话
	private String getGoodsAddr; //取货地址
	private String countWeightCube; //总计重量/体积
	private String waybillid;
	
	/**
	 * Label half of the pair; the goods row calls toString on it for positions 0 to 7, so it must
	 * be non-null there.
	 */
	private String displayProject;
	/**
	 * Value half of the pair; positions 8 to 10 use only this field, for weight, volume and count.
	 */
	private String displayValue;
	
	public String getDestinationStation() {
		return destinationStation;
	}
	public void setDestinationStation(String destinationStation) {
		this.destinationStation = destinationStation;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsState() {
		return goodsState;
	}
	public void setGoodsState(String goodsState) {
		this.goodsState = goodsState;
	}
	public String getBackPaperState() {
		return backPaperState;
	}
	public void setBackPaperState(String backPaperState) {
		this.backPaperState = backPaperState;
	}
	public String getOtherHelpToGetFee() {
		return otherHelpToGetFee;
	}
	public void setOtherHelpToGetFee(String otherHelpToGetFee) {
		this.otherHelpToGetFee = otherHelpToGetFee;
	}
	public String getTerminalPoint() {
		return terminalPoint;
	}
	public void setTerminalPoint(String terminalPoint) {
		this.terminalPoint = terminalPoint;
	}
	public String getGetGoodsTel() {
		return getGoodsTel;
	}
	public void setGetGoodsTel(String getGoodsTel) {
		this.getGoodsTel = getGoodsTel;
	}
	public String getGetGoodsAddr() {
		return getGoodsAddr;
	}
	public void setGetGoodsAddr(String getGoodsAddr) {
		this.getGoodsAddr = getGoodsAddr;
	}
	public String getCountWeightCube() {
		return countWeightCube;
	}
	public void setCountWeightCube(String countWeightCube) {
		this.countWeightCube = countWeightCube;
	}
	public String getWaybillid() {
		return waybillid;
	}
	public void setWaybillid(String waybillid) {
		this.waybillid = waybillid;
	}
	public String getDisplayProject() {
		return displayProject;
	}
	public void setDisplayProject(String displayProject) {
		this.displayProject = displayProject;
	}
	public String getDisplayValue() {
		return displayValue;
	}
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
}
