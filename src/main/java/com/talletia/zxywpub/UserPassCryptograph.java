/*
 * Prompts on standard input until a password of 1 to 18 characters is entered, then prints what
 * BaseEncrypt.dbAesEncryptBase returns for it with 18.
 */
package com.talletia.zxywpub;

import java.util.Scanner;

public class UserPassCryptograph {

    private Scanner reader=new Scanner(System.in);

    public static void main(String args[]){
        String passContent=new UserPassCryptograph().getUserInput();
        System.out.println(new BaseEncrypt().dbAesEncryptBase(passContent,18));
    }

    public String  getUserInput(){
        System.out.print("max length is 18,please input your password content:");
        // next() reads one whitespace-delimited token, so any text after a space is left unread.
        String passContent= reader.next();
        if(passContent==null||"".equals(passContent)){
            System.out.println("password content isn't empty,");
            // Each rejected entry re-prompts by recursion, adding one stack frame per retry.
            return getUserInput();
        }else if(passContent.length()>18){
            System.out.println("password content max length is 18");
            return getUserInput();
        }
        return passContent;
    }

}
