/*
 * Filled by Axis from the updateAppUser reply; as a primitive int, an absent result also reads as
 * 0, meaning success.
 */
package com.talletia.ommpwebservice.client;

/**
 * AppUserService 修改账号的响应（SOAP bean）
 */
public class UpdateAppUserRsp implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 结果码：0 成功，其他 失败
	 */
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
