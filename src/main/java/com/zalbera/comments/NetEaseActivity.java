/*
 * Screen for composing a card from a comment and a song line. Dialogs edit two text views, and a
 * floating menu shows a blurred snapshot of the screen behind it while it is open. saveCard and
 * saveScreen snapshot a layout into cardBitmap and save it at once if storage permission is held.
 * Otherwise they request permission, and onRequestPermissionsResult finishes the save. onCreate
 * starts the update check and the background login verification, and looks up the views that every
 * click handler relies on.
 */
package com.zalbera.comments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.soldafen.core.checker.UpdateChecker;
import com.zalbera.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;

public class NetEaseActivity extends AppCompatActivity {
    /**
     * cardBitmap holds the snapshot waiting to be saved and must survive a permission prompt.
     * screenBitmap is the source for the blurred backdrop.
     */
    Bitmap cardBitmap,screenBitmap;
    TextView commentView,songView;
    ImageView blurView;
    ConstraintLayout panelLayout,screenLayout;
    FloatingActionsMenu menu;

    @SuppressLint("SetTextI18n")
    public void editComment(View view){
        menu.collapse();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("设置评论")
                .input("", commentView.getText(), false, (dialog, input) -> commentView.setText(input))
                // 支持多行输入
                .inputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
                // 不允许关闭窗口
                .cancelable(false)
                .positiveText("确定")
                .negativeText("回车")
                .widgetColor(getResources().getColor(R.color.colorAccent));
        MaterialDialog dialog = builder.show();
        final EditText editText = dialog.getInputEditText();
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(v -> {
            // setText replaces the content and resets the cursor, so the selection is moved back
            // to the end afterwards.
            editText.setText(editText.getText().append("\n"));
            // 移动光标到尾
            editText.setSelection(editText.getText().length());
        });
        assert dialog.getInputEditText() != null;
        // 实时同步输入框内的文字
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is not copied. Deleting "abc" one character at a time leaves the view
                // showing "a" once the field is empty.
                if(!s.toString().equals("")) {
                    commentView.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.getInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

    }

    /**
     * Follows the same flow as editComment, but drives songView instead of commentView.
     */
    public void editSong(View view){
        menu.collapse();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("设置歌曲")
                .input("", songView.getText(), false, (dialog, input) -> songView.setText(input))
                // 支持多行输入
                .inputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
                // 不允许关闭窗口
                .cancelable(false)
                .positiveText("确定")
                .negativeText("回车")
                .widgetColor(getResources().getColor(R.color.colorAccent));
        MaterialDialog dialog = builder.show();
        final EditText editText = dialog.getInputEditText();
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(v -> {
            editText.setText(editText.getText().append("\n"));
            // 移动光标到尾
            editText.setSelection(editText.getText().length());
        });
        assert dialog.getInputEditText() != null;
        // 实时同步输入框内的文字
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals("")) {
                    songView.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.getInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /** 保存当前视图至相册 */
    public void saveImageToGallery() {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString() + "/" + getBaseContext().getString(R.string.app_name));
        // The mkdirs result is ignored. If the folder can't be made, FileOutputStream throws and
        // the catch below tells the user and skips the gallery refresh.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // A millisecond timestamp name keeps repeated saves from overwriting one another unless
        // two saves land in the same millisecond.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, and Bitmap.compress ignores the quality value for it.
            cardBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Toast.makeText(this, "已保存到相册:" + file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败:" + file.getPath(), Toast.LENGTH_SHORT).show();
            // Returning here skips the media-scanner broadcast for a file that was not written.
            return;
        }

        // 再通知系统相册刷新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getPath())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_netease);
        // 检查更新, 恢复并验证会员状态
        try {
            // The Handler is created on the main thread, so the checker's dialog is posted back to
            // the UI thread.
            new UpdateChecker(this, getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,
                    new Handler()).start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new LoginManager().startBackgroundVerify(this);

        panelLayout = findViewById(R.id.panel);
        screenLayout = findViewById(R.id.screen);
        blurView = findViewById(R.id.blur);
        commentView = findViewById(R.id.a);
        songView = findViewById(R.id.b);
        menu = findViewById(R.id.menu);
        menu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // The drawing cache is copied into screenBitmap before the cache is destroyed and
                // disabled again.
                screenLayout.setDrawingCacheEnabled(true);
                screenLayout.buildDrawingCache();
                screenBitmap = Bitmap.createBitmap(screenLayout.getDrawingCache());
                screenLayout.destroyDrawingCache();
                screenLayout.setDrawingCacheEnabled(false);

                // blurBitmap recycles screenBitmap, so each expansion takes a fresh snapshot
                // rather than reusing the old one.
                blurView.setImageBitmap(BlurUtils.blurBitmap(
                        NetEaseActivity.this, screenBitmap,
                        0.4f, 10));

                // Fades the blur in over 300ms. onMenuCollapsed() runs the reverse fade.
                ObjectAnimator aniBlur = ObjectAnimator.ofFloat(blurView,"alpha",0.0f, 1f);
                aniBlur.setRepeatCount(0);
                aniBlur.setRepeatMode(ObjectAnimator.RESTART);
                aniBlur.setDuration(300).start();
            }

            @Override
            public void onMenuCollapsed() {
                // The blurred image stays in blurView and is only faded to fully transparent over
                // 300 ms.
                ObjectAnimator aniBlur = ObjectAnimator.ofFloat(blurView,"alpha",1.0f, 0);
                aniBlur.setRepeatCount(0);
                aniBlur.setRepeatMode(ObjectAnimator.RESTART);
                aniBlur.setDuration(300).start();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 授权请求被中断时结果为空
        if (grantResults.length == 0){
            return;
        }
        // Only the first entry is read because the helper requests a single permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // cardBitmap still holds the snapshot taken before the permission prompt.
            saveImageToGallery();
        }else if (grantResults[0] == PackageManager.PERMISSION_DENIED){
            Toast.makeText(this, "程序无储存权限，请受理储存权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The snapshot is taken before the permission check, so it is already in cardBitmap when a
     * delayed grant calls saveImageToGallery.
     */
    public void saveCard(View view){
        menu.collapse();
        panelLayout.setDrawingCacheEnabled(true);
        panelLayout.buildDrawingCache();
        cardBitmap = Bitmap.createBitmap(panelLayout.getDrawingCache());
        panelLayout.destroyDrawingCache();
        panelLayout.setDrawingCacheEnabled(false);
        StoragePermissionHelper permissionHelper = new StoragePermissionHelper(this);
        // 判断文件操作权限
        if (permissionHelper.ensureStoragePermission()){
            // 保存图片
            saveImageToGallery();
        }
    }

    /**
     * Same as saveCard, but captures the whole screenLayout instead of the panel.
     */
    public void saveScreen(View view){
        menu.collapse();
        screenLayout.setDrawingCacheEnabled(true);
        screenLayout.buildDrawingCache();
        cardBitmap = Bitmap.createBitmap(screenLayout.getDrawingCache());
        screenLayout.destroyDrawingCache();
        screenLayout.setDrawingCacheEnabled(false);
        StoragePermissionHelper permissionHelper = new StoragePermissionHelper(this);
        // 判断文件操作权限
        if (permissionHelper.ensureStoragePermission()){
            // 保存图片
            saveImageToGallery();
        }
    }
}
