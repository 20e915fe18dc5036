package com.talletia.zxywpub;

public class BaseEncrypt {
	private int KEY_LEN   = 18;
	private int MAX_STR_LEN = 50;		
	
	/******************************************************************************
	Function:       dbAesEncryptBase
  	Description:    AES加密算法
  	Input: 			$str_crypt_in 要加密的字符串
  					str_num	目标字符串的长度
	Output:         密码.
	Return:         加密后的字符串
	Others:         无
	 ******************************************************************************/		
	public String dbAesEncryptBase(String str_crypt_in, int str_num)
	{
		String aesEncryptKey = null;
		AES aes = new AES();
		
		if(str_crypt_in != null)
		{
			if(str_crypt_in.matches(""))
			{
				str_crypt_in = str_crypt_in.substring(6);
				aesEncryptKey = aes.VarEncryptPassword(str_crypt_in, str_num);
			}
			else{
				aesEncryptKey = aes.VarEncryptPassword(str_crypt_in, str_num);
			}
		}
		return aesEncryptKey;
	}
	
	/******************************************************************************
	Function:       classicVarLenEncryptBase
  	Description:    传统加密算法
  	Input: 			$str_crypt_in 要加密的字符串
  					str_num	目标字符串的长度
	Output:         密码.
	Return:         加密或解密后的字符串
	Others:         无
	 ******************************************************************************/	     //$str_crypt_in原文，$str_num-1为解密，其它为加密，传入$str_num目标字符串的长度
	public String classicVarLenEncryptBase(String str_crypt_in, int str_num)
	{
		String str_dest="";  //目标
		char[] str_crypt = str_crypt_in.toCharArray();     //原文读入字符串数组
		int[] lastnum = new int[8];       //存放取模后数字
		char[] str_result = new char[MAX_STR_LEN];        //交换字符串结果
		char[] str_result1 = new char[MAX_STR_LEN];       //交换字符串结果
	    
	    char[] longkey = new char[MAX_STR_LEN];           //存放扩展之后的密钥用于加密目标   MAX_STR_LEN
	    char[] str_crypt1 = new char[1];                  //补位字符
	    char[] str_key = new char[MAX_STR_LEN];           //存放密钥   MAX_STR_LEN
	    char[][] key = new char[8][KEY_LEN];
	    
	    
	    char[][] keylib0;
	    char[][] keylib1;
	    char[][] keylib2;
	    char[][] keylib3;
	    char[][] keylib4;
	    char[][] keylib5;
	    char[][] keylib6;
	    char[][] keylib7;
	    
	    keylib0 = new char[][] {};
	    keylib1 = new char[][] {};
	    keylib2 = new char[][] {};
	    keylib3 = new char[][] {};
	    keylib4 = new char[][] {};
	    keylib5 = new char[][] {};
	    keylib6 = new char[][] {};
	    keylib7 = new char[][] {};

		int len = str_crypt.length;
		int i,j; //迭代器
		if (len<2) {
			/*原文小于2个字符的不加密*/
			str_dest = new String(str_crypt);
			return str_dest;
		}

		if (len<18 && str_num<1){
			/*密文小于18个字符的不得解密或原文小于18个字符的不得设置密码*/
			return "";
		}

		if (len>str_num && str_num>0){
			/*设置密码的长度小于原文的长度*/
			return "";
		}

		if (str_num>0 && str_num<18){
			/*设置密码的长度小于18*/
			return "";
		}
		if (str_num>50){
			/*设置密码的长度大于50*/
			return "";
		}

		if (str_num>-1) {
			for (i=0;i<len;i++){
				//字符替换
				if (str_crypt[i] == '_') str_crypt[i] = '\177';
				if (str_crypt[i]<'6' && str_crypt[i]>'/') str_crypt[i] = (char) (str_crypt[i]+43);
				if (str_crypt[i]<':' && str_crypt[i]>'5') str_crypt[i]=(char) (str_crypt[i]+69); 
			}
		}
		if (str_num==-1) {
			for (i=0;i<len;i++){
				//字符替换
				if (str_crypt[i] == '_') str_crypt[i] = '\177';
				if (str_crypt[i]<'6' && str_crypt[i]>'/') str_crypt[i] = (char) (str_crypt[i]+43);
				if (str_crypt[i]<':' && str_crypt[i]>'5') str_crypt[i]=(char) (str_crypt[i]+69); 
			}
			int lastchar1 = str_crypt[len-2];
	    	int lastchar2 =str_crypt[len-1]; 
			int firstchar = str_crypt[0];
	    	if (firstchar>99) firstchar -=(firstchar/100)*100;
	    	int firstnum1 = firstchar - (firstchar/10*10)+3;
	    	int firstnum2 = (firstchar/10)+3;
	    	if (firstnum1 == firstnum2) firstnum2 +=5;
	    	str_crypt[len-2] = str_crypt[len-firstnum1-1];
        	str_crypt[len-1] = str_crypt[len-firstnum2-1];
        	str_crypt[len-firstnum1-1] = (char)lastchar1;
        	str_crypt[len-firstnum2-1] = (char)lastchar2;
		}
		int lastchar1 = str_crypt[len-2];
	    int lastchar2 =str_crypt[len-1]; 
		int lastnum1 = lastchar1;
		int lastnum2 = lastchar2;
		str_crypt1[0] = '\0';

		if (len!=str_num && str_num>0){
			//长度不足时在前面补位至目标长度
			str_crypt1[0] = '\100';
			String tmpStr = new String(str_crypt1) + new String(str_crypt);
			str_crypt = tmpStr.toCharArray();

			for(i=1;i<str_num-len;i++){
				str_crypt1[0] = '\0';
				int j1;
				if(i == 1){
					j1=1;
				}else{
					j1 = 0;
				}
				
				switch(str_crypt[j1]){
					case '\101': str_crypt1[0] = '\142';break;
					case '\102': str_crypt1[0] = '\171';break;
					case '\103': str_crypt1[0] = '\144';break;
					case '\104': str_crypt1[0] = '\167';break;
					case '\105': str_crypt1[0] = '\146';break;
					case '\106': str_crypt1[0] = '\165';break;
					case '\107': str_crypt1[0] = '\150';break;
					case '\110': str_crypt1[0] = '\163';break;
					case '\111': str_crypt1[0] = '\152';break;
					case '\112': str_crypt1[0] = '\161';break;
					case '\113': str_crypt1[0] = '\154';break;
					case '\114': str_crypt1[0] = '\157';break;
					case '\115': str_crypt1[0] = '\156';break;
					case '\116': str_crypt1[0] = '\155';break;
					case '\117': str_crypt1[0] = '\160';break;
					case '\120': str_crypt1[0] = '\153';break;
					case '\121': str_crypt1[0] = '\162';break;
					case '\122': str_crypt1[0] = '\151';break;
					case '\123': str_crypt1[0] = '\164';break;
					case '\124': str_crypt1[0] = '\147';break;
					case '\125': str_crypt1[0] = '\166';break;
					case '\126': str_crypt1[0] = '\145';break;
					case '\127': str_crypt1[0] = '\170';break;
					case '\130': str_crypt1[0] = '\143';break;
					case '\131': str_crypt1[0] = '\172';break;
					case '\132': str_crypt1[0] = '\141';break;
					case '\133': str_crypt1[0] = '\140';break;
					case '\134': str_crypt1[0] = '\136';break;
					case '\135': str_crypt1[0] = '\176';break;
					case '\136': str_crypt1[0] = '\137';break;
					case '\137': str_crypt1[0] = '\175';break;
					case '\140': str_crypt1[0] = '\174';break;

					case '\141': str_crypt1[0] = '\102';break;
					case '\142': str_crypt1[0] = '\131';break;
					case '\143': str_crypt1[0] = '\104';break;
					case '\144': str_crypt1[0] = '\127';break;
					case '\145': str_crypt1[0] = '\106';break;
					case '\146': str_crypt1[0] = '\125';break;
					case '\147': str_crypt1[0] = '\110';break;
					case '\150': str_crypt1[0] = '\123';break;
					case '\151': str_crypt1[0] = '\112';break;
					case '\152': str_crypt1[0] = '\121';break;
					case '\153': str_crypt1[0] = '\114';break;
					case '\154': str_crypt1[0] = '\117';break;
					case '\155': str_crypt1[0] = '\116';break;
					case '\156': str_crypt1[0] = '\115';break;
					case '\157': str_crypt1[0] = '\120';break;
					case '\160': str_crypt1[0] = '\113';break;
					case '\161': str_crypt1[0] = '\122';break;
					case '\162': str_crypt1[0] = '\111';break;
					case '\163': str_crypt1[0] = '\124';break;
					case '\164': str_crypt1[0] = '\107';break;
					case '\165': str_crypt1[0] = '\126';break;
					case '\166': str_crypt1[0] = '\105';break;
					case '\167': str_crypt1[0] = '\130';break;
					case '\170': str_crypt1[0] = '\103';break;
					case '\171': str_crypt1[0] = '\132';break;
					case '\172': str_crypt1[0] = '\101';break;
					case '\173': str_crypt1[0] = '\134';break;
					case '\174': str_crypt1[0] = '\173';break;
					case '\175': str_crypt1[0] = '\133';break;
					case '\176': str_crypt1[0] = '\135';break;
					case '\177': str_crypt1[0] = '\101';break;
				}//end switch(str_crypt[j1])				
				tmpStr = new String(str_crypt1) + new String(str_crypt);
				str_crypt = tmpStr.toCharArray();
			}//end (i=1;i<str_num-len;i++)
		}
		len = str_crypt.length;

		if (str_num==-1){
    		lastchar1 = (lastnum1+64)^0xef;
    		lastchar2 = (lastnum2+64)^0xe5;
    	}else{
      		lastchar1 = (lastnum1^0xef)-64;
      		lastchar2 = (lastnum2^0xe5)-64;
      		lastnum1 = lastchar1;
      		lastnum2 = lastchar2;
		}
		//取数
		if(lastnum2>99) lastnum2 -= (lastnum2/100)*100;
		if(lastnum1>99) lastnum1 -= (lastnum1/100)*100;
		if((lastnum2/10)<5) lastnum[0] = (lastnum1/10);
		else lastnum[0] = 10 + (lastnum1/10);
		if((lastnum1/10)<5) lastnum[1] = (lastnum2/10);
		else lastnum[1] = 10 + (lastnum2/10);
		if((lastnum2-(lastnum2/10*10))<5) lastnum[2] = (lastnum1/10);
		else lastnum[2] = 10 + (lastnum1/10);
		if((lastnum1/10)<5) lastnum[3] = (lastnum2-(lastnum2/10*10));
		else lastnum[3] = 10 + (lastnum2-(lastnum2/10*10));
		if((lastnum2/10)<5) lastnum[4] = (lastnum1-(lastnum1/10*10));
		else lastnum[4] = 10 + (lastnum1-(lastnum1/10*10));
		if((lastnum1-(lastnum1/10*10))<5) lastnum[5] = (lastnum2/10);
		else lastnum[5] = 10 + (lastnum2/10);
		if((lastnum1-(lastnum1/10*10))<5) lastnum[6] = (lastnum2-(lastnum2/10*10));
		else lastnum[6] = 10 + (lastnum2-(lastnum2/10*10));
		if((lastnum2-(lastnum2/10*10))<5) lastnum[7] = (lastnum1-(lastnum1/10*10));
		else lastnum[7] = 10 + (lastnum1-(lastnum1/10*10));
		//构造密钥
		//现存数字密钥，8为主密钥集的个数
		key[0] = keylib0[lastnum[0]];
		key[1] = keylib1[lastnum[1]];
		key[2] = keylib2[lastnum[2]];
		key[3] = keylib3[lastnum[3]];
		key[4] = keylib4[lastnum[4]];
		key[5] = keylib5[lastnum[5]];
		key[6] = keylib6[lastnum[6]];
		key[7] = keylib7[lastnum[7]];
	   	for(i=1;i<=7;i++){
	   		longkey = key[i];
	   		str_key = key[0]; 
	   		for(j=0;j<longkey.length;j++){
	   			int toto = str_key[j]^longkey[j];
	   			if(toto==0) toto = 21;
	   			key[0][j] = (char) toto;
	   		}
	   	}//end for(i=1;i<=7;i++){

	   	String tmpStr1 = "";
	   	String tmpStr2 = "";
			for(i=0;i<=(len/KEY_LEN);i++){
				tmpStr2 = new String(key[0]);
				tmpStr2 = tmpStr2.trim();
				tmpStr1 = tmpStr1 + tmpStr2;
				//超过50个字符只取50个		
				if (tmpStr1.length()>MAX_STR_LEN){
						tmpStr1 = tmpStr1.substring(0,MAX_STR_LEN);
				}
				longkey= tmpStr1.toCharArray();
			}//end for(i=0;i<=(len/KEY_LEN);i++)

			for (i=0;i<len;i++){
				if (str_num==-1) {
					int toto = str_crypt[i]+64^longkey[i];
					str_result[i] = (char)toto;
				}else{
					int toto = (str_crypt[i]^longkey[i])-64;
					str_result[i] = (char)toto;
				}
			}

			str_result[len-1] = (char)lastchar2;
		    str_result[len-2] = (char)lastchar1;

		    int pos=1000;
		if (str_num==-1) {
		for (i=0;i<len;i++){
				if (str_result[i] == '\100'){
					pos = i;
					break;
				}	
			}
			if (pos == 1000) {str_result1 = str_result;} 
			else { str_result1 = str_result;

				tmpStr1 = new String(str_result1);
				tmpStr1 = tmpStr1.trim();
			    tmpStr1 = tmpStr1.substring(pos+1);
			    str_result1 = tmpStr1.toCharArray();

			}	
			str_result = str_result1;
		}//end if (str_num==-1)

	 
		if (str_num>=0){
			//调换字符
	    	lastchar1 = str_result[len-2];
        	lastchar2 = str_result[len-1]; 
		int firstchar = str_result[0];
        if (firstchar>99) firstchar -=(firstchar/100)*100;
        int firstnum1 = firstchar - (firstchar/10*10)+3;
        int firstnum2 = (firstchar/10)+3;
        if (firstnum1 == firstnum2) firstnum2 +=5;
		str_result[len-2] = str_result[len-firstnum1-1];
        str_result[len-1] = str_result[len-firstnum2-1];
        str_result[len-firstnum1-1] = (char)lastchar1;
        str_result[len-firstnum2-1] = (char)lastchar2;
		}				

		str_dest = new String(str_result);
 			str_dest = str_dest.trim();
		char[] char_dest = new char[len];
		char_dest = str_dest.toCharArray();
 			len = str_dest.length();
		    for(i=0;i<len;i++){
	        //字符替换
	        if (char_dest[i]<'a' && char_dest[i]>'Z') char_dest[i] -= 43;
	        if (char_dest[i]<'\177' && char_dest[i]>'z') char_dest[i] -= 69;
	        if (char_dest[i]=='\177') char_dest[i] = '\137';
		    }
		    str_dest = new String(char_dest);
 			str_dest = str_dest.trim();
		return str_dest;
	}
}
