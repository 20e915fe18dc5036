/*
 * Checked exception carrying an error code that stays 0 when only a message is given.
 */
package com.talletia.zxywpub;

/**
 * 业务异常, 带错误码
 */
public class ZXYWException extends Exception
{
	private int errorCode = 0;

	public ZXYWException(String msg)
	{
		super(msg);
	}

	public ZXYWException(String msg, int code)
	{
		super(msg);
		errorCode = code;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
