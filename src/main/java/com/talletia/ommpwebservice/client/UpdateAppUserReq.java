/*
 * Carries user name, display name and memo for updateAppUser; unlike the add request it has no
 * password property, so Axis sends no password element, and each getter/setter pair becomes one
 * XML element.
 */
package com.talletia.ommpwebservice.client;

/**
 * AppUserService 修改账号的请求（SOAP bean）
 */
public class UpdateAppUserReq implements java.io.Serializable {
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

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
