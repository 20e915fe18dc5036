/*
 * Static date and string helpers; the pattern getCurrentDateTime prints is one that
 * lTimeCompareNow parses back.
 */
package com.talletia.zxywpub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 公共函数
 */
public class publicfunc
{
	/** 当前时间, 格式yyyy.MM.dd HH:mm:ss */
	public static String getCurrentDateTime()
	{
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
	}

	/** 按分隔符分解字符串, 保留空串 */
	public static Vector DevideStr(String s, String sep)
	{
		Vector v = new Vector();
		int from = 0;
		int pos;
		// Example: "a,,b" split on "," gives a, an empty string and b; a trailing separator adds a
		// final empty element.
		while ((pos = s.indexOf(sep, from)) >= 0)
		{
			v.addElement(s.substring(from, pos));
			from = pos + sep.length();
		}
		v.addElement(s.substring(from));
		return v;
	}

	/** 从time(yyyy.MM.dd HH:mm:ss)到现在的秒数 */
	public static long lTimeCompareNow(String time)
	{
		try
		{
			time = time.trim();
			// Input longer than 10 characters is parsed as date and time, otherwise as date only;
			// a parse failure returns 0 and a future time gives a negative count.
			Date d = new SimpleDateFormat(time.length() > 10 ? "yyyy.MM.dd HH:mm:ss" : "yyyy.MM.dd").parse(time);
			return (System.currentTimeMillis() - d.getTime()) / 1000;
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
