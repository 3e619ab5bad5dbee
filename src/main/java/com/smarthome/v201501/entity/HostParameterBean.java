package com.smarthome.v201501.entity;

/**
 * 内网主机信息：IMEI号、IP地址、端口号（UDP发现的主机）
 */
public class HostParameterBean {

	private String imei;
	private String ip;
	private String port;

	public HostParameterBean(String imei, String ip, String port) {
		this.imei = imei;
		this.ip = ip;
		this.port = port;
	}

	public String getImei() {
		return imei;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}
}
