package com.talletia.zxywpub;

// 口令加解密入口：n 为 -1 时解密，18..50 时加密为该长度（交给 BaseEncrypt 的传统算法）
public class encrypt {
	/**
	 * Each call builds a new BaseEncrypt, so no state carries over between calls.
	 */
	public static String VarLenEncrypt(String s, int n)
	{
		return new BaseEncrypt().classicVarLenEncryptBase(s, n);
	}
}
