/*
 * Loads program lists for a set of artists passed in the starting intent and reports them to one
 * listener. loadDefault2 sends the artist list as message 1 and requests the programs of the start
 * position, and selectArtist does the same for another index. Each request goes through
 * ProgramRequests with this object as callback, and its artist index is remembered so onResult can
 * tell which artist a reply is for. A successful type-6 reply is delivered as message 2 only if it
 * belongs to the selected artist. The artist is then marked loaded and the first artist not yet
 * loaded is requested, so the rest are fetched one at a time. openProgram starts the detail screen
 * for a chosen program.
 */
package com.alvilin.livevideo.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.HttpResponse2;
import com.alvilin.httpconnect.ResultCallback;
import com.alvilin.update.ProgramRequests;
import com.alvilin.common.api.impl.parser.ListParser;
import com.alvilin.common.api.impl.parser.ProgramListParser;
import com.alvilin.common.api.impl.parser.ResponseParser;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.PlaybackInfo;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ArtistProgramController implements ResultCallback {

    /**
     * 需要加载数据的对外接口
     * 
     */
    public interface ArtistProgramListener {
        /**
         * msgType 1 carries the artist list, and msgType 2 carries an EpisodeList of programs.
         */
        public void onNotifyData(int msgType, Object obj);

        /**
         * errorCode is 1 when the artist list is not sent and 2 when a program request or reply
         * fails.
         */
        public void onResponseError(int errorCode);
    }

    /** 默认选中的演员位置 */
    private int position = 0;
    /** 需要通知的UI */
    private ArtistProgramListener listener;

    /**
     * Holds only the program id and category id taken from the intent; the category id is sent as
     * the request type and passed to the detail screen.
     */
    private PlaybackInfo playbackInfo;
    private Context context;
    /** 缓存用户向服务器发出的请求 */
    private List<HttpRequest2> pendingRequests = new ArrayList<HttpRequest2>();
    /** 记录每个请求对应的演员下标 */
    private Map<HttpRequest2, Integer> requestPositions = new HashMap<HttpRequest2, Integer>();
    /** 演员列表 */
    private List<String> artistList;
    /** 演员类型 */
    private String artistType;
    /** 记录各演员的节目是否已请求成功 */
    private boolean[] loadedFlags;
    /** 记录当前添加请求的演员下标 */
    private int requestIndex = 0;

    public ArtistProgramController(Context context, Intent intent) {
        this.context = context;
        playbackInfo = new PlaybackInfo();
        // The category id defaults to 1 and is later used as the request type.
        playbackInfo.programId = intent.getStringExtra("intent.extra.PROGRAM_ID");
        playbackInfo.categoryId = intent.getIntExtra("intent.extra.CATEGORY_ID", 1);
        position = intent.getIntExtra("intent.extra.POSITION", 0);
        artistType = intent.getStringExtra("intent.extra.ARTIST_TYPE");
        artistList = intent.getStringArrayListExtra("intent.extra.ARTIST_LIST");

    }

    /** responseSucess */
    private void notifyListener(int msgType, Object obj) {
        Logger.info("ArtistProgramController", "responseSucess, msg : " + msgType + ", datas : " + obj
                + ", mListener : " + this.listener);
        if (this.listener != null) {
            listener.onNotifyData(msgType, obj);
        }
    }

    private void notifyError(int msgType) {
        Logger.info("ArtistProgramController", "responserError, msg : " + msgType + " mListener : "
                + this.listener);
        if (this.listener != null) {
            listener.onResponseError(msgType);
        }
    }

    /**
     * 通知演员列表，并加载当前位置演员的节目
     */
    public final void loadDefault2() {
        // If the list is reported empty, only a log line is written and no request is sent.
        Logger.info("ArtistProgramController", "loadDefault(), begin >>>>>> ");
        if (CollectionUtil.isEmpty(artistList)) {
            Logger.info("ArtistProgramController", "mArtistList is empty");
        } else {
            if (artistList != null && artistList.size() > 0) {
                notifyListener(1, artistList);
            } else {
                notifyError(1);
            }
            loadArtistProgram2(position);
        }

    }

    public final void selectArtist(int pos) {
        // Positions at or past the end are ignored; a negative one passes here but is rejected by
        // loadArtistProgram2.
        if (artistList != null && artistList.size() > pos) {
            position = pos;
            loadArtistProgram2(pos);
        }
    }

    /**
     * 加载对应于该Actor的节目信息
     * 
     * @param position
     */
    private void loadArtistProgram2(int position) {
        Logger.info("ArtistProgramController", "loadArtistProgram() called, position : " + position);
        // A missing list or an out-of-range position is ignored silently, without an error.
        if (playbackInfo != null && artistList != null && artistList.size() != 0 && position >= 0
                && position < artistList.size()) {
            try {
                // requestIndex is set before the request is sent, so it names the last artist
                // requested; each request's artist is also kept so its reply is matched to it.
                this.requestIndex = position;
                HttpRequest2 request = new HttpRequest2();
                requestPositions.put(request, position);
                int type = playbackInfo.categoryId;
                String artist = artistList.get(position);
                boolean bl = ProgramRequests.loadFilteredPrograms(request, this, type, artistType,
                        artist);
                Logger.info("ArtistProgramController", "loadArtistProgram network request dispatch result : " + bl);
                // A refused dispatch drops the index mapping so no stale entry remains, and
                // reports error 2.
                if (!bl) {
                    requestPositions.remove(request);
                    notifyError(2);
                } else if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
            } catch (Exception ex) {
                notifyError(2);
                ex.printStackTrace();
            }
        }
    }

    /**
     * 处理服务器返回的数据
     */
    @Override
    public final void onResult(HttpRequest2 request, int getType, HttpResponse2 response) {
        Logger.info("ArtistProgramController", "onResponse, request : " + request + ", type" + getType + ", response : "
                + response);
        // This early return keeps the request in pendingRequests and requestPositions.
        if (listener == null || response == null) {
            return;
        }
        try {

            pendingRequests.remove(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int statusCode = response.getStatusCode();
        Object data = response.getData();
        Integer requested = requestPositions.remove(request);
        // A reply whose request was not recorded falls back to the most recently requested index.
        int replyIndex = requested != null ? requested : requestIndex;

        switch (getType) {
            case 6:
                // A failed status returns before the artist is marked loaded, so no follow-up
                // request is sent from this reply.
                if (statusCode != 1) {
                    notifyError(2);
                    return;
                }
                try {
                    if (request != null && data != null) {
                        ListParser<Program> parser = new ListParser<Program>(
                                new ProgramListParser());
                        EpisodeList<Program> episodeList = parser.parse(ResponseParser.parse((String) data));
                        if (episodeList != null) {
                            // Replies for artists other than the selected one are parsed but not
                            // delivered.
                            if (position == replyIndex)
                                notifyListener(2, episodeList);
                        }
                    } else {
                        notifyError(2);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyError(2);
                }
                // 标记当前演员已加载，并请求第一个尚未加载成功的演员节目
                int index = replyIndex;
                if (artistList != null && index >= 0 && index < artistList.size()) {
                    if (loadedFlags == null) {
                        // The flags are sized to the artist list on the first reply with status 1.
                        loadedFlags = new boolean[artistList.size()];
                    }
                    loadedFlags[index] = true;
                }

                // Example with three artists and position 1: the reply for 1 gives flags F,T,F and
                // requests 0, its reply gives T,T,F and requests 2, and after that all are set and
                // the chain stops.
                for (int i = 0; i < artistList.size(); i++) {
                    if (!loadedFlags[i]) {
                        loadArtistProgram2(i);
                        break;
                    }
                }
                break;
        }
    }

    public final void openProgram(Program program) {
        if (program == null || playbackInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("created_type", 1);
        // 设置从演员节目列表进入播放界面的标示
        bundle.putBoolean("intent.extra.OPEN_FROM_ARTIST_PROGRAM", true);
        SystemUtil.startDetailActivityWithExtras(context, playbackInfo.categoryId, program.id,
                program.getPosterUrl(), program.source, bundle);
    }

    /** 设置监听器 */
    public final void setListener(ArtistProgramListener listener) {
        this.listener = listener;
    }

}
