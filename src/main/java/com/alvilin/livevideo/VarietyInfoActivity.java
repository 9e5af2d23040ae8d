/*
 * Shows a variety program's detail screen: poster and blurred background, program info, play,
 * intro and favourite buttons, and a horizontal episode strip. onCreate wires the views and asks
 * ProgramInfoController for the first page. The controller reports back through onNotifyData (code
 * 1 program info, 2 history bookmark, 4 full episode list) and onResponseError, and both handle
 * the result on the UI thread. The strip never holds the whole list, only a window of mEpisodes
 * that starts up to PRELOAD_LEFT_SIZE items before a target episode. onItemSelected and
 * onActivityResult rebuild or shift that window as the user moves left or returns from playback.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.prevue.widget.ProgramHScrollView;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.launcher.MainActivity;
import com.alvilin.livevideo.adapter.VarietyProgramAdapter;
import com.alvilin.livevideo.controller.ProgramInfoController;
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.livevideo.widget.ProgramInfoView;
import com.alvilin.livevideo.widget.VarietyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VarietyInfoActivity extends AlvilinActivity implements
        OnClickListener, OnItemClickListener, OnItemSelectedListener,
        ProgramInfoController.ProgramInfoListener, VarietyInfo.ArtistClickListener {

    private static final String TAG = "VarietyInfoActivity";

    /**
     * Holds the visible window of episodes. The code compares its item ids and start id with
     * episode indexes, so its start id must match the mEpisodes index of its first item.
     */
    private VarietyProgramAdapter mEpsidoeAdaper;

    private ProgramInfoController mController;

    private ProgramHScrollView mEpisodeList;

    private ProgramInfoView mIntroDetailView;

    private PopupWindow mIntroDetailWindow;

    private TextView mPlayBtn;

    private TextView mIntroBtn;

    private TextView mFavBtn;

    private VarietyInfo mVarietyInfo;

    private ImageBlurView mBlurView;

    private ViewGroup mMainLayout;

    private PopupWindow mSelectionWindow;

    private RecycleSafeImageView mPosterImageView;

    /**
     * Full episode list delivered with code 4, and null until then; every window rebuild slices
     * it.
     */
    private List<EpisodeInfo> mEpisodes;

    /**
     * Latest window slice handed to the adapter, rebuilt each time the window moves.
     */
    private List<EpisodeInfo> mTempEpisodes;

    /**
     * Set from the OPEN_FROM_ARTIST_PROGRAM extra; when true, opening an artist's program also
     * finishes this screen.
     */
    private boolean mKillWhenLeave = false;

    /**
     * Entry type from the created_type extra. It picks the funnel event in onCreate, and the value
     * 3 changes back handling in onBackPressed.
     */
    private int mCreatedType = 0;

    private ImageFetcher mImageFetcher;

    private String mPosterImageUrl = "";
    
    private String mImageFetcherType = "";

    /**
     * Number of earlier episodes kept to the left of the target in the window; for example, target
     * 45 gives a window starting at 15.
     */
    private final int PRELOAD_LEFT_SIZE = 30;

    /**
     * Strip position that was selected, or last recorded, when playback started; onActivityResult
     * uses it to measure how far the returned history has moved.
     */
    private int mRecordIndex = 0;

    /**
     * True when playback started from a strip item click and false when it started from the play
     * button. On return from playback it decides whether the real selection moves or only the
     * recorded one.
     */
    private boolean mIsFocusEpisodes = false;

    private TextView mHistoryEpisodeTitle;
    
    /**
     * Builds the intro popup once with zero size, and showIntroDetailWindow sizes it on first
     * show. The background drawable and outside-touchable setting let touches outside arrive as
     * ACTION_OUTSIDE, which the interceptor uses to dismiss the popup.
     */
    private void initIntroDetaiWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        mIntroDetailView = (ProgramInfoView) inflater.inflate(
                R.layout.program_info_list, null);
        mIntroDetailWindow = new PopupWindow(mIntroDetailView, 0, 0);
        mIntroDetailWindow.setBackgroundDrawable(new BitmapDrawable());
        mIntroDetailWindow.setTouchable(true);
        mIntroDetailWindow.setOutsideTouchable(true);
        mIntroDetailWindow.setFocusable(true);
        mIntroDetailWindow.setAnimationStyle(R.style.AnimationBottom);

        mIntroDetailWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mIntroDetailWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    private void showIntroDetailWindow() {
        // On first show only, the popup takes the main layout's full width and half its height;
        // each show then centres it, shifted down by a third of the layout height.
        if (mIntroDetailWindow.getWidth() == 0) {
            mIntroDetailWindow.setWidth(mMainLayout.getWidth());
            mIntroDetailWindow.setHeight(mMainLayout.getHeight() / 2);
        }
        mIntroDetailWindow.showAtLocation(mMainLayout, Gravity.CENTER,
                (int) 0, (int) mMainLayout.getHeight() / 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_programinfo_variety);

        // Requires the launching intent to carry an extras bundle; created_type is 0 when the
        // bundle lacks it.
        mCreatedType = getIntent().getExtras().getInt("created_type");

        mImageFetcherType = getIntent().getStringExtra(
                "intent.extra.IMAGE_FETCHER_TYPE");
        Log.v(TAG, "image fetcher type: " + mImageFetcherType);
        // Only this exact type string selects the small fetcher; any other or missing value gets
        // the regular one.
        if ("program_info_image_fetcher".equals(mImageFetcherType)) {
            mImageFetcher = ImageFetcher.getSmallImageFetcher(this);
        } else {
            mImageFetcher = ImageFetcher.getImageFetcher(this);
        }

        mBlurView = (ImageBlurView) findViewById(R.id.blur_background);

        mVarietyInfo = (VarietyInfo) findViewById(R.id.program_info_layout);
        mEpisodeList = (ProgramHScrollView) findViewById(R.id.recommend_programs);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mFavBtn = (TextView) findViewById(R.id.fav);
        mPosterImageView = (RecycleSafeImageView) findViewById(R.id.program_image);
        mHistoryEpisodeTitle = (TextView) findViewById(R.id.recommend_title);

        mPosterImageUrl = getIntent().getStringExtra(
                "intent.extra.PROGRAM_POSTER");

        // A poster passed in loads at once; otherwise updateProgramInfoView loads the program's
        // own poster once the info arrives.
        if (!StringUtil.isEmpty(mPosterImageUrl)) {
            mImageFetcher.displayImage(mPosterImageUrl, mPosterImageView,
                    R.drawable.artist_program_loading_bg);
            mImageFetcher.displayImageSimple(mPosterImageUrl, mBlurView);
        }

        mKillWhenLeave = getIntent().getBooleanExtra(
                "intent.extra.OPEN_FROM_ARTIST_PROGRAM", false);
        mPlayBtn.setOnClickListener(this);
        mIntroBtn.setOnClickListener(this);
        mFavBtn.setOnClickListener(this);

        mVarietyInfo.setOnArtistItemClickListener(this);

        mEpsidoeAdaper = new VarietyProgramAdapter(this,
                ImageFetcher.getSmallImageFetcher(this));

        int dividerWidth = ScaleUtil.scale(getResources()
                .getDimensionPixelSize(R.dimen.recommend_divider_width));
        mEpisodeList.setDividerWidth(dividerWidth);

        mEpisodeList.setAdapter(mEpsidoeAdaper);
        mEpisodeList.setDrawShadow(true);
        mEpisodeList.setShadowView(R.id.variety_program_item_panel);
        mEpisodeList.setOnItemClickListener(this);
        mEpisodeList.setOnItemSelectedListener(this);
        // Stays hidden until onNotifyData first positions an episode list for which a history
        // bookmark exists.
        mEpisodeList.setVisibility(View.INVISIBLE);

        mMainLayout = (ViewGroup) findViewById(R.id.main_layout);

        // Must come before the controller starts loading, because a code 1 result fills
        // mIntroDetailView.
        initIntroDetaiWindow();

        mController = new ProgramInfoController(this, getIntent());
        mController.setListener(this);
        // From here on, the controller's listener callbacks drive all updates to this screen.
        mController.loadVarietyFirstPage();

        // Types 1, 2 and 0 each log a different funnel event; any other type logs none.
        if (mCreatedType == 1) {
            FunnelStatistics.onEvent(getApplicationContext(),
                    FunnelStatistics.getFunnelEvent(2002));
        } else if (mCreatedType == 2) {
            FunnelStatistics.onEvent(getApplicationContext(),
                    FunnelStatistics.getFunnelEvent(2005));
        } else if (mCreatedType == 0) {
            FunnelStatistics.onEvent(getApplicationContext(),
                    FunnelStatistics.getFunnelEvent(1003));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the controller also stops onBindBackendService from using it after destruction.
        if (mController != null) {
            mController.release();
            mController = null;
        }
        // The blur view is released only when the screen is really closing, not when it is
        // destroyed for any other reason.
        if (isFinishing()) {
            mBlurView.release();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Fires when the selection lands on the first item of a window that does not start at
        // episode 0, and shifts the window left so earlier episodes load.
        if (position == 0 && id > 0) {
            // Example: id 45 gives startIndex 15, so the new window holds episodes 15 onward and
            // the same episode sits at selection 30.
            int startIndex = (int) (id - PRELOAD_LEFT_SIZE >= 0 ? id
                    - PRELOAD_LEFT_SIZE : 0);
            try {
                List<EpisodeInfo> items = new ArrayList<EpisodeInfo>();
                for (int i = 0; i < mEpisodes.size(); i++) {
                    if (i < startIndex) {
                        continue;
                    }
                    items.add(mEpisodes.get(i));
                }

                mTempEpisodes = items;
                View view1 = mEpisodeList.getChildAt(0);
                View view2 = mEpisodeList.getChildAt(1);
                int[] location1 = new int[2];

                int[] location2 = new int[2];

                view1.getLocationOnScreen(location1);
                view2.getLocationInWindow(location2);

                // Pixel step between neighbouring items, taken from the x positions of the first
                // two children.
                int length = location2[0] - location1[0];
                int selection = (int) (id - startIndex);
                // Scroll distance covers the items up to and including the selected one; for id 45
                // and start 15 that is 31 steps.
                int distance = length * (int) (id - startIndex + 1);
                // 提前进行数据变更，并scroll到指定位置
                mEpsidoeAdaper.setStartId(startIndex);
                mEpsidoeAdaper.setItems(mTempEpisodes);
                // 设置选中
                mEpisodeList.setSelection(selection);
                // 滚动到指定位置
                mEpisodeList.scrollToNoDuration(distance);
            } catch (Exception e) {
                // When mEpisodes is not loaded or the strip has fewer than two children, the
                // exception comes before the adapter is touched, so the window stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent.equals(mEpisodeList)) {
            // Uses the live selection when there is one, and otherwise the strip's recorded
            // selection; a negative value becomes 0.
            if (mEpisodeList.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                mRecordIndex = mEpisodeList.getRecordSelection() >= 0 ? mEpisodeList.getRecordSelection()
                        : 0;
            } else {
                mRecordIndex = mEpisodeList.getSelectedItemPosition() >= 0 ? mEpisodeList.getSelectedItemPosition()
                        : 0;
            }
            mIsFocusEpisodes = true;
            // The item id, not the window position, is handed to the controller.
            mController.playEpisodeAt((int) id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play:
            // Same position capture as in onItemClick, so the strip can be realigned when playback
            // returns.
            if (mEpisodeList.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                mRecordIndex = mEpisodeList.getRecordSelection() >= 0 ? mEpisodeList.getRecordSelection()
                        : 0;
            } else {
                mRecordIndex = mEpisodeList.getSelectedItemPosition() >= 0 ? mEpisodeList.getSelectedItemPosition()
                        : 0;
            }
            mIsFocusEpisodes = false;
            // Plays the controller's default episode, then reports the play through the backend
            // service.
            mController.playDefaultEpisode();
            mController.reportPushPlay(this, mBackendService);
            break;
        case R.id.intro:
            showIntroDetailWindow();
            break;
        case R.id.fav:
            // Reads the button's selected state as the current favourite state and flips it,
            // updating the view before the controller records the change.
            if (v.isSelected()) {
                mVarietyInfo.setFaved(false);
                mController.setFavorite(false);
            } else {
                mVarietyInfo.setFaved(true);
                mController.setFavorite(true);
            }
            break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one; onCreate does not
        // run again, so nothing is reloaded here.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
            mSelectionWindow.dismiss();
        }
    }

    @Override
    protected void onBindBackendService() {
        // History and service are handed over only while the controller exists, so a bind after
        // onDestroy is ignored.
        if (mController != null) {
            mController.loadHistory(mBackendService);
            mController.setService(mBackendService);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back first closes the intro popup; when no popup is showing it falls through to the
            // default handling.
            if (mIntroDetailWindow != null && mIntroDetailWindow.isShowing()) {
                mIntroDetailWindow.dismiss();
                return true;
            }
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 returning RESULT_OK with a Bookmark updates the screen.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Bookmark history = data
                    .getParcelableExtra("intent.extra.VIDEO_HISTORY");
            if (history != null && history instanceof Bookmark) {
                Logger.info(TAG, "onActivityResult, history.episodesIndex: "
                        + history.episodesIndex);
                mController.setHistory(history);
                updateHistoryRelativieView(history);
                // 在播放按钮中显示历史剧集
                if (mPlayBtn != null
                        && !StringUtil.isEmpty(history.episodeTitle)) {
                    mPlayBtn.setText(history.episodeTitle);
                }

                // Example: episodesIndex 100 gives startIndex 70 here and positionOffset 30 below.
                final int startIndex = history.episodesIndex - PRELOAD_LEFT_SIZE >= 0 ? (history.episodesIndex - PRELOAD_LEFT_SIZE)
                        : 0;
                // Nothing to move when the item recorded before playback is already the returned
                // episode.
                if (mEpsidoeAdaper.getItemId(mRecordIndex) == history.episodesIndex) {
                    return;
                }

                // 当List Item Id 与 当前记录位置相差不超过50个时进行setRecordSelecetion
                if (mEpsidoeAdaper.getStartId() <= history.episodesIndex) {
                    if (history.episodesIndex
                            - mEpsidoeAdaper.getItemId(mRecordIndex) <= 50L) {
                        int selection = history.episodesIndex
                                - (int) mEpsidoeAdaper.getItemId(mRecordIndex);
                        mEpisodeList.resetChildSelected();
                        mEpisodeList.scrollByPositionOffset(selection);
                        // The real selection moves only when playback began from the strip and the
                        // strip is not in touch mode; otherwise only the recorded selection
                        // changes.
                        if (mIsFocusEpisodes && !mEpisodeList.isInTouchMode()) {
                            mEpisodeList.setSelection(mRecordIndex + selection);
                        } else {
                            mEpisodeList.setRecordSelection(mRecordIndex
                                    + selection);
                        }
                        return;
                    }
                }

                // Far case: rebuilds the window around the returned episode, the same way
                // onNotifyData does.
                final int positionOffset = history.episodesIndex - startIndex;
                List<EpisodeInfo> items = new ArrayList<EpisodeInfo>();
                for (int i = 0; i < mEpisodes.size(); i++) {
                    if (i < startIndex) {
                        continue;
                    }
                    items.add(mEpisodes.get(i));
                }

                mTempEpisodes = items;
                mEpsidoeAdaper.setStartId(startIndex);
                mEpsidoeAdaper.setItems(mTempEpisodes);
                // The 10 ms delay posts the scroll and selection after the new items have been
                // handed to the strip.
                mEpisodeList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEpisodeList.scrollToPositionOffset(positionOffset);
                        if (mIsFocusEpisodes && !mEpisodeList.isInTouchMode()) {
                            mEpisodeList.setSelection(positionOffset);
                        } else {
                            mEpisodeList.setRecordSelection(positionOffset);
                        }
                    }
                }, 10);
            }
        }
    }

    @Override
    public void onNotifyData(final int what, final Object data) {
        // View work runs on the UI thread, whichever thread the controller calls this from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 2 is a history bookmark and refreshes only the favourite state and the
                // progress.
                if (what == 2) {
                    Bookmark history = (Bookmark) data;
                    updateHistoryRelativieView(history);
                } else if (what == 4) {
                    try {
                        // Code 4 is the full episode list, cast unchecked; a null or empty list
                        // leaves the strip as it was.
                        mEpisodes = (List<EpisodeInfo>) data;

                        if (CollectionUtil.isEmpty((Collection) mEpisodes)) {
                            return;
                        }
                        // position the episode list at the most recently played episode
                        Bookmark history = mController.getHistory();
                        // Without a history bookmark the list is stored, but the strip stays
                        // hidden.
                        if (history != null) {
                            mTempEpisodes = new ArrayList<EpisodeInfo>();
                            final int startIndex = history.episodesIndex
                                    - PRELOAD_LEFT_SIZE >= 0 ? (history.episodesIndex - PRELOAD_LEFT_SIZE)
                                    : 0;

                            final int positionOffset = history.episodesIndex
                                    - startIndex;

                            for (int i = 0; i < mEpisodes.size(); i++) {
                                if (i < startIndex) {
                                    continue;
                                }
                                mTempEpisodes.add(mEpisodes.get(i));
                            }

                            // A strip that already has items is updated in place without
                            // scrolling; only the first fill positions the strip and makes it
                            // visible.
                            if (!mEpsidoeAdaper.isEmpty()) {
                                mEpsidoeAdaper.setStartId(startIndex);
                                mEpsidoeAdaper.updateItems(mTempEpisodes);
                            } else {
                                mEpsidoeAdaper.setStartId(startIndex);
                                mEpsidoeAdaper.setItems(mTempEpisodes);
                                mEpisodeList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEpisodeList
                                                .scrollToPositionOffset(positionOffset);
                                        mEpisodeList
                                                .setRecordSelection(positionOffset);
                                        mHistoryEpisodeTitle
                                                .setVisibility(View.VISIBLE);
                                        mEpisodeList
                                                .setVisibility(View.VISIBLE);
                                    }
                                }, 10);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (what == 1) {
                    // Code 1 is program info, which is null on failure.
                    updateProgramInfoView(data);
                }
            }
        });
    }

    @Override
    public void onArtistItemClick(String type, int positon) {
        Logger.info(TAG, "artist item clicked, artistType: " + type
                + ", position: " + positon);
        // The controller opens the artist program; this screen then closes itself only when it was
        // opened from one.
        mController.openArtistProgram(type, positon, mKillWhenLeave);
        if (mKillWhenLeave) {
            finish();
        }
    }

    private void updateProgramInfoView(Object data) {
        Program programInfo = (Program) data;
        // A null program shows the load failure message instead of the info.
        if (programInfo == null) {
            mVarietyInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
        } else {
            updatePlayButton(programInfo, mController.getHistory());
            mVarietyInfo.setProgramInfo(programInfo);
            mIntroDetailView.setData(programInfo);
            // The poster from the program info is used only when the intent supplied none.
            if (StringUtil.isEmpty(mPosterImageUrl)) {
                mImageFetcher.displayImageSimple(programInfo.getPosterUrl(),
                        mBlurView);
                mImageFetcher.displayImage(programInfo.getPosterUrl(),
                        mPosterImageView,
                        R.drawable.artist_program_loading_bg);
            }
        }
    }

    private void updateHistoryRelativieView(Bookmark history) {
        if (history != null) {
            // isCompleted sets the favourite mark, and progress is shown as last position against
            // duration.
            mVarietyInfo.setFaved(history.isCompleted());
            mVarietyInfo.setProgramProgress(history.lastPosition,
                    history.duration);
        }
    }

    private void updatePlayButton(Program programInfo, Bookmark history) {
        // The episode title replaces the play label only when the bookmark index is below the
        // episode count and the title is non-empty.
        if (history != null && programInfo != null
                && programInfo.episodes != null
                && history.episodesIndex < programInfo.episodes.size()) {
            String subTitle = programInfo.episodes.get(history.episodesIndex).title;
            if (!StringUtil.isEmpty(subTitle)) {
                mPlayBtn.setText(subTitle);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // When created_type is 3 and the controller still has a push pending, back starts
        // MainActivity instead of closing this screen.
        if (mCreatedType == 3
                && mController.isPushPending()) {
            Logger.warn(TAG, "isDirectlyCreatedWithoutMainAcitivity");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResponseError(int errorCode) {

        final int error = errorCode;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Errors 1 and 5 show their own messages; other codes are ignored.
                if (error == 1) {
                    mVarietyInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
                } else if (error == 5) {
                    mVarietyInfo.showErrorMessage(getString(R.string.pi_program_diable));
                }
            }
        });

    }
}
