/*
 * Checks credentials against a server where each account has a resource holding AES-encrypted
 * Base64 text. A 404 means the account does not exist, and failure to decrypt the text with the
 * password means the password is wrong. login checks typed credentials for the login screen.
 * startBackgroundVerify restores the saved pro flag and, if it is true, checks the saved
 * credentials again on a thread, retrying every 30 seconds while network errors occur. Both paths
 * share one HttpClient and update ProStatus.
 */
package com.zalbera.login;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginManager {

        /**
         * One client serves every request this instance makes, both from the login thread and from
         * the background verifier.
         */
        private HttpClient httpClient = new DefaultHttpClient();//客户端请求

        //这里判断用户登陆状态是否为用户以及服务端账号有效性,密码是否正确
        //返回true表示出现异常(比如网络错误),需要稍后再次验证
        private boolean verifyStoredCredentials(final Context context) {
                //保存的用户名或密码读不到就视为未登录
                if (FileStore.readFile(context, "username") == null || FileStore.readFile(context, "password") == null) {
                        // If either saved credential is missing, the pro flag is cleared and false
                        // is returned, which ends the retry loop.
                        ProStatus.setPro(context, false);//状态为false
                        return false;
                }//这里通过连接服务端验证密码是否正确
                try {
                        //创建了get请求 ,地址为服务端仓库地址加用户名
                        HttpRequest pro = new HttpRequest(httpClient).setUrl(context.getString(R.string.Repertory) + FileStore.readFile(context, "username"));
                        pro.execute();
                        if (pro.getStatusCode2() == 404) {//404表示页面不存在
                                ProStatus.setPro(context, false);
                                return false;
                        }
                        //页面存在的话就获得服务端的Body
                        String body = pro.getBody();
                        //用保存的密码解密body, 0123456789abcdef是偏移值
                        if (AesCrypto.decrypt(FileStore.readFile(context, "password"), body, "0123456789abcdef").equals("ERROR")) {
                                // Only a body that decrypts with the saved password reaches the
                                // line below that sets the flag to true.
                                ProStatus.setPro(context, false);
                                return false;
                        }

                        ProStatus.setPro(context, true);
                } catch (Exception e) {//可能有网络不好的小朋友要等
                        e.printStackTrace();
                        // Returning true is the only outcome that makes startBackgroundVerify
                        // sleep and retry. Every definite answer returns false and stops the loop.
                        return true;
                }
                return false;
        }

        //恢复用户状态:读取文件获得保存的用户状态结果
        private void restoreProStatus(Context context) {
                // Boolean.valueOf gives true only for the text true in any letter case, so a
                // missing file (null) or the ERROR marker reads as false.
                ProStatus.setPro(context, Boolean.valueOf(FileStore.readFile(context, "isPro")));
        }

        public byte login(Context context, String username, String password) {
                // The empty checks come before any network call, so codes -1 and -2 never contact
                // the server.
                if (TextUtils.isEmpty(username))
                        return -1;//账号为空
                if (TextUtils.isEmpty(password))
                        return -2;//密码为空
                try {
                        // The account resource is the base string, then the package name, a slash
                        // and the username, for example base + com.zalbera.login/user1.
                        HttpRequest httpRequest = new HttpRequest(httpClient).setUrl(context.getString(R.string.Repertory) + context.getPackageName() + "/" + username);//仓库地址 返回的是Base64码
                        httpRequest.execute();//发出http请求,得到相应
                        if (httpRequest.getStatusCode2() == 404) {
                                return -4;//账号不存在
                        }
                         //用输入的密码解密返回的Body, 偏移值是0123456789abcdef
                        String str = AesCrypto.decrypt(password,httpRequest.getBody(), "0123456789abcdef");
                        if (str.equals("ERROR")) {
                                return -5;//密码错误
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception here is reported as a network error, including ones from
                        // execute or from reading the body.
                        return -3;//网络错误
                }
                // Reaching this line means the body decrypted without error.
                return 0;
        }

        //如果用户登陆状态文件中不是假的就开启线程,出错时每隔30s重新判断.
        public void startBackgroundVerify(final Context context) {
                restoreProStatus(context);//恢复用户状态---->用户登录是否有效
                // Verification starts only when the saved flag is true. Otherwise the status stays
                // false until a new login succeeds.
                if (ProStatus.isPro()) {  //用户状态是正确的
                        new Thread() { //开启线程
                                @Override
                                public void run() {
                                        // The loop repeats while verifyStoredCredentials reports a
                                        // temporary error, sleeping 30000 ms (30 s) between tries,
                                        // and it breaks on the first definite result.
                                        while (true)//验证出错时每隔30s再询问一次服务端
                                                if (verifyStoredCredentials(context))
                                                        try {
                                                                Thread.sleep(30000);
                                                        } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                        }
                                                else
                                break;
                                }
                        }.start();
                }
        }
}
