/*
 * Checks three cipher paths: the variable-length string cipher round-trips, AES encryption of a
 * fixed key and block matches a stored hex answer, and the console password tool rejects an
 * over-long password before printing the encrypted form of the next line.
 */
package com.talletia.zxywpub;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import org.junit.jupiter.api.Test;

class CipherTest {

	@Test
	void classicRoundTrip() {
		for (String pwd : new String[] {"a1", "admin", "Pass_word_123456", "Z9_x0y8W7v6U5t4S3r"}) {
			// Each password gets "11" appended and is encrypted to exactly 30 characters; calling
			// the instance method with -1 must give back the plain text.
			String c = encrypt.VarLenEncrypt(pwd + "11", 30);
			assertEquals(30, c.length(), pwd);
			assertNotEquals(pwd + "11", c);
			assertEquals(pwd + "11", new encrypt().VarLenEncrypt(c, -1));
		}
	}

	@Test
	void aesKnownAnswer() {
		char[] key = new char[16], in = new char[16];
		for (int i = 0; i < 16; i++) { key[i] = (char) i; in[i] = (char) (i * 0x11); }
		StringBuilder hex = new StringBuilder();
		for (char c : new AES().encryptBlock(in, key)) hex.append(String.format("%02x", (int) c));
		assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", hex.toString());
	}

	@Test
	void userPassCryptographRejectsLongInput() {
		// The first line has 21 characters, over the reported limit of 18; the tool then reads
		// "secret", and its output ends with that value's encrypted form.
		InputStream in = new ByteArrayInputStream("abcdefghijklmnopqrstu\nsecret\n".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		try {
			System.setIn(in);
			System.setOut(new PrintStream(out, true));
			UserPassCryptograph.main(new String[0]);
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		String text = out.toString().trim();
		assertTrue(text.contains("password content max length is 18"), text);
		assertTrue(text.endsWith(":" + new BaseEncrypt().dbAesEncryptBase("secret", 18)), text);
	}
}
