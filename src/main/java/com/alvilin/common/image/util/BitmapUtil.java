package com.alvilin.common.image.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.alvilin.common.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapUtil {

    /** The bitmap decoded from the photo at path, turned upright by the photo's EXIF orientation. */
    public static Bitmap adjustBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // no EXIF: keep as decoded
        }
        return degrees == 0 ? bitmap : rotateBitmap(bitmap, degrees, true);
    }

    /** A copy turned by degrees; recycle frees the source. */
    public static Bitmap rotateBitmap(Bitmap source, float degrees, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        if (recycle && rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /** Writes the bitmap to the file as a JPEG. */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}
