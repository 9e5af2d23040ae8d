/*
 * Supplies the network and notification steps that ImageCache leaves abstract. Downloads stream a
 * URL to a file in the cache directory while holding the shared lock, so they never overlap with
 * each other or with ImageCache's decodes. Pending and downloaded events are forwarded to an
 * optional listener. The listener's answers are ignored and false is always returned.
 */
package com.alvilin.weixin.weixinphoto.cache;

import android.graphics.Bitmap;
import android.util.Log;

import com.alvilin.common.image.util.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadImageCache extends ImageCache {

	/**
	 * Optional; while it is null, notifications are silently dropped.
	 */
	private CacheListener listener;

	public DownloadImageCache(long maxMemCacheSize, String cacheDir) {
		super(maxMemCacheSize, cacheDir);
	}

	public DownloadImageCache(String cacheDir) {
		super(cacheDir);
	}

	public interface CacheListener {
		public boolean notifyPending(String file);

		public boolean notifyDownloaded(String url, String file);
	}

	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	protected final boolean notifyPending(String file) {
		if (listener != null)
			listener.notifyPending(file);
		return false;
	}

	/**
	 * The lock covers only the download; decoding and adjustment happen after it is released. The
	 * file is decoded even when the download threw.
	 */
	@Override
	protected final Bitmap processBitmap(String url, String file) {
		synchronized (lock) {
			try {
				downloadToFile(url, file);
			} catch (Exception e) {
				Log.e("DownloadBmpCache", "processBitmap - " + "Exception" + e);
			}
		}
		Bitmap bitmap = decodeSampledBitmap(file);
		return BitmapUtil.adjustBitmap(file, bitmap);
	}

	@Override
	protected final boolean notifyDownloaded(String url, String file) {
		if (listener != null)
			listener.notifyDownloaded(url, file);
		return false;
	}

	/**
	 * Returns downloadToFile's result, or false when it throws an exception other than
	 * IOException.
	 */
	@Override
	protected final boolean downloadData(String url, String file) {
		boolean success = false;
		synchronized (lock) {
			try {
				success = downloadToFile(url, file);
			} catch (Exception e) {
				Log.e("DownloadBmpCache", "downloadData - " + "Exception" + e);
			}
		}
		return success;
	}

	/**
	 * Download bitmap from given url to special path
	 */
	private static boolean downloadToFile(String urlString, String path) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		// Set only after the last byte is flushed, so the finally block can tell a complete file
		// from a partial one.
		boolean done = false;
		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream(),
					10 * 1024);
			out = new BufferedOutputStream(new FileOutputStream(path),
					10 * 1024);
			byte[] b = new byte[1024];
			int i = 0;
			while ((i = in.read(b)) != -1) {
				out.write(b, 0, i);
			}
			out.flush();
			done = true;
			// The finally block still runs before this value is returned, closing the connection
			// and both streams.
			return true;
		} catch (final IOException e) {
			Log.e("DownloadBmpCache", "Error in downloadBitmap - " + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
			// Only a file this call opened for writing is deleted. If the connection failed before
			// the output stream was created, an existing file at path is kept.
			if (!done && out != null) {
				new File(path).delete();
			}
		}
		return false;
	}

}
