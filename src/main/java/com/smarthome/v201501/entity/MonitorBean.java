package com.smarthome.v201501.entity;

/**
 * 监控设备的登录信息，来自Video表（按DevID查询）
 */
public class MonitorBean {
	private int id;
	private String uid;
	private String username;
	private String password;

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		return "MonitorBean [id=" + id + ", uid=" + uid + ", username=" + username + "]";
	}
}
