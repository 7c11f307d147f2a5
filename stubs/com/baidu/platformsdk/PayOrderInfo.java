/*
 * Stand-in for the Baidu game SDK (sign-in and billing service, not rebuilt here): the order that
 * BDGameSDK.pay is asked to charge.
 */
package com.baidu.platformsdk;

public class PayOrderInfo {
	private String cooperatorOrderSerial;
	private String productName;
	private long totalPriceCent;
	private String extInfo;
	private String cpUid;

	public void setCooperatorOrderSerial(String value) {
		cooperatorOrderSerial = value;
	}
	public void setProductName(String value) {
		productName = value;
	}
	public void setTotalPriceCent(long value) {
		totalPriceCent = value;
	}
	public void setExtInfo(String value) {
		extInfo = value;
	}
	public void setCpUid(String value) {
		cpUid = value;
	}

	@Override
	public String toString() {
		return cooperatorOrderSerial + " " + productName + " " + totalPriceCent + " cents " + extInfo + " for " + cpUid;
	}
}
