/*
 * Plain Serializable holder for what a payment needs, filled by setters and read by getters with
 * no checks. PaymentController copies callBackInfo, role, roleId, server and serverId into its
 * PayRequest. It also sends feePointId as the ChargeRequest pay channel and returns it in the
 * success callback.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import java.io.Serializable;

/**
 * 支付时需要的一些参数
 */
public class PayParams implements Serializable{

	//fee point id
	private String feePointId;
	//callback information
	private String callBackInfo;
	//goods name
	private String goodsName;
	/**
	 * Has no initializer, so an amount that was never set reads as 0, and the string fields read
	 * as null.
	 */
	private int money;
	private String goodsDes;
	
	private String role;
	private String roleId;
	private String server;
	private String serverId;
	
	private String titleStr;

	public String getCallBackInfo() {
		return callBackInfo;
	}

	public String getFeePointId() {
		return feePointId;
	}

	public String getGoodsDes() {
		return goodsDes;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public int getMoney() {
		return money;
	}
	
	public String getRole(){
		return role;
	}
	
	public String getRoleId(){
		return roleId;
	}
	
	public String getServer(){
		return server;
	}
	
	public String getServerId(){
		return serverId;
	}
	
	public String getTitleStr() {
		return titleStr;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	public void setFeePointId(String feePointId) {
		this.feePointId = feePointId;
	}

	public void setGoodsDes(String goodsDes) {
		this.goodsDes = goodsDes;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setMoney(int money) {
		this.money = money;
	}
	
	public void setRole(String role){
		this.role = role;
	}
	
	public void setRoleId(String roleId){
		this.roleId = roleId;
	}
	
	public void setServer(String server){
		this.server = server;
	}
	
	public void setServerId(String serverId){
		this.serverId = serverId;
	}
	
	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

}
