package com.gensee.entity;

import com.gensee.net.AbsHandler;
import org.json.JSONObject;

/**
 * Pay order of a reward, as the reward service answers it: {"orderId", "payType", "orderInfo"}.
 */
public class PayInfo {
	private String orderId;
	private String payType;
	private String orderInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	/**
	 * Reads a pay order reply; null when it is not JSON or carries no order info.
	 */
	public static PayInfo build(String json) {
		JSONObject obj = AbsHandler.converToJson(json);
		if (obj == null) {
			return null;
		}
		String orderInfo = AbsHandler.getJsonString(obj, "orderInfo");
		if (orderInfo.length() == 0 || obj.isNull("orderInfo")) {
			return null;
		}
		PayInfo info = new PayInfo();
		info.setOrderId(AbsHandler.getJsonString(obj, "orderId"));
		info.setPayType(AbsHandler.getJsonString(obj, "payType"));
		info.setOrderInfo(orderInfo);
		return info;
	}

	@Override
	public String toString() {
		return "PayInfo [orderId=" + orderId + ", payType=" + payType + ", orderInfo=" + orderInfo + "]";
	}
}
