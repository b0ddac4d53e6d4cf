/*
 * Holds one process-wide LruCache of bitmaps, and helpers that decode a downscaled bitmap from a
 * file and write a bitmap as a JPEG into the app's external cache directory. getCache creates the
 * cache on first use, and other code, such as Volley's image cache, reaches it through that
 * method. Decoding and saving do not touch the cache.
 */
package com.eldalia.p2p.faq;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap缓存类
 *
 */
public class BitmapCache {

    private static LruCache<String, Bitmap> cache;

    public static void initCache(){
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is one eighth of the heap limit, in bytes; with a 256 MB limit that is 32 MB.
        int maxSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(maxSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measuring entries in bytes puts the limit in the same unit as maxSize; without
                // this each entry would count as one.
                return value.getByteCount();
            }
        };
    }

    public static LruCache<String, Bitmap> getCache() {
        if (cache == null) {
            initCache();
        }
        return cache;
    }

    /**加载压缩图片
     *
     * @param filePath 图片路径
     * @param requestWidth 请求宽度
     * @param requestHeight 请求高度
     * @return 解码后图片
     */
    public static Bitmap decodeSampledBitmap(String filePath, int requestWidth, int requestHeight) {
        Bitmap bitmap = null;
        //解析图片信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read into options and no pixels are
        // allocated.
        bitmap = BitmapFactory.decodeFile(filePath, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        //未指定分辨率或者不需要压缩
        if (requestWidth == 0 || requestHeight == 0 || (requestWidth >= srcWidth && requestHeight >= srcHeight)) {
            options.inSampleSize = 1;
        } else {
            // Example: a 4000x3000 file requested at 1000x1000 gives height 3 and width 4, and the
            // branch below keeps the smaller, 3. A ratio rounds to zero when that source side is
            // under half the request, and then the other side's ratio is used.
            int heightCompress = Math.round((float)srcHeight/requestHeight);
            int widthCompress = Math.round((float)srcWidth/requestWidth);
            //取较小的非零压缩比
            if (heightCompress == 0) {
                options.inSampleSize = widthCompress;
            } else if (widthCompress != 0 && heightCompress >= widthCompress) {
                options.inSampleSize = widthCompress;
            } else {
                options.inSampleSize = heightCompress;
            }
        }
        //加载压缩图片
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }

    //获取Bitmap缓存路径
    public static String getCachePath(Context context) {
        // The yyyyMMdd_HHmmss timestamp, without its underscore, names the file, so two saves in
        // the same second get the same path.
        String fileName = DateUtils.getTimeStamp().replace("_", "") + ".jpg";
        String filePath = context.getExternalCacheDir().getPath() + File.separator + fileName;
        return filePath;
    }

    //保存Bitmap
    public static File saveBitmap(Context context, Bitmap bitmap) {
        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(getCachePath(context));
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            // On a write error the method returns null, so callers must check before using the
            // file.
            file = null;
            try {
                if (bos != null) bos.close();
            } catch (IOException ignored) {
            }
        }
        return file;
    }
}
