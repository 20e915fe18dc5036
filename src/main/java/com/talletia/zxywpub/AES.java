/*
 * Encrypts text to hex with AES-128: VarEncryptPassword loads the key, zero-pads the UTF-8 bytes
 * to 16-byte blocks and passes each block separately to encryptBlock, which expands the key and
 * runs ten rounds.
 */
package com.talletia.zxywpub;

import java.nio.charset.StandardCharsets;

/**
 * 查表实现的 AES-128 加密（表见 AESConstant），ECB 分组、零字节补位，密文为十六进制
 */
public class AES {
	// 128 位密钥，取自 config.xml 的 /config/aes/key（32 位十六进制）
	private static char[] key()
	{
		try {
			// The config is reread on every call; a key shorter than 32 hex digits, or one that is
			// not hex, raises IllegalStateException.
			String hex = new Config("").getStringValue("/config/aes/key", "");
			char[] k = new char[16];
			for (int i = 0; i < 16; i++) k[i] = (char) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return k;
		} catch (Exception e) {
			throw new IllegalStateException("AES key /config/aes/key: " + e.getMessage(), e);
		}
	}

	// 明文补零到 len 与自身长度中较大者向上取整的 16 字节整数倍，逐块加密
	public String VarEncryptPassword(String s, int len)
	{
		char[] key = key();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// Example: 5 bytes with len 18 give (18+15)/16*16 = 32, so two blocks and 64 hex digits.
		int n = (Math.max(Math.max(b.length, len), 1) + 15) / 16 * 16;
		char[] blk = new char[16];
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i += 16) {
			for (int j = 0; j < 16; j++) blk[j] = i + j < b.length ? (char) (b[i + j] & 0xff) : 0;
			char[] out = encryptBlock(blk, key);
			// Byte 0x0a becomes 0x10a and then "0a", so every byte keeps two digits.
			for (int j = 0; j < 16; j++) sb.append(Integer.toHexString(0x100 | out[j]).substring(1));
		}
		return sb.toString();
	}

	// 加密一个 16 字节分组，key 为 16 字节密钥
	char[] encryptBlock(char[] in, char[] key)
	{
		char[] w = new char[176];
		System.arraycopy(key, 0, w, 0, 16);
		for (int i = 16; i < 176; i++) {
			int t = w[i - 4];
			if (i % 16 < 4) {
				//RotWord + SubWord + Rcon
				int p = i % 4;
				// RotWord: byte p comes from byte (p+1)%4 of the previous word, which starts at
				// i-p-4.
				t = AESConstant.S_BOX[w[i - p - 4 + (p + 1) % 4]];
				if (p == 0) t ^= AESConstant.Rcon[i / 16 - 1];
			}
			w[i] = (char) (w[i - 16] ^ t);
		}
		char[] s = new char[16];
		for (int i = 0; i < 16; i++) s[i] = (char) (in[i] ^ w[i]);
		for (int r = 1; r <= 10; r++) {
			//SubBytes + ShiftRows，状态按列存放
			char[] t = new char[16];
			// The state index is column*4+row; row r reads the byte r columns to the right, so i=1
			// takes s[5].
			for (int i = 0; i < 16; i++) t[i] = AESConstant.S_BOX[s[(i + (i & 3) * 4) & 15]];
			//MixColumns（末轮不做）+ AddRoundKey
			for (int i = 0; i < 16; i++) {
				int c = i & 12, row = i & 3;
				int v = t[i];
				if (r < 10) v = mul(2, t[i]) ^ mul(3, t[c + (row + 1) % 4]) ^ t[c + (row + 2) % 4] ^ t[c + (row + 3) % 4];
				s[i] = (char) (v ^ w[r * 16 + i]);
			}
		}
		return s;
	}

	private static int mul(int a, int b)
	{
		if (a == 0 || b == 0) return 0;
		// Zero has no logarithm, so it is handled before the table lookup.
		return AESConstant.LOGTABLE_1[(AESConstant.LOGTABLE[a] + AESConstant.LOGTABLE[b]) % 255];
	}
}
