/*
 * Keeps one shared, lazily created instance. That instance reads the global purview.charset
 * setting, picks a locale and loads the ApplicationResourcescl bundle for it. All state is static,
 * so the choice made by the first construction governs every later lookup. getMessage and
 * transferString re-decode text from ISO-8859-1 bytes into the Chinese charset that matches that
 * choice.
 */
package com.talletia.zxywpub;

import com.talletia.omm.ConfigImpl;
import com.talletia.sapi.omm.ConfigService;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class I18n {

	public I18n() {
		try {
			//根据config server全局字符集设置判断后台消息应该使用英文、简体还是繁体
			ConfigService configService = ConfigImpl.getInstance();
			String charset = (String) configService.getConfigAsHashtable("/zteconfig/global").get("purview.charset");
			// Null or "1" selects simplified Chinese, "0" selects English and "2" selects
			// traditional. Any other value leaves the static defaults, which are simplified
			// Chinese, untouched.
			if(charset != null && !"1".equals(charset)){
				if("0".equals(charset)){//英文
					globalCharset = ENGLISH;
					currentLocale = new Locale("en","US");
					fmtLocaleStr = "en_US";					
				}
				else if("2".equals(charset)){//繁体						
					globalCharset = TRADITIONALCHINESE;
					currentLocale = new Locale("zh","TW");
					fmtLocaleStr = "zh_TW";					
				}
			}
			else{ //默认为简体
				globalCharset = SIMPLIFIEDCHINESE;
				currentLocale = new Locale("zh","CN");
				fmtLocaleStr = "zh_CN";				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure only the locale is reset; globalCharset and fmtLocaleStr keep their
			// current values.
			currentLocale = new Locale("zh","CN");
		}
		
		// The bundle is loaded whether or not the config read succeeded.
		messages = ResourceBundle.getBundle(
			"com.talletia.zxywpub.ApplicationResourcescl",currentLocale);
	}

	public String getLocaleStr() {
		return fmtLocaleStr;
	}

	public Locale getLocale() {
		return currentLocale;
	}

	public String getMessage(String key) {
		// A missing key or an unsupported charset makes the method return the key itself, so
		// callers always get some printable text.
		try {
			if (globalCharset == TRADITIONALCHINESE)
				return new String (messages.getString(key).getBytes("ISO8859_1"),"GBK");
			else if (globalCharset == SIMPLIFIEDCHINESE)
				return new String (messages.getString(key).getBytes("ISO8859_1"),"GB2312");
			else return messages.getString(key);
		}catch(Exception ex){
			return key;
		}
	}

        public void setLocale(HttpServletRequest request) {

	}

	public String getFmtValue() {
		return fmtLocaleStr;
	}

	public boolean isEnLocale() {
		return globalCharset == ENGLISH;
	}

	public boolean isSimplifiedChinese() {
		return globalCharset == SIMPLIFIEDCHINESE;
	}

	public boolean isTraditionalChinese() {
		return globalCharset == TRADITIONALCHINESE;
	}

	public static String transferString(String str) {
		// English mode returns the input unchanged and untrimmed, while the Chinese modes also
		// trim. Any exception, including one from a null input, returns the input as given.
		try {
			I18n i18n = I18n.getInstance();
			if (i18n.isTraditionalChinese())
				return new String (str.getBytes("ISO8859_1"),"BIG5").trim();
			else if (i18n.isSimplifiedChinese())
				return new String (str.getBytes("ISO8859_1"),"GB2312").trim();
			else return str;
		} catch (Exception ex) {
			return str;
		}
	}

	public static I18n getInstance() {
    if (me == null) {
        me = new I18n();
    }
    return me;
	}

    private static Locale currentLocale;
    private static ResourceBundle messages;
    private static I18n me;
    public static final int ENGLISH = 0;
    public static final int SIMPLIFIEDCHINESE = 1;
    public static final int TRADITIONALCHINESE = 2;
    private static int globalCharset = SIMPLIFIEDCHINESE; //默认设置为简体
	public static String fmtLocaleStr = "zh_CN"; 		//默认设置为简体

	public static void main(String[] args) {
		I18n i18n = I18n.getInstance();
		System.out.println(i18n.getMessage("operList.cl.blacklist"));
	}

}
