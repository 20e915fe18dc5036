/*
 * Checks that messages and string conversion follow the charset in the platform's
 * global.properties. The shipped settings give English messages and leave strings as they are.
 * Charset 2 and charset 1 give traditional and simplified Chinese locales, whose conversion
 * decodes Big5 and GB2312 bytes carried in an ISO-8859-1 string.
 */
package com.talletia.zxywpub;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class I18nTest {

	private static final String CHINESE = "\u4e2d\u6587";

	@Test
	void messagesInTheShippedLanguage() {
		I18n i = I18n.getInstance(); // shipped platform settings: purview.charset=0, English
		assertTrue(i.isEnLocale());
		assertEquals("en_US", i.getLocaleStr());
		assertEquals("Blacklist", i.getMessage("operList.cl.blacklist"));
		// An unknown key comes back as the key itself.
		assertEquals("no.such.key", i.getMessage("no.such.key"));
		assertEquals(" abc ", I18n.transferString(" abc "));
	}

	@Test
	void charsetComesFromThePlatformSettings(@TempDir Path dir) throws Exception {
		String old = System.getProperty("zteconfig.dir");
		Path file = dir.resolve("zteconfig/global.properties");
		Files.createDirectories(file.getParent());
		try {
			System.setProperty("zteconfig.dir", dir.toString());
			Files.write(file, "purview.charset=2\n".getBytes("ISO8859_1"));
			I18n t = new I18n();
			assertTrue(t.isTraditionalChinese());
			assertEquals(new Locale("zh", "TW"), t.getLocale());
			assertEquals("Blacklist", t.getMessage("operList.cl.blacklist"));
			// In Chinese mode the conversion also trims: the space added before encoding is gone
			// from the result.
			assertEquals(CHINESE, I18n.transferString(new String((CHINESE + " ").getBytes("Big5"), "ISO8859_1")));

			Files.write(file, "purview.charset=1\n".getBytes("ISO8859_1"));
			assertTrue(new I18n().isSimplifiedChinese());
			assertEquals(CHINESE, I18n.transferString(new String(CHINESE.getBytes("GB2312"), "ISO8859_1")));

			// With no charset line, simplified Chinese is chosen; the test relies on constructing
			// an I18n replacing the instance that getInstance returns, which is also why the
			// finally block builds one more.
			Files.write(file, "purview.notify=0\n".getBytes("ISO8859_1")); // no charset: simplified Chinese
			new I18n();
			assertEquals("zh_CN", I18n.getInstance().getLocaleStr());
		} finally {
			if (old == null) System.clearProperty("zteconfig.dir");
			else System.setProperty("zteconfig.dir", old);
			new I18n(); // back to the shipped settings for the other tests
		}
	}
}
