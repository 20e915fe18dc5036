/*
 * Holds the four string properties of an add-account request; the stub lists this class in
 * BEAN_CLASSES, so Axis serializes each getter/setter pair as an element of type AddAppUserReq in
 * the service namespace, and renaming a property changes the XML sent.
 */
package com.talletia.ommpwebservice.client;

/**
 * AppUserService 增加账号的请求（SOAP bean）
 */
public class AddAppUserReq implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 门户用户名
	 */
	private String appUserName;

	/**
	 * 显示名
	 */
	private String displayname;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 备注
	 */
	private String memo;

	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
