/*
 * Null, empty and whitespace-only strings all count as empty.
 */
package com.talletia.purviewext;

/**
 * 字符串工具
 */
public class StringUtil
{
	/** null或空白串 */
	public static boolean isEmpty(String s)
	{
		return s == null || s.trim().length() == 0;
	}
}
