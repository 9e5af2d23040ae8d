package com.alvilin.plugincenter.livevideo.videoplayer;

import android.content.Context;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.plugincenter.PluginUtil;
import com.alvilin.videoplayer.players.DefaultVideoPlayer;

/**
 * The player and the source handling of a parse method: those of its player plugin
 * ("video_player_" and "sources_" + method), else the app's own.
 */
public final class VideoPlayerFactory {

    private VideoPlayerFactory() {
    }

    public static AbstractVideoPlayer create(Context context, int parseMethod) {
        AbstractVideoPlayer player = (AbstractVideoPlayer) PluginUtil.createPlugin(context,
                "video_player_" + parseMethod, new Class<?>[] {Context.class}, context);
        return player != null ? player : new DefaultVideoPlayer(context);
    }

    public static Sources createSources(int parseMethod) {
        Sources sources = (Sources) PluginUtil.createPlugin(Launcher.appContext,
                "sources_" + parseMethod, new Class<?>[0]);
        return sources != null ? sources : new Sources();
    }

    /** The player of a parse method, to ask what it supports. */
    public static AbstractVideoPlayer getPlayer(int parseMethod) {
        return create(Launcher.appContext, parseMethod);
    }
}
