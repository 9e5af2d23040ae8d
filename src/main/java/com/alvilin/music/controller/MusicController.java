package com.alvilin.music.controller;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.alvilin.common.api.HttpBaseApi;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.music.MusicActivity.AlbumRequest;

/**
 * Fetches the music data from HttpSetting.musicDomain on a worker thread: the label list of a
 * category and a playlist's songs page by page. Each answer, the server's text or null when the
 * request failed, goes back with its request to the callback.
 */
public final class MusicController {

    public interface RequestCallback {
        void onRequestResponse(Object requestObject, Object response);
    }

    private final HandlerThread thread = new HandlerThread("music_request");
    private final Handler handler;
    private RequestCallback callback;

    public MusicController() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void requestAlbumList(AlbumRequest request) {
        request(request, Uri.parse(HttpSetting.musicDomain + "/labels").buildUpon()
                .appendQueryParameter("category", request.category == null ? "" : request.category).build());
    }

    /** The album's next page, of Playlist.getPageSize songs. */
    public void requestSongs(AlbumRequest request) {
        request(request, Uri.parse(HttpSetting.musicDomain + "/album").buildUpon()
                .appendQueryParameter("id", request.album.albumId)
                .appendQueryParameter("page", String.valueOf(request.album.getCurrentPage()))
                .appendQueryParameter("pageSize", String.valueOf(request.album.getPageSize())).build());
    }

    public void release() {
        callback = null;
        thread.quit();
    }

    private void request(final AlbumRequest request, final Uri url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String response = HttpBaseApi.fetchString(url.toString());
                RequestCallback listener = callback;
                if (listener != null) {
                    listener.onRequestResponse(request, response);
                }
            }
        });
    }
}
