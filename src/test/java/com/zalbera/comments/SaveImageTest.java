/*
 * Verifies saving a PNG into the app's folder under the public DCIM directory. saveCard writes the
 * card panel and saveScreen writes the whole screen, and each save is followed by a toast with the
 * path and a media-scanner broadcast for the file. Without the storage permission, a save first
 * asks for it with request code 1 and writes only once a grant comes back. Native graphics mode
 * means bitmaps are really rendered, so decoding the file gives real dimensions.
 */
package com.zalbera.comments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.zalbera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageTest {

    private File[] saved(NetEaseActivity activity) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                activity.getString(R.string.app_name)).listFiles();
        // listFiles returns null while the folder does not exist yet, and that counts here as no
        // saved files.
        return files == null ? new File[0] : files;
    }

    /** The one PNG saved, checked against the view it shows and against the toast and broadcast. */
    private void assertSavedOnce(NetEaseActivity activity, View shown) {
        File[] files = saved(activity);
        // Exactly one file is required, so a save that writes twice or not at all fails.
        assertEquals(1, files.length);
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        // The decoded size must match the shown view's laid-out size, which tells a card save from
        // a screen save.
        assertEquals(shown.getWidth(), png.getWidth());
        assertEquals(shown.getHeight(), png.getHeight());
        assertEquals("已保存到相册:" + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, so the scan request must be the last one sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The expected URI is built from the path of the file found on disk.
        assertEquals(Uri.parse("file://" + files[0].getPath()), scan.getData());
    }

    @Test
    public void savingTheCardWritesThePanel() {
        // Granting the permission before launch lets the save run at once, without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NetEaseActivity activity = Host.launchCardScreen();
        activity.saveCard(null);
        assertSavedOnce(activity, activity.panelLayout);
    }

    @Test
    public void savingTheScreenWritesTheWholeScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NetEaseActivity activity = Host.launchCardScreen();
        activity.saveScreen(null);
        assertSavedOnce(activity, activity.screenLayout);
    }

    @Test
    public void withoutStorageItAsksAndFollowsTheAnswer() {
        NetEaseActivity activity = Host.launchCardScreen();
        activity.saveCard(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Nothing is written while the request is still pending.
        assertEquals(0, saved(activity).length);

        // An interrupted request does nothing.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(ShadowToast.getLatestToast());
        // A denial shows the no-permission toast and still writes nothing.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("程序无储存权限，请受理储存权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved(activity).length);
        // A later grant under the same request code completes the pending card save.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSavedOnce(activity, activity.panelLayout);
    }
}
