/*
 * Only an exact 1 at /config/log/log2file enables file logging; any config error yields false.
 */
package com.talletia.zxywpub;

/**
 * 安全日志工具: 是否同时写安全日志文件
 */
public class LogUtil
{
	public static boolean log2FilePermitted()
	{
		try
		{
			return "1".equals(new Config("").getStringValue("/config/log/log2file", "0"));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
