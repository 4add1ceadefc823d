/*
 * Holds the pro flag in a static field and copies each change into the isPro file so it can be
 * restored on restart.
 */
package com.zalbera.login;

import android.content.Context;

public class ProStatus {

    private static boolean pro;

    // 设置VIP状态
    public static void setPro(Context context, boolean pro) {
        ProStatus.pro = pro;
        FileStore.writeFile(context, "isPro", String.valueOf(pro)); // 写入配置文件

    }

    public static boolean isPro(){
        return pro;
    }
}
