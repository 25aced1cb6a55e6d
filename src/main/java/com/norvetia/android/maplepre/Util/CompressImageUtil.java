/*
 * Shrinks a picture file to a JPEG in the app's cache whose longest side is at most 1024 pixels;
 * if decoding or writing fails, the input path comes back instead, so callers get either the new
 * file or the original.
 */
package com.norvetia.android.maplepre.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImageUtil {

    private static final int MAX_SIDE = 1024;

    // Writes a smaller JPEG copy of the picture and returns its path
    public String compressImage(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the power-of-two sample until the longest side fits: 4032x3024 gives 2 (2016),
        // then 4 (1008), and stops at 4. A failed bounds read leaves -1 sizes, so the sample stays
        // 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            return path;
        }
        return out.getAbsolutePath();
    }
}
