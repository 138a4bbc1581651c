/*
 * Static helpers for an Android app: parsing colour strings and formatting hex, drawing views into
 * bitmaps and scaling them, decoding images at reduced size, compressing a bitmap into a JPEG file
 * under a size cap, formatting sizes and durations, reading a time-zone list from an XML resource,
 * and loading images into an ImageView with Glide. The methods keep no shared state. captureView
 * is reused by composeViewBitmap, and buildTimeZoneEntry turns each parsed XML entry into one map
 * of the list that loadTimeZones returns.
 */
package com.evratia.ledmanager.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evratia.ledmanager.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class CommonUtils {
    /**
     * Strings with a "0x" prefix are turned into "#" form, so "0xFF00FF00" is parsed as
     * "#FF00FF00". Any parse failure, a null value included, is logged and yields 0, which is
     * fully transparent black.
     */
    public static int parseColor(String value) {
        int result = 0;
        try {
            result = Color.parseColor(value.replace("0x", "#"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. A view with zero
     * width or height makes createBitmap throw, so call this only after layout.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 获取view的绘制缓存Bitmap，若超出期望尺寸则按比例缩小
     */
    public static Bitmap captureViewScaled(View v, float expectWidth, float expectHeight) {
        Bitmap bm;
        int w = 0, h = 0;

        //获取需要截图部分的宽高
        v.destroyDrawingCache();
        // Dropping and re-enabling the drawing cache forces a fresh capture instead of reusing an
        // older cached bitmap.
        v.setDrawingCacheEnabled(false);
        v.setDrawingCacheEnabled(true);
        int l = v.getLeft();
        int t = v.getTop();
        int r = v.getRight();
        int b = v.getBottom();
        // Measuring with UNSPECIFIED and laying out again at the view's existing bounds refreshes
        // its content before the cache is built. w and h are 0 and only fill the spec.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(h,
                        View.MeasureSpec.UNSPECIFIED));
        v.layout(l, t, r, b);
        v.buildDrawingCache();
        // This may be null when the cache cannot be built, and then it is returned unscaled.
        bm = v.getDrawingCache();
        if (bm != null && (bm.getWidth()> expectWidth || bm.getHeight() >expectHeight)) {
            Log.i("Tools", "the drawingCache bitmap size(" + bm.getWidth() + "x" + bm.getHeight() + ") is larger than expect(" + expectWidth + " x " + expectHeight + "), to scale it.");

            Matrix matrix = new Matrix();
            // The side that exceeds its limit the most sets the scale.
            if (expectWidth/bm.getWidth() <= expectHeight/bm.getHeight()) {
                // Example: a 2000x1000 cache with a 1000x800 limit gives ratios 0.5 and 0.8. The
                // smaller ratio, 0.5, is applied to both axes, giving 1000x500 and keeping the
                // aspect ratio.
                matrix.postScale(expectWidth/bm.getWidth(), expectWidth/bm.getWidth());
            } else {
                matrix.postScale(expectHeight/bm.getHeight(), expectHeight/bm.getHeight());
            }
            Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            // The cache bitmap is recycled once the scaled copy exists, so the caller only
            // receives the new bitmap.
            if (!bm.isRecycled()) {
                bm.recycle();
            }
            bm = newBitmap;
        }
        return bm;
    }


    /**
     * left and top are the offsets of the view inside an
     * originalWidth x originalHeight canvas filled with color. The whole canvas is then scaled, so
     * 1920x1080 with 0.5 gives 960x540.
     */
    public static Bitmap composeViewBitmap(View view, int originalWidth, int originalHeight, int left, int top, int color, float scaleValue) {
        //shrinked scale by origial size
        Matrix matrix = new Matrix();
        // The matrix is applied only at the end, to the whole composed canvas, and not to the view
        // capture itself.
        matrix.postScale(scaleValue, scaleValue);

        Bitmap newBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        //fill background color for canvas
        canvas.drawColor(color);

        Bitmap bitmap = captureView(view);
        // The captured view is drawn unscaled at left/top, and any part beyond the canvas bounds
        // is clipped.
        canvas.drawBitmap(bitmap, left, top, null);


        //shrink image for original size
        newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);

        return newBitmap;
    }


    /**
     * Decode an image with a sample size so that its larger side roughly fits the expected size.
     * @param path
     * @param expectWidth
     * @param expectHeight
     * @return
     */
    public static Bitmap decodeScaledBitmap(String path, float expectWidth, float expectHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into outWidth/outHeight and returns no
        // bitmap. The second pass does the real decode.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        int sampleSize = 1;
        // Only the longer side is compared with its limit, and a square image takes the height
        // branch. Example: a 4000x3000 file with expectWidth 1000 gives sampleSize 4, while a
        // 3000x4000 file with expectHeight 1080 gives 3.7, truncated to 3.
        if (options.outWidth > options.outHeight && options.outWidth > expectWidth) {
            sampleSize = (int) (options.outWidth / expectWidth);
        } else if (options.outWidth <= options.outHeight && options.outHeight > expectHeight) {
            sampleSize = (int) (options.outHeight / expectHeight);

        }
        // Keeps the sample size at least 1, for example when a negative limit makes the ratio
        // negative.
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    /**
     * generate a UUID string
     */
    public static String generateUuid() {
        // Returns the standard 36-character random UUID form in upper case.
        String str = UUID.randomUUID().toString();
        return str.toUpperCase();
    }

    public static String toHexString(int i) {
        // Example: 255 gives "0xFF" and -1 gives "0xFFFFFFFF", because Integer.toHexString treats
        // the value as unsigned.
        return "0x" + Integer.toHexString(i).toUpperCase();
    }

    public static String formatFileSize(final long size) {
        // Zero and negative sizes match no branch and return "0" with no unit.
        String sizeStr = String.valueOf(0);
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");//小数不足1位时以0补足
        DecimalFormat decimalFormat_2 = new DecimalFormat("##0.00");
        // Units step by 1024: 1536 gives "1.5KB" and 1048576 gives "1.0MB". The GB branch keeps
        // two decimals, so 1610612736 gives "1.50GB".
        if (size > 0 && size < 1024) {
            sizeStr = decimalFormat.format(size * 1.0f) + "B";
        } else if (size >= 1024 && size < 1024 * 1024){
            sizeStr = decimalFormat.format(size * 1.0f / 1024) + "KB";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            sizeStr = decimalFormat.format(size * 1.0f / (1024 * 1024)) + "MB";
        } else if (size >= 1024 * 1024 * 1024) {
            sizeStr = decimalFormat_2.format(size * 1.0f / (1024 * 1024 * 1024)) + "GB";
        }
        return sizeStr;
    }

    /**
     * 获取时区列表
     */
    public static List<Map<String, Object>> loadTimeZones(Context context){
        List<Map<String, Object>> timeZones = new ArrayList<>();
        try {
            // The resource is read as one root element whose children are timezone elements, each
            // with the zone id as its first attribute and the display name as its text.
            XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.timezones);
            while(xmlResourceParser.next() != XmlResourceParser.START_TAG);
            // The first loop stops on the root start tag, and this call moves inside it so the
            // outer loop runs until the root's end tag.
            xmlResourceParser.next();
            while(xmlResourceParser.getEventType() != XmlResourceParser.END_TAG){
                while(xmlResourceParser.getEventType() != XmlResourceParser.START_TAG){
                    // Returns the entries gathered so far if the document ends before the root's
                    // closing tag.
                    if(xmlResourceParser.getEventType() == XmlResourceParser.END_DOCUMENT) return timeZones;
                    xmlResourceParser.next();
                }
                // Elements with any other name are skipped. Attribute 0 must be the id, because it
                // is read by index and not by name.
                if(xmlResourceParser.getName().equals("timezone"))
                    timeZones.add(buildTimeZoneEntry(xmlResourceParser.getAttributeValue(0),xmlResourceParser.nextText()));
                while(xmlResourceParser.getEventType() != XmlResourceParser.END_TAG) xmlResourceParser.next();
                // nextText already leaves the parser on the end tag of a timezone element, so the
                // loop above only advances for other elements. This call then steps past that end
                // tag.
                xmlResourceParser.next();
            }
            xmlResourceParser.close();
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        // On an XML or I/O error, the list holds whatever was parsed before the failure.
        return timeZones;
    }

    private static Map<String, Object> buildTimeZoneEntry(String zoneId, String name) {
        Map<String, Object> timeZone = new HashMap<>();
        timeZone.put("id", zoneId);
        timeZone.put("name", name);
        TimeZone tz = TimeZone.getTimeZone(zoneId);
        // Only the raw offset is used, so daylight saving is ignored. An unknown id makes TimeZone
        // fall back to GMT with offset 0.
        int hour = Math.abs(tz.getRawOffset()) / (60 * 60 * 1000);
        int min = Math.abs(tz.getRawOffset() / (60 * 1000)) % 60;
        String sign = tz.getRawOffset() >= 0 ? "+" : "-";
        // Example: an offset of -3:30 gives hour 3, min 30 and "(UTC - 03:30)". An offset of +8:00
        // gives "(UTC + 08:00)".
        String utc = String.format(Locale.getDefault(), "(UTC %s %02d:%02d)", sign, hour, min);
        // 非整点时区以.5来区分
        String value = String.format(Locale.getDefault(), "%s%d.%s00000",
                sign.equals("-") ? "-" : "", // 负时区才需要加，正时区不加这个符号
                hour,
                min == 0 ? "0" : "5");
        // Continuing the examples, value is "-3.500000" for -3:30 and "8.000000" for +8:00. Any
        // non-zero minutes, 45 included, become .5.
        timeZone.put("utc", utc);
        timeZone.put("value", value);
        return timeZone;
    }

    /**
     * 加载Glide库中的资源
     */
    public static void loadImageResource(int placeholderResId, boolean isCacheSkipped, DiskCacheStrategy strategy, int scaleWidth, int scaleHeight, int errorResId, String isFitParentWidth, View parentView, int srcResId, ImageView imageView) {
        // 设置Glide库加载的图片基本选项
        RequestOptions options = new RequestOptions();
        // override fixes the decoded size to scaleWidth x scaleHeight whatever the ImageView's
        // size. skipMemoryCache affects only the memory cache, while disk caching follows
        // strategy.
        options.placeholder(placeholderResId) // 默认加载的图片
                .skipMemoryCache(isCacheSkipped)
                .diskCacheStrategy(strategy)
                .override(scaleWidth, scaleHeight)// 图片尺寸
                .error(errorResId);// 加载错误的图片

        // Only the exact string "1" enables centerInside. Any other value, null included, leaves
        // the image without a fit transform.
        if ("1".equals(isFitParentWidth)) {
            options.centerInside();
        }

        // Glide.with(parentView) ties the request to the lifecycle of the screen hosting that
        // view.
        Glide.with(parentView).load(srcResId) // 图片资源
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载在线图片
     */
    public static void loadImageUrl(int placeholderResId, boolean isCacheSkipped, DiskCacheStrategy strategy, int scaleWidth, int scaleHeight, int errorResId, String isFitParentWidth, View parentView, String srcUrl, ImageView imageView) {
        // 设置Glide库加载的图片基本选项
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderResId)
                .skipMemoryCache(isCacheSkipped)
                .diskCacheStrategy(strategy)
                .override(scaleWidth, scaleHeight)
                .error(errorResId);

        // Unlike loadImageResource, here the fit choice is applied through the ImageView's scale
        // type. The else branch stretches the image with FIT_XY to fill the view.
        if ("1".equals(isFitParentWidth)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        Glide.with(parentView).load(srcUrl) // 文件路径
                .apply(options)
                .into(imageView);
    }

    /**
     * 压缩Bitmap成指定大小的文件, 如果无法压缩到指定大小, 则不写入文件
     *
     * @param bitmap Bitmap源
     * @param outputFile 输出文件
     * @param kSize KB单位
     */
    public static void compressToFile(Bitmap bitmap, File outputFile, int kSize) {

        // This is the quality for the next recompression; the loop uses 100, 90 and so on down to
        // 10.
        int quality = 100;
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
            // Integer division compares whole kilobytes, so with kSize 200 anything up to 205823
            // bytes already passes.
            while (baos.toByteArray().length / 1024 > kSize) { // 循环判断如果压缩后图片是否大于kSize kb,大于继续压缩
                Log.i("Tools", "size= " + baos.toByteArray().length / 1024 + ", maxSize= " + kSize + ", options= " + quality);
                baos.reset(); // 重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); // 这里压缩quality%，把压缩后的数据存放到baos中
                quality -= 10; // 每次都减少10
                // Once quality falls to 0, the method returns without writing, leaving outputFile
                // untouched and the bitmap not recycled.
                if (quality <= 0) {
                    return;
                }
            }

            // outputFile is created or truncated only here, after a result small enough to write
            // exists.
            fos = new FileOutputStream(outputFile);
            fos.write(baos.toByteArray());
            fos.flush();

            //auto recycle
            if (!bitmap.isRecycled()) {
                // The caller's bitmap is recycled after a successful write and must not be used
                // afterwards.
                bitmap.recycle();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // fos stays null on the early return and when the file cannot be opened, so only an
            // opened stream is closed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String formatDuration(long duration) {
        DecimalFormat decimalFormat = new DecimalFormat("00");//不足2位时以0补足

        // Example: 3723000 ms gives 1 hour, 2 minutes and 3 seconds, so "01:02:03". Hours are not
        // wrapped, so 100 hours print as "100".
        long second = duration / 1000 % 60;
        long minute = (duration / 1000 / 60) % 60;
        long hour = duration / 1000 / 60 / 60;

        String hourString = decimalFormat.format(hour);
        String minuteString = decimalFormat.format(minute);
        String secondString = decimalFormat.format(second);

        return hourString + ":" + minuteString + ":" + secondString;
    }
}
