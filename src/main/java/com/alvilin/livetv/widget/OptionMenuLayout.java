package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.widget.ArrowView;
import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The live TV MENU panel: picture ratio, source and decoder rows that left and right change, and
 * rows to keep the channel as a favourite, report its source as broken and fetch the account's
 * channels. Each row acts on the TV screen; refreshState shows the playing channel's state.
 */
public class OptionMenuLayout extends LinearLayout {

    public interface CustomChannelHelper {
        void onSyncRequested();

        boolean isOnlineCustomEnabled();
    }

    private ArrowView mRatioView;
    private ArrowView mSourceView;
    private ArrowView mDecoderView;
    private TextView mFavView;
    private View mSyncView;
    private CustomChannelHelper mHelper;
    private int[] mRatioValues;
    private OnKeyListener mKeyListener;

    public OptionMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The screen's keys for the whole panel (MENU closes it), heard whichever row has the focus. */
    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        mKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mKeyListener != null && mKeyListener.onKey(this, event.getKeyCode(), event))
                || super.dispatchKeyEvent(event);
    }

    public void setCustomChannelHelper(CustomChannelHelper helper) {
        mHelper = helper;
    }

    private TvUiActivity getScreen() {
        return (TvUiActivity) getContext();
    }

    public void initView() {
        mRatioView = (ArrowView) findViewById(R.id.ratio);
        mSourceView = (ArrowView) findViewById(R.id.source);
        mDecoderView = (ArrowView) findViewById(R.id.decoder);
        mFavView = (TextView) findViewById(R.id.fav);
        mSyncView = findViewById(R.id.manual_sync);
        mRatioValues = getResources().getIntArray(R.array.SettingTvRatioValues);
        mRatioView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ArrowView view, int index) {
                getScreen().changeRatio(mRatioValues[index]);
            }
        });
        mSourceView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ArrowView view, int index) {
                getScreen().changeSource(index);
            }
        });
        mDecoderView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ArrowView view, int index) {
                getScreen().changeDecoderType(index);
            }
        });
        mFavView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().doFavorite();
                // the row reads the channel again once the screen has toggled it
                post(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                    }
                });
            }
        });
        findViewById(R.id.report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().reportInvalidSource(null);
            }
        });
        mSyncView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelper.onSyncRequested();
            }
        });
    }

    public void refreshState() {
        Channel channel = getScreen().getCurrentChannel();
        if (mRatioView == null || channel == null) {
            return;
        }
        int ratio = 0;
        for (int i = 0; i < mRatioValues.length; i++) {
            if (mRatioValues[i] == getScreen().getCurrentDisplayMode()) {
                ratio = i;
            }
        }
        mRatioView.setData(Arrays.asList(getResources().getStringArray(R.array.SettingTvRatioNames)), ratio);
        List<String> sources = new ArrayList<String>();
        int count = channel.channelSources == null ? 0 : channel.channelSources.size();
        for (int i = 0; i < count; i++) {
            sources.add(getResources().getString(R.string.source_number, i + 1));
        }
        mSourceView.setData(sources, count == 0 ? 0 : Math.max(0, channel.channelSources.indexOf(channel.channelNote)));
        mDecoderView.setData(Arrays.asList(getResources().getStringArray(R.array.SettingDecoderNames)),
                channel.channelPosition == 0 ? 0 : 1);
        mFavView.setText(getResources().getString(channel.channelVisible ? R.string.added_fav : R.string.fav));
        mSyncView.setVisibility(mHelper != null && mHelper.isOnlineCustomEnabled() ? View.VISIBLE : View.GONE);
    }

    public void destroyView() {
        mRatioView.onDestory();
        mSourceView.onDestory();
        mDecoderView.onDestory();
    }
}
