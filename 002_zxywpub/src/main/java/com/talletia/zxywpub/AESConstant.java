package com.talletia.zxywpub;

/**
* @ClassName com.talletia.zxywpub.AESConstant
* @Description   针对于AES算法的 常量  若需要修改加密 或解密 字典信息 可以通过更直观方式修改
*
*/

class AESConstant {


    static final char[] LOGTABLE = {};

    static final char[]  LOGTABLE_1 = {};

    static final char[]  S_BOX = {};

    static final char[]  S_BOX_1 = {};

    static final char[]  Rcon = {};

}
