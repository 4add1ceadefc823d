/*
 * Decrypts Base64 text with AES in CBC mode and PKCS5 padding, using the ASCII bytes of the key
 * string as the key and the bytes of the IV string as the IV. The public method fixes the output
 * charset to UTF-8 and delegates to the private one.
 */
package com.zalbera.login;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    //解密
    public static String decrypt(String password, String src, String iv) {
        return decrypt(password, src, iv, "UTF-8");
    }

    private static String decrypt(String key, String src, String iv, String charset) {
        try {
            byte[] password = key.getBytes("ASCII");
            //密钥
            SecretKeySpec ks = new SecretKeySpec(password, "AES");
            //加密器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //加密器开始解密
            cipher.init(Cipher.DECRYPT_MODE, ks, new IvParameterSpec(iv.getBytes()));
            //源文先Base64解码,再AES解密
            return new String(cipher.doFinal(decodeBase64(src)), charset);
        } catch (Exception e) {
            // 文件损坏,网络错误,密码错误
            e.printStackTrace();
            // Any failure returns the literal ERROR, such as a key of the wrong length or a
            // padding mismatch from a wrong password, and callers compare against ERROR to detect
            // a bad password.
            return "ERROR";
        }
    }
    // Base64 --> 解码  Base64
    private static byte[] decodeBase64(String src) {
        return Base64.decode(src, Base64.DEFAULT);
    }

}
