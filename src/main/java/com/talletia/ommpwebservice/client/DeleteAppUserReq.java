/*
 * Carries just the user name of the account to delete, which Axis sends as the single property of
 * the deleteAppUser parameter.
 */
package com.talletia.ommpwebservice.client;

/**
 * AppUserService 删除账号的请求（SOAP bean）
 */
public class DeleteAppUserReq implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 门户用户名
	 */
	private String appUserName;

	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}
}
