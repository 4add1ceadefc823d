/*
 * Exercises the card screen after a launcher start. The window must be full screen and show the
 * default texts. The comment and song dialogs write their input into the card as it is typed or
 * confirmed. Expanding the floating menu fades in a blurred copy of the screen. Each test launches
 * its own activity and reads its views through package-visible fields.
 */
package com.zalbera.comments;

import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetEaseActivityTest {

    @Test
    public void launcherStartsTheCardScreenFullScreen() {
        NetEaseActivity activity = Host.launchCardScreen();
        // Masking the window flags means only the full-screen bit decides the check.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.commentView.isShown());
        assertEquals("—— 歌曲名", activity.songView.getText().toString());
    }

    @Test
    public void commentDialogEditsTheCardLive() {
        NetEaseActivity activity = Host.launchCardScreen();
        // The card's starting text is kept so that the dialog's prefilled field can be compared
        // with it.
        String before = activity.commentView.getText().toString();
        activity.editComment(null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("设置评论", dialog.getTitleView().getText().toString());
        // A non-cancelable dialog closes only through its buttons, not through back or a tap
        // outside it.
        assertFalse(shadowOf(dialog).isCancelable());
        EditText input = dialog.getInputEditText();
        assertEquals(before, input.getText().toString());

        input.setText("第一行");
        // The card follows the field while typing, before any button is pressed.
        assertEquals("第一行", activity.commentView.getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // After the negative button the card ends in a line break, and the next check requires the
        // cursor to sit at the end of the field.
        assertEquals("第一行\n", activity.commentView.getText().toString());
        assertEquals(input.length(), input.getSelectionStart());
        // Emptying the field leaves the last text on the card.
        input.setText("");
        assertEquals("第一行\n", activity.commentView.getText().toString());

        input.setText("定稿");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button puts the field's text on the card and closes the dialog.
        assertEquals("定稿", activity.commentView.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void songDialogEditsTheSongLine() {
        NetEaseActivity activity = Host.launchCardScreen();
        activity.editSong(null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("设置歌曲", dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText("—— 晴天");
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The song dialog's negative button also ends the line with a break, and the positive
        // click that follows leaves the song line as that click set it.
        assertEquals("—— 晴天\n", activity.songView.getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("—— 晴天\n", activity.songView.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expandingTheMenuFadesInTheBlurredScreen() {
        NetEaseActivity activity = Host.launchCardScreen();
        activity.menu.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        assertTrue(activity.menu.isExpanded());
        // The blurred view already holds a bitmap when the click returns, before any animation
        // time has passed.
        assertNotNull(((BitmapDrawable) activity.blurView.getDrawable()).getBitmap());
        // 300 ms of looper time is enough for the fade to reach full opacity, and the collapse
        // below is checked the same way, back down to zero.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, activity.blurView.getAlpha(), 0);

        activity.menu.collapse();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, activity.blurView.getAlpha(), 0);
    }
}
