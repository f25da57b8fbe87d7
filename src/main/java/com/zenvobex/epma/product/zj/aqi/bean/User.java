/*
 * Logged-in user's profile fields on top of CommonUser, from which getUserName and getSessionId
 * are inherited. Every field has a plain getter and setter with no checks.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import com.zenvobex.epma.product.common.app.CommonUser;

/**
 * 用户信息
 */
public class User extends CommonUser {

	/**
	 * logout sets this to "" rather than null for a signed-out user.
	 */
	private String id;
	private String nickName;
	private String phone;
	private String email;
	private String iconId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
