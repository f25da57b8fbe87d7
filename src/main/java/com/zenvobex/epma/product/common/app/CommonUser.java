package com.zenvobex.epma.product.common.app;

/**
 * 公共用户信息：用户名和会话标识
 */
public class CommonUser {

	private String userName;
	private String sessionId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
