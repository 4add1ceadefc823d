/*
 * Paints a progress bar behind the button's own text. setProgress stores the value and redraws,
 * animateProgress steps the value to a target through a ValueAnimator, and onDraw turns the stored
 * value into a colored rectangle before the normal button drawing runs.
 */
package com.zalbera.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that draws its progress under its text: 0 nothing, 1 to 100 a fill in proportion,
 * -1 the whole button red (refused).
 */
public class ProgressButton extends Button {
    private int progress;
    private Paint paint = new Paint();

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    // 从当前进度动画到目标进度,到达后回调
    public void animateProgress(int target, final Callback callback) {
        // The animation starts from the stored value, so a second call carries on from wherever
        // the first one left the bar.
        ValueAnimator animator = ValueAnimator.ofInt(progress, target);
        // Each animated integer goes through setProgress, so every frame redraws the button.
        animator.addUpdateListener(animation -> setProgress((int) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onComplete();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress != 0) {
            paint.setColor(progress < 0 ? Color.parseColor("#E53935") : Color.parseColor("#0D47A1"));
            // The width scales linearly: on a 300 px button, progress 40 fills 300 * 40 / 100 =
            // 120 px, and any negative value fills the whole width.
            canvas.drawRect(0, 0, progress < 0 ? getWidth() : getWidth() * progress / 100f, getHeight(), paint);
        }
        // The fill is drawn first so that the text stays above it.
        super.onDraw(canvas);
    }
}
