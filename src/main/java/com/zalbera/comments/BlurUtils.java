/*
 * Blurs a bitmap by first shrinking it and then running RenderScript's intrinsic Gaussian blur on
 * the smaller copy. It returns a new bitmap and recycles the caller's input. Shrinking cuts the
 * number of pixels the blur processes, and when the result is shown at full size the blur looks
 * wider.
 */
package com.zalbera.comments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {
    /**
     *
     * 高斯模糊实现
     * @param context 上下文对象
     * @param image 需要模糊的图片
     * @param scale 指定模糊前缩小的倍数
     * @param radius 模糊半径
     * @return 模糊处理后的图片
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap image, float scale, int radius) {

        // 计算图片缩小后的长宽
        int width = Math.round(image.getWidth() * scale);
        // For example, a 1080x1920 image at scale 0.4 becomes 432x768.
        int height = Math.round(image.getHeight() * scale);

        // 将缩小后的图片做为预渲染的图片
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // 创建一张渲染后的输出图片
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // 创建RenderScript内核对象
        RenderScript rs = RenderScript.create(context);
        // 创建一个模糊效果的RenderScript的工具对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // 设置渲染的模糊程度
        blurScript.setRadius(radius);
        // 设置blurScript对象的输入内存
        blurScript.setInput(tmpIn);
        // 将输出数据保存到输出内存中
        blurScript.forEach(tmpOut);

        // 将输出内存中的数据复制到输出图片
        tmpOut.copyTo(outputBitmap);

        rs.destroy();
        // The caller's bitmap is freed here, so callers must not draw or reuse the image they
        // passed in.
        image.recycle();

        return outputBitmap;
    }
}
