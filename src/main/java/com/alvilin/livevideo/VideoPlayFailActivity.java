/*
 * Tells the user that playback failed, naming the next episode or saying this was the last one,
 * then closes itself after a short wait. onCreate builds the timer thread, and the first onResume
 * starts it.
 */
package com.alvilin.livevideo;

import android.os.Bundle;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.LoadText;
import com.alvilin.common.widget.ScaleTextView;

public class VideoPlayFailActivity extends AlvilinActivity {

    private ScaleTextView mTips;

    private LoadText mTipsTail;

    public static final String TAG = "VideoPlayFailActivity";

    private Thread mCountingThread;

    public static final String EPISODE_CURRENT_INDEX = "episodeCurrentIndex";
    
    public static final String EPISODE_NEXT_INDEX = "episodeNextIndex";
    
    public static final String EPISODE_TOTAL_COUNT = "episodeTotalCount";
    
    private String mEpisodeNextIndex;
    
    private String mEpisodeCurrentIndex;
    
    private int mEpisodeTotalCount;
    
    /**
     * Milliseconds despite the name: the thread sleeps 3000 ms, so the screen closes after 3
     * seconds.
     */
    private final int COUNT_DOWN_SECONDS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_play_timeout_layout);
        mTips = (ScaleTextView) findViewById(R.id.network_tips_textview);
        mTipsTail = (LoadText) findViewById(R.id.network_tips_textview_tail);
        
        // All three values are read from the extras bundle, so the launching intent must carry
        // one.
        mEpisodeCurrentIndex = getIntent().getExtras().getString(EPISODE_CURRENT_INDEX);
        mEpisodeNextIndex = getIntent().getExtras().getString(EPISODE_NEXT_INDEX);
        mEpisodeTotalCount = getIntent().getExtras().getInt(EPISODE_TOTAL_COUNT);
        
        Logger.verbose(TAG, "episodeNextIndex = " + mEpisodeNextIndex +" episodeTotalCount = " +mEpisodeTotalCount);
        
        int currentIndex = StringUtil.extractLastInt(mEpisodeCurrentIndex);
        int nextIndex = StringUtil.extractLastInt(mEpisodeNextIndex);
        
        Logger.verbose(TAG, "episodeNextIndex nextIndex = " + nextIndex);
        
        // The next episode is named only when the number taken from the current-index string is
        // below the total count; otherwise, for example at 12 of 12, the last-episode message is
        // shown.
        if (currentIndex < mEpisodeTotalCount) {
            mTips.setText(getString(R.string.play_timeout_text, mEpisodeNextIndex));
        } else {
            mTips.setText(getString(R.string.play_timeout_last_text));
        }
        

        // Built here and started by the first onResume.
        mCountingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // An interrupted sleep is logged, and the screen still finishes, only sooner.
                    Thread.sleep(COUNT_DOWN_SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTipsTail.show();
        // A Thread can be started only once, so later resumes skip the start; a second start would
        // throw IllegalThreadStateException.
        if (mCountingThread.getState() == Thread.State.NEW) {
            mCountingThread.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen at once; the countdown thread keeps running and calls finish
        // again when its wait ends.
        finish();
    }

}
