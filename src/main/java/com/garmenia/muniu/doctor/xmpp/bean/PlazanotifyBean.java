package com.garmenia.muniu.doctor.xmpp.bean;

import java.io.Serializable;

/**
 * 订单推送(新订单 / 取消订单)，由 PlazaParser 与 CancleNotifyParser 从 orderno、body、status 节点填充，
 * 作为广播的 "data" 附加数据传递。
 */
public class PlazanotifyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderNo;// 订单号
	private String body;// 提示内容
	private String status;// 订单状态

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
