/*
 * A Glide transformation that redraws each loaded bitmap with rounded corners. The radius is
 * converted from dp to pixels once, in the constructor. transform ignores the requested output
 * size and returns a bitmap the size of the source. It draws a rounded rectangle filled by a
 * shader of the source, so only pixels inside the rounded outline are painted.
 */
package com.evratia.ledmanager.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角图片转换类
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Each instance draws with the radius it was constructed with.
     */
    private float radius = 0f;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param dp      圆角半径(dp)
     */
    public RoundedCornersTransformation(Context context, int dp) {
        super();
        // Uses the system display density, not the given context. For example, 8 dp at density 2.0
        // becomes a 16-pixel radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }


    /**
     * 圆角处理
     *
     * @param pool
     * @param source
     * @return
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // Asks Glide's pool for a reusable ARGB_8888 bitmap of the source size, and creates one
        // when the pool returns null. ARGB_8888 keeps the alpha channel for the corners outside
        // the outline.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader and the rect share origin and size, so source pixels map one to one. CLAMP
        // only matters for pixels beyond the source edge, which the rect never reaches.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest md) {

    }
}
