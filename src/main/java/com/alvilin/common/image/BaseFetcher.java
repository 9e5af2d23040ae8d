package com.alvilin.common.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvilin.common.util.FileUtils;
import com.alvilin.livevideo.R;

import java.io.InputStream;

/**
 * Decodes images no larger than needed: size is the largest side a fetcher shows (300 for
 * posters, 1920 for backgrounds).
 */
public class BaseFetcher {

    protected final Context context;
    protected final int reqWidth;
    protected final int reqHeight;

    public BaseFetcher(Context context, int size) {
        this.context = context;
        this.reqWidth = size;
        this.reqHeight = size;
    }

    /** An image of the app's assets, or null. */
    protected final Bitmap decodeAsset(String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /** A file decoded at the smallest power-of-two sample that still covers width x height. */
    protected final Bitmap decodeFile(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The built-in background. */
    protected final Bitmap decodeResource(Resources resources, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.default_background, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, R.drawable.default_background, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
