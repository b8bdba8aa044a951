/*
 * Holds the parameters for one login: host, port, domain and priority are fixed by the
 * constructor, while username and device info are filled in afterwards through setters.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data;

/**
 * 一次 XMPP 登录所需的参数: 服务器地址与端口、域名(同时用作 resource)、出席优先级、用户名(uid)。
 */
public class XmppData {

	private String host;
	private int port;
	private String domain;
	private int priority;
	/**
	 * Null until setUsername is called, because the constructor does not take it.
	 */
	private String username;
	private DeviceInfo devInfo;

	public XmppData(String host, int port, String domain, int priority) {
		this.host = host;
		this.port = port;
		this.domain = domain;
		this.priority = priority;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getDomain() {
		return domain;
	}

	public int getPriority() {
		return priority;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDevInfo(DeviceInfo devInfo) {
		this.devInfo = devInfo;
	}
}
