/*
 * Checks whether an activity may write external storage. If it may not, the helper starts the
 * system permission request and reports false, and the user's answer arrives later in that
 * activity's onRequestPermissionsResult.
 */
package com.zalbera.comments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class StoragePermissionHelper {
    private static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Activity activity;

    public StoragePermissionHelper(Activity activity){
        this.activity = activity;
    }

    /**
     * 判断当前文件操作权限，无权限将弹出授权窗
     *
     * @return 文件操作权限
     */
    public boolean ensureStoragePermission(){
        // 判定文件操作权限
        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Request code 1 is passed back to onRequestPermissionsResult, and false tells the
            // caller not to save yet.
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
            return  false;
        }
        return true;
    }
}
