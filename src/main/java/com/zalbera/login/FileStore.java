/*
 * Keeps small strings in app-private files, each named by the MD5 hex of a logical key, with the
 * content stored Base64-encoded. writeFile encodes the value and writes it. readFile reads every
 * line, joins them without separators and decodes the result, so a value written under a key comes
 * back under the same key.
 */
package com.zalbera.login;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileStore {

    // 读取文件
    public static String readFile(Context context, String path) {
        try {
            // If the file does not exist, the open throws and the catch turns that into a null
            // return, which callers read as nothing saved.
            FileInputStream fileInputStream = context.openFileInput(md5(path)); // 打开文件输入流
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream)); // 创建缓冲流
            StringBuilder stringBuilder = new StringBuilder();//高速的字符串,可变的
            String readLine;
            // readLine drops the line breaks that Base64.DEFAULT inserts while encoding, and the
            // joined text still decodes to the same bytes.
            while ((readLine = bufferedReader.readLine()) != null) //判断有没有下一行
                stringBuilder.append(readLine);                    // 有就添加
            return decodeBase64String(stringBuilder.toString());          //最后返回字符串

        } catch (Exception e) {  //如果由于文件没有而出错返回空
            e.printStackTrace();
        }
        return null;
    }
    // 字符串转MD5工具类
    private static String md5(String str) {
        BigInteger md5 = null;
        try {
            // MessageDigest 摘要
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");//这个MD5类可以计算字符串的摘要
            messageDigest.update(str.getBytes());//将字符串转换为字节数组再计算
            // The digest bytes are read as a signed number, so the hex name can start with a minus
            // sign and has no leading zeros. It is still the same for the same key, which is all
            // the file lookup needs.
            md5 = new BigInteger(messageDigest.digest());//md5结果
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5 != null ? md5.toString(16) : null;//十六进制字符串
    }
    // 写文件
    public static void writeFile(Context context,String path,String content){
        Log.v("保存路径",path);
        try {
            // 创建文件输出流 文件名为路径的MD5
            FileOutputStream fileOutputStream = context.openFileOutput(md5(path), context.MODE_PRIVATE);
            // A null content leaves an empty file, which readFile later decodes to an empty
            // string, not null.
            if(content != null)
                fileOutputStream.write(encodeBase64(content)); // 写入字节
        } catch (Exception e) { //IO流记得拖入异常处理
            e.printStackTrace();
        }
    }
    //编码的name和pro....--->Base64
    private static byte[] encodeBase64(String string) {
        byte[] a = null;
        try {
            // 进行base64编码
            a = Base64.encode(string.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            a = new byte[]{0};
        }
        return a;
    }
    //解码的name和pro....--->普通的字符串
    private static String decodeBase64String(String string) {
        try {
            // Base64解码，并将字节码创建字符串
            return new String(Base64.decode(string.getBytes(), Base64.DEFAULT), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Content that cannot be decoded yields the literal ERROR rather than null.
        return "ERROR";
    }
}
