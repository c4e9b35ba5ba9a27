/*
 * Decodes, resizes, rotates, merges and saves Android bitmaps, and reads EXIF orientation and GPS
 * tags from image files. File decoding takes two passes: decodeFileOptionsInJustDecodeBounds reads
 * only the dimensions, calculateInSampleSize turns them into a power-of-two sample size, and a
 * second decode loads the reduced pixels. Rotation and scaling both go through adjustBitmap, which
 * recycles the input once a new bitmap is produced, so callers must switch to the returned one.
 * Views are rendered to bitmaps and written out through the saveBitmapAsFile overloads, which all
 * end in the quality-taking variant.
 */
package com.nortetia.roav.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * 位图工具类
 */
public final class BitmapUtils {

    private BitmapUtils( ) {
    }

    /**
     * 从资源解析位图
     * @param context
     * @param drawableId
     * @return
     */
    @Nullable
    public static Bitmap decodeBitmapFromStream(Context context, int drawableId) {
        // ARGB_8888 keeps an alpha channel at four bytes per pixel.
        return decodeBitmapFromStream(context, drawableId, Bitmap.Config.ARGB_8888);
    }

    @Nullable
    public static Bitmap decodeBitmapFromStream(Context context, int drawableId, Bitmap.Config config) {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = config;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream in = context.getResources().openRawResource(drawableId);
        // The stream is closed in the finally block even when decoding throws, and a failure while
        // closing is ignored; decodeStream returns null if the bytes are not a decodable image.
        try {
            return BitmapFactory.decodeStream(in, null, opt);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 从视图获取位图数据
     * @param view
     * @param config
     * @return
     */
    @Nullable
    public static Bitmap decodeBitmapFromView(View view, Bitmap.Config config) {
        if (view == null) {
            return null;
        } else {
            // Uses the view's current size, so the view must already be laid out;
            // Bitmap.createBitmap rejects a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
            view.draw(new Canvas(bitmap));
            return bitmap;
        }
    }

    /**
     * 从文件获取图片Options
     * @param filePath
     * @return
     */
    public static BitmapFactory.Options decodeFileOptionsInJustDecodeBounds(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth, outHeight and outMimeType but
        // allocates no pixels, so the returned options carry only the dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }

    /**
     * 按照指定的尺寸加载并压缩位图
     * @param filePath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeFileReferenceRequestSize(String filePath, int reqWidth, int reqHeight) {
        // 设置只读取图片的参数
        final BitmapFactory.Options options = decodeFileOptionsInJustDecodeBounds(filePath);
        // 计算图片inSampleSize，用于压缩图片
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 设置根据inSampleSize解析图片
        options.inJustDecodeBounds = false;
        // Second pass: the same options object now carries inSampleSize, so each side decodes at
        // about the original divided by it.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 按照指定的压缩比例解析位图
     * @param filePath
     * @param inSampleSize
     * @return
     */
    public static Bitmap decodeFileInSampleSize(String filePath, int inSampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The decoder rounds a value that is not a power of two down to one, and treats any value
        // of 1 or less as full size.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 从文件加载指定旋转角度和尺寸的位图
     * @param filePath
     * @param degree
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int degree, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeFileReferenceRequestSize(filePath, reqWidth, reqHeight);
        // A degree of 0, or any multiple of 360, returns the decoded bitmap as is; otherwise the
        // decoded bitmap is recycled and a rotated copy is returned.
        bitmap = adjustBitmapDegree(bitmap, degree);
        return bitmap;
    }

    /**
     * 计算位图的压缩比例
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // 如果当前宽高比请求的宽高较大，则压缩图片
        if (height > reqWidth || width > reqHeight) {
            // 原始宽高的一半
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 对宽高进行压缩
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 计算文件的压缩比例
     * @param filePath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateFileInSampleSize(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = decodeFileOptionsInJustDecodeBounds(filePath);
        return calculateInSampleSize(options, reqWidth, reqHeight);
    }

    /**
     * 判断位图的旋转角度
     * @param filePath
     * @return
     */
    public static int readImageDegree(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // A missing orientation tag defaults to normal, and so to 0 degrees.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
        }
        // An unreadable file also yields 0, so callers cannot tell it from an upright image.
        return degree;
    }

    /**
     * 读取照片的GPS
     * @param filePath
     * @return
     */
    @Nullable
    public static String[] readImagePOI(String filePath) {
        String POI[] = null;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            // Longitude comes first. Each entry is the raw EXIF string and is null when its tag is
            // absent; the whole array stays null only when the file cannot be read.
            POI = new String[] {
                    longitude,
                    latitude
            };
        } catch (IOException e) {
        }
        return POI;
    }

    /**
     * 调整位图的旋转角度
     * @param bitmap
     * @param degree
     * @return
     */
    public static Bitmap adjustBitmapDegree(Bitmap bitmap, int degree) {
        // The modulo check skips 0, 360, -360 and so on, while 90 and -270 both rotate.
        if (degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = adjustBitmap(bitmap, matrix);
        }
        return bitmap;
    }

    /**
     * 调整位图的尺寸
     * @param bitmap
     * @param viewWidth
     * @param viewHeight
     */
    public static Bitmap adjustBitmapSize(Bitmap bitmap, int viewWidth, int viewHeight) {
        if (bitmap.getWidth() != viewWidth || bitmap.getHeight() != viewHeight) {
            // Scale factors are cut to four decimals, rounding down. Example: a 300x200 bitmap
            // sized to 100x100 gives 0.3333 and 0.5. A size that already matches returns the input
            // untouched.
            float widthScale = new BigDecimal(viewWidth).divide(
                    new BigDecimal(bitmap.getWidth()), 4, BigDecimal.ROUND_DOWN).floatValue();

            float heightScale = new BigDecimal(viewHeight).divide(
                    new BigDecimal(bitmap.getHeight()), 4, BigDecimal.ROUND_DOWN).floatValue();

            // Matrix computation
            Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);
            bitmap = adjustBitmap(bitmap, matrix);
        }
        return bitmap;
    }

    /**
     * 调整位图
     * @param bitmap
     * @param matrix
     * @return
     */
    private static Bitmap adjustBitmap(Bitmap bitmap, Matrix matrix) {
        Bitmap bitmap_t = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself when nothing changes; recycling only a
        // distinct result keeps the returned bitmap usable.
        if (bitmap_t != bitmap) {
            bitmap.recycle();
        }
        return bitmap_t;
    }

    /**
     * 将位图保存为文件
     * @param bitmap
     * @param format
     * @param fileName
     * @throws IOException
     */
    public static void saveBitmapAsFile(Bitmap bitmap, Bitmap.CompressFormat format,
                                        String fileName) throws IOException {
        saveBitmapAsFile(bitmap, format, new File(fileName));
    }

    /**
     * 将位图保存为文件
     * @param bitmap
     * @param format
     * @param file
     * @throws IOException
     */
    public static void saveBitmapAsFile(Bitmap bitmap, Bitmap.CompressFormat format, File file)
            throws IOException {
        // Quality 100 is the maximum; PNG, being lossless, ignores it.
        saveBitmapAsFile(bitmap, format, 100, file);
    }

    /**
     * 将位图保存为文件
     * @param bitmap
     * @param format
     * @param quality
     * @param file
     * @throws IOException
     */
    public static void saveBitmapAsFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
                                        File file) throws IOException {
        // A null or recycled bitmap, or a null file, returns without writing and without an error.
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return;
        }
        // 目标路径
        File dir = file.getParentFile();
        // 如果目录不存在，则先创建目录
        if (dir != null && !dir.exists()) {
            // A failed mkdirs surfaces as IOException before any output file is opened.
            if (!dir.mkdirs()) {
                throw new IOException("Can not mkdirs: " + dir);
            }
        }
        // 存储位图
        FileOutputStream fout = new FileOutputStream(file);
        try {
            // The stream is closed even if compress throws, and an IOException from close reaches
            // the caller.
            bitmap.compress(format, quality, fout);
            fout.flush();
        } finally {
            fout.close();
        }
    }

    /**
     * 将视图保存为png文件
     * @param view
     * @param file
     * @throws IOException
     */
    public static void saveViewAsPngFile(View view, File file) throws IOException {
        final Bitmap bitmap = decodeBitmapFromView(view, Bitmap.Config.ARGB_8888);
        saveBitmapAsFile(bitmap, Bitmap.CompressFormat.PNG, file);
    }

    /**
     * 将视图保存为jpeg文件
     * @param view
     * @param file
     * @throws IOException
     */
    public static void saveViewAsJpegFile(View view, File file) throws IOException {
        // RGB_565 drops alpha and halves memory, and JPEG stores no alpha anyway.
        final Bitmap bitmap = decodeBitmapFromView(view, Bitmap.Config.RGB_565);
        saveBitmapAsFile(bitmap, Bitmap.CompressFormat.JPEG, file);
    }

    /**
     * 合并位图
     * @param bgBitmap
     * @param insertBitmap
     * @return
     */
    public static Bitmap mergeBitmap(Bitmap bgBitmap, Bitmap insertBitmap) {
        // 获取原始图片的宽长
        int w = bgBitmap.getWidth();
        int h = bgBitmap.getHeight();

        // 创建要显示的bitmap
        Bitmap mBitmapNew = bgBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // The copy is mutable and ARGB_8888, so the background passed in is left unchanged.
        int insertW = insertBitmap.getWidth();
        int insertH = insertBitmap.getHeight();

        // 将要居中的水印图片添加到背景图片之上
        Canvas canvas = new Canvas(mBitmapNew); // 创建canvas画布
        // Centering uses integer division: a 200x100 insert on an 800x600 background lands at
        // (300, 250). A larger insert gets negative offsets and is clipped at the edges.
        canvas.drawBitmap(insertBitmap, (w - insertW) / 2, (h - insertH) / 2, null);
        return mBitmapNew;
    }

}
