/*
 * Shows a row of artist tabs above a horizontally scrolling program list. ArtistProgramController
 * loads the data and reports back through onNotifyData (type 1 with the tab list, type 2 with an
 * EpisodeList of programs) or through onResponseError. Both callbacks move their work onto the UI
 * thread. Switching tabs asks the controller for that artist, clears the list and arms a
 * one-second delayed message that shows the loading icon only if no data has come by then.
 * Clicking a program opens it through the controller and finishes the activity.
 */
package com.alvilin.livevideo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.prevue.widget.ProgramHScrollView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.livevideo.adapter.ArtistProgramAdapter;
import com.alvilin.livevideo.controller.ArtistProgramController;
import com.alvilin.livevideo.widget.TabLayout;

import java.util.List;

public class ArtistProgramActivity extends AlvilinActivity implements AdapterView.OnItemClickListener,
        ArtistProgramController.ArtistProgramListener, TabLayout.OnTabChangedListener {

    private static final String TAG = "ArtistProgramActivity";

    private static final int MSG_LOADING_ICON = 1;

    private TabLayout mTabLayout;
    private LinearLayout mTabList;
    private ProgramHScrollView mProgramList;
    private TextView mErrorMsg;

    private ImageFetcher mImageFetcher;
    private ArtistProgramAdapter mProgramAdapter;
    private ArtistProgramController mController;
    /**
     * Index of the tab to select first, read from the "intent.extra.POSITION" extra; it defaults
     * to 0.
     */
    private int mSelectedArtistPosition;

    /**
     * Read once in onCreate; in touch mode the list never takes focus on its own.
     */
    private boolean mIsInTouchMode = false;
    /**
     * Stays true until the first non-empty program list has been given focus.
     */
    private boolean mIsRequestFocus = true;
    private Animation mAnimRightIn;
    /**
     * Index of the selected tab, used to find its view in mTabList when deciding where focus goes.
     */
    private int mCurrentTabIndex = 0;
    private LoadIcon mLoading;

    private void showEmptyResultMsg() {
        mErrorMsg.setText(getString(R.string.artist_program_empty_result));
        mErrorMsg.setVisibility(View.VISIBLE);
    }

    private void showErrorMsg() {
        mErrorMsg.setText(getString(R.string.server_error));
        mErrorMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon only while the list is empty and no error text is visible. A message that
     * arrives after data or after an error therefore does nothing.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADING_ICON:
                    if (mProgramAdapter.isEmpty()) {
                        if (mLoading != null && mErrorMsg.getVisibility() == View.INVISIBLE) {
                            mLoading.show(getString(R.string.pi_loadding_text));
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_artist_program);
        mSelectedArtistPosition = getIntent()
                .getIntExtra("intent.extra.POSITION", 0);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mTabList = (LinearLayout) findViewById(R.id.tab_linear);

        mLoading = (LoadIcon) findViewById(R.id.ap_progress_bar);
        // This first loading text differs from the one shown later on tab switches.
        mLoading.show(getString(R.string.program_list_load_prompt));

        mErrorMsg = (TextView) findViewById(R.id.loading_error);

        mImageFetcher = ImageFetcher.getSmallImageFetcher(this);
        mProgramAdapter = new ArtistProgramAdapter(this, mImageFetcher);
        mProgramList = (ProgramHScrollView) findViewById(R.id.list_view);
        mProgramList.setAdapter(mProgramAdapter);
        mProgramList.setShadowView(R.id.program_poster);
        mProgramList.setDrawShadow(true);
        mProgramList.setOnItemClickListener(this);

        mIsInTouchMode = mProgramList.isInTouchMode();

        mController = new ArtistProgramController(this, getIntent());
        mController.setListener(this);
        // Starts the first load; results arrive later through onNotifyData or onResponseError.
        mController.loadDefault2();

        mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.right_inwindow);

        FunnelStatistics.onEvent(getApplicationContext(),
                FunnelStatistics.getFunnelEvent(2001));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Program p = (Program) parent.getItemAtPosition(position);
        if (p != null) {
            mController.openProgram(p);
            finish();
        }
    }

    @Override
    public void onNotifyData(final int type, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // type 1: artist tabs, type 2: program list
                if (type == 1) {
                    if (data != null) {
                        // The dimension is scaled by width because it caps each tab's width.
                        int h = ScaleUtil.scaleWidth(getResources()
                                .getDimensionPixelSize(R.dimen.ap_tab_max_width));
                        mTabLayout.setMaxTabWidth(h);
                        mTabLayout.setTabs((List) data, R.layout.artist_program_tab);
                        // The listener is set after the start tab is selected, so that first
                        // selection does not call onTabChange and start a second load.
                        mTabLayout.setCurrentTab(mSelectedArtistPosition);
                        mCurrentTabIndex = mSelectedArtistPosition;
                        mTabLayout.setOnTabChangedListener(ArtistProgramActivity.this);
                    }
                } else if (type == 2) {
                    // Any pending loading-icon message is cancelled because a result has arrived,
                    // whether it is empty or not.
                    mProgressHandler.removeCallbacksAndMessages(null);
                    mLoading.hide();
                    EpisodeList programData = (EpisodeList) data;
                    if (!CollectionUtil.isEmpty(programData)) {
                        mErrorMsg.setVisibility(View.INVISIBLE);
                        mProgramAdapter.setData(programData);
                        mProgramList.startAnimation(mAnimRightIn);
                        Logger.info(TAG, "mTabList.getChildAt(mCurrentTabIndex).hasFocus(): "
                                + (mTabList.getChildAt(mCurrentTabIndex) != null
                                && mTabList.getChildAt(mCurrentTabIndex).hasFocus()));
                        // For example, if tab 2 is current but focus has left it, focus moves to
                        // the first program. If tab 2 still has focus, the user stays on the tabs.
                        if (mTabList.getChildAt(mCurrentTabIndex) != null
                                && !mTabList.getChildAt(mCurrentTabIndex).hasFocus()
                                && !mIsInTouchMode) {
                            // move focus to program list when the current tab is not focused
                            mProgramList.requestFocus();
                            mProgramList.setSelection(0);
                        }
                        // Outside touch mode, the first non-empty result always pulls focus to the
                        // list, even when the current tab is focused.
                        if (mIsRequestFocus && !mIsInTouchMode) {
                            // first request the list focus
                            mProgramList.requestFocus();
                            mProgramList.setSelection(0);
                            mIsRequestFocus = false;
                        }
                    } else {
                        // Null or empty data shows the empty-result text, which stays until a tab
                        // change hides it.
                        showEmptyResultMsg();
                    }
                }
            }
        });
    }

    @Override
    public void onResponseError(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is done once the activity is finishing; only the pending icon message is
                // removed, not other callbacks.
                if (!isFinishing() && mLoading != null) {
                    mProgressHandler.removeMessages(MSG_LOADING_ICON);
                    mLoading.hide();
                    showErrorMsg();
                }
            }
        });
    }

    @Override
    public void onTabChange(TabLayout layout, View tabView, int currentTab) {
        mErrorMsg.setVisibility(View.INVISIBLE);
        // The controller request goes out before the list is cleared. The delayed icon message is
        // sent last, so if the new data arrives within 1000 ms it is cancelled and no icon
        // appears.
        mController.selectArtist(currentTab);
        mCurrentTabIndex = currentTab;
        if (!mProgramAdapter.isEmpty()) {
            mProgramAdapter.clear();
        }
        mProgressHandler.sendEmptyMessageDelayed(MSG_LOADING_ICON, 1000);
    }
}
