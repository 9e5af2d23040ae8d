package com.alvilin.common.image.download;

import android.graphics.BitmapFactory;

/**
 * Checks an image the disk cache downloaded: it is whole when its header decodes to a size.
 */
public final class ImageDownloader {

    public static boolean download(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
