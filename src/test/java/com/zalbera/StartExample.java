/*
 * Drives the app as a launcher would and saves screenshots of it. start brings up the local
 * server, asks the package manager for every launcher activity in the app's package, builds each
 * activity and saves its window. For the card screen it goes on through the update dialog, the
 * expanded menu and the comment dialog, saving each one. save draws a view into an ARGB bitmap and
 * writes it as a PNG under target/, and the Dialog overload idles the main looper before drawing.
 * The server stops in finally, so a failure partway through still frees the port.
 */
package com.zalbera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.soldafen.core.R;
import com.sun.net.httpserver.HttpServer;
import com.zalbera.comments.NetEaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as the host does, with the stand-in server up, from each launcher
 * activity that the manifest declares, and writes a PNG of each screen under target/. It asserts
 * nothing, so it is left out of the test run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    private static void save(View view, String name) throws IOException {
        // The bitmap takes the view's laid-out size, so the view must already be measured; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/" + name + ".png");
    }

    private static void save(Dialog dialog, String name) throws IOException {
        // Idling first lets the dialog finish its layout before its decor view is drawn.
        shadowOf(getMainLooper()).idle();
        save(dialog.getWindow().getDecorView(), name);
    }

    @Test
    public void start() throws Exception {
        HttpServer server = StandInServer.start();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            for (ResolveInfo launcher : RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0)) {
                // asSubclass throws if a declared launcher class is not an Activity, which fails
                // the run instead of building the wrong thing.
                Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
                // The intent is copied for each launcher and pointed at that one class, so each
                // activity gets its own explicit intent that keeps the launcher action and
                // category.
                Activity activity = Robolectric.buildActivity(type, new Intent(main).setClassName(
                        launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();
                save(activity.getWindow().getDecorView(), type.getSimpleName());
                if (activity instanceof NetEaseActivity) {
                    showCardScreen((NetEaseActivity) activity);
                }
            }
        } finally {
            server.stop(0);
        }
    }

    private static void showCardScreen(NetEaseActivity activity) throws Exception {
        // The update dialog depends on the server that start brought up.
        Host.idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        save(update, "update-dialog");
        WebView webView = update.findViewById(R.id.webview);
        System.out.println("changelog: " + shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // Dismissing the dialog clears the way for the menu click on the activity beneath it.
        update.dismiss();

        View decor = activity.getWindow().getDecorView();
        decor.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        // The expand animation gets 400 ms of looper time to run before the screenshot is taken.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        save(decor, "menu-expanded");

        // The handler is called directly with a null view, and the dialog it shows is then picked
        // up as the latest dialog.
        activity.editComment(null);
        save(ShadowDialog.getLatestDialog(), "comment-dialog");
    }
}
