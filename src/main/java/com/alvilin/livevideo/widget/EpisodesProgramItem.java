/*
 * Shows one episode as a program grid item, using the episode title and the poster and intro of
 * its first program, and can add a now-playing tip to the title. Text sizes and the tip text come
 * from resources in init.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.livevideo.R;

public class EpisodesProgramItem extends ProgramGridItem {

    private String mPlayTipsText;
    private String mEpisodeTitle;

    public EpisodesProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EpisodesProgramItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodesProgramItem(Context context) {
        super(context);
    }
    @Override
    protected void init(){
        mDefaultTextSize = getResources().getDimension(R.dimen.program_item_title_size);
        mSelectedTextSize = getResources().getDimension(R.dimen.program_item_title_select_size);
        mPlayTipsText = getResources().getString(R.string.episodes_now_playing);
    }

    @Override
    protected int getLoadingBgId(){
        return R.drawable.episode_loading_bg;
    }
    public void setItemData(EpisodeInfo episode, int typeId) {

        // An episode with no programs shows an empty poster url and description; only the first
        // program is used.
        String url = "";
        String desc = "";
        if (episode.programs.size() >0) {
            url = episode.programs.get(0).poster;
            desc = episode.programs.get(0).intro;
        }
        // Kept so showPlaying can rebuild the title without the episode object.
        mEpisodeTitle = episode.title;
        updateView(url, mEpisodeTitle, desc, "",typeId);
    }

    public void showPlaying(boolean isPlaying){
        if(isPlaying){
            // The tip is appended directly to the title with no separator.
            mTitle.setText(mEpisodeTitle + mPlayTipsText);
        }else{
            mTitle.setText(mEpisodeTitle);
        }
    }

}
