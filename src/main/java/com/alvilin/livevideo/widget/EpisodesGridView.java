package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.widget.BaseGridView;
import com.alvilin.livevideo.R;

/**
 * The player's episode picker: a grid of the program's episode numbers with the playing one
 * selected. Up or down while it is hidden shows it on the playing episode; a click goes to the
 * item click listener.
 */
public class EpisodesGridView extends BaseGridView {

    private EpisodeList<EpisodeInfo> mEpisodes;
    private int mPlayIndex;
    private final EpisodeAdapter mAdapter = new EpisodeAdapter();

    public EpisodesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
    }

    public void setEpisodes(EpisodeList<EpisodeInfo> episodes, int current, boolean reset) {
        mEpisodes = episodes;
        mPlayIndex = current;
        if (reset) {
            mAdapter.notifyDataSetInvalidated();
        } else {
            mAdapter.notifyDataSetChanged();
        }
        setSelection(current);
    }

    public void setCurrentPlayIndex(int index) {
        mPlayIndex = index;
        mAdapter.notifyDataSetChanged();
        setSelection(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getVisibility() != View.VISIBLE && mAdapter.getCount() > 0
                && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            setVisibility(View.VISIBLE);
            setSelection(mPlayIndex);
            requestFocus();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {
        mEpisodes = null;
        mAdapter.notifyDataSetInvalidated();
    }

    private class EpisodeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEpisodes == null ? 0 : mEpisodes.size();
        }

        @Override
        public Object getItem(int position) {
            return mEpisodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(R.layout.episode_selection_episode_item, parent, false));
            view.setText(String.valueOf(mEpisodes.get(position).number));
            view.setSelected(position == mPlayIndex);
            return view;
        }
    }
}
