/*
 * Builds the player's option menu from a VideoPlaybackState: screen ratio, decoder, favourite
 * toggle, provider list, episode picker and a source-link button. Child views are bound in
 * onFinishInflate, so setData must come after inflation. Each init step fills an ArrowView or
 * changes visibility, then installs a listener that forwards the chosen index to the
 * OptionMenuDataChangeListener. Clicks, touches and key events first go to the key listener kept
 * by setOnKeyListener, with key code 0 and often a null event, so the owner can react before the
 * menu handles them. onDestory releases the four ArrowViews.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.entity.livevideo.VideoPlaybackState;
import com.alvilin.common.widget.ArrowView;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveVideoMenuLayout extends LinearLayout {
    public static final String TAG = "OptionMenuLayout";
    /**
     * SCREEN_MODES and SCREEN_NOTICE are parallel lists: entry i of one pairs with entry i of the
     * other, so a new mode needs its label added at the same position.
     */
    private static final ArrayList<Integer> SCREEN_MODES = new ArrayList<Integer>();
    private static final ArrayList<String> SCREEN_NOTICE = new ArrayList<String>();
    /**
     * Index 0 is the favourited icon and index 1 the not-favourited icon; the choice is made from
     * mIsBookmark.
     */
    private int[] mImageRes = new int[]{R.drawable.icon_faved, R.drawable.icon_unfav};

    private OptionMenuDataChangeListener mListener;

    private ArrowView mRatioView;
    private ArrowView mProviderView;
    private TextView mDescriptionView; 
    private ImageView mFavView;
    private ArrowView mDecoderView;
    private List<String> mDecoderNameList;
    private LinearLayout mDecoderLayout;
    private TextView mDecoderText;
    private OnKeyListener mOnKeyListener;
    
    private LinearLayout mSelectEpisodeLayout;
    private TextView mSelectEpisodeTextView;
    private ArrowView mSelectEpisodeView;
    
    private TextView mSourceView; 
    /**
     * Current favourite state, set by initFavButton and flipped on each click of the favourite
     * icon.
     */
    public boolean mIsBookmark;
    
    public interface OptionMenuDataChangeListener{
        public void onRatioChange(int screenMode, String screenNotice);
        public void onProviderChange(int index);
        public void onFavChange(boolean isFav);
        public void onClickSourceUrl();
        public void onDecoderChange(int decoder);
        public void onEpisodeChange(int episode);
    }
    
    static{
        SCREEN_MODES.add(0);
        SCREEN_MODES.add(1);
        SCREEN_MODES.add(2);
        SCREEN_MODES.add(3);
        SCREEN_MODES.add(4);
        
        // The labels are read from Launcher.appContext when the class loads, so that context must
        // already be set before this class is first used.
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.full));
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.auto));
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.original));
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.s43));
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.s169));
    }

    public LiveVideoMenuLayout(Context context) {
        super(context);
        initEnv(context);
    }

    public LiveVideoMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEnv(context);
    }

    private void initEnv(Context context) {
    }

    @Override
    protected void onFinishInflate() {
        // The fields are null until this runs, so setData and isProviderSwitchByUser must not be
        // called earlier.
        super.onFinishInflate();
        mRatioView = (ArrowView) findViewById(R.id.ratio);
        mProviderView = (ArrowView) findViewById(R.id.source);
        mDescriptionView = (TextView) findViewById(R.id.descriptionText);
        mFavView = (ImageView) findViewById(R.id.fav);
        mDecoderView = (ArrowView) findViewById(R.id.decoder);
        mDecoderLayout = (LinearLayout) findViewById(R.id.decoder_layout);
        mDecoderText = (TextView) findViewById(R.id.decoder_text);
        mSelectEpisodeTextView = (TextView) findViewById(R.id.select_episodes_description);
        mSelectEpisodeLayout = (LinearLayout) findViewById(R.id.episodes_layout);
        mSelectEpisodeView = (ArrowView) findViewById(R.id.episodes);
        mSourceView = (TextView)findViewById(R.id.source_link);
    }
    
    /**
     * The decoder step is only skipped when hard decoding is unsupported; the other steps always
     * run, so every part of the menu is refreshed from the one state object.
     */
    public void setData(VideoPlaybackState status) {
        initRatioView(status.ratio);
        initDecoderView(status.decoder, status.supportHardDecoder);
        initFavButton(status.isFavorite, status.isMovie, status.isShowFav);
        initProviderView(status.sources, status.sourceIndex);
        initSelectEpisode(status.providerNames, status.episodeIndex, status.isMovie, status.episodeLoadState);
        initSourceView();
    }
    

    private void initRatioView(int screenMode) {
        // A screen mode not in SCREEN_MODES shows the first label, because getRatioIndex returns 0
        // when nothing matches.
        mRatioView.setData(SCREEN_NOTICE, getRatioIndex(screenMode));
        mRatioView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(ArrowView arrowView, int index) {
                if (mListener != null)
                    mListener.onRatioChange(SCREEN_MODES.get(index), SCREEN_NOTICE.get(index));
            }
            
        });
    }

    private void initProviderView(List<Sources> sources, int mSelectedPosition) {
        // A null list or an index outside 0..size-1 leaves the view with its earlier data and
        // listener, and only a log line is written.
        if (sources != null && mSelectedPosition < sources.size() && mSelectedPosition >= 0) {
            List<String> providerStringList = new ArrayList<String>();;
            for (Sources source : sources) {
                // Each entry reads as the site name plus a definition label, formatted by
                // providerWithDefinition.
                providerStringList.add(providerWithDefinition(source));
            }
            mProviderView.setNotifyPolicy(1);
            mProviderView.setData(providerStringList, mSelectedPosition);
            mProviderView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(ArrowView arrowView, int index) {
                    if (mListener != null)
                        mListener.onProviderChange(index);
                }
            });
        } else {
            Log.v(TAG, "illegal argument in init video source");
        }
    }

    /**
     * Linear search for the list position of a screen mode. SCREEN_MODES holds 0 to 4 in order, so
     * modes 0 to 4 map to the same index; any other value maps to 0.
     */
    private int getRatioIndex(int screenMode) {
        int count = SCREEN_MODES.size();
        for (int i = 0; i < count; i++) {
            if (screenMode == SCREEN_MODES.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * setData passes isFavorite, isMovie and isShowFav here, so the isLive parameter receives the
     * movie flag and picks the add_fav text when true and add_zhuiju otherwise.
     */
    private void initFavButton(boolean isBookmark, boolean isLive, boolean enable) {
        if (!enable) {
            hideFavLayout();
        } else {
            mFavView.setVisibility(View.VISIBLE);
            mDescriptionView.setVisibility(View.VISIBLE);
            findViewById(R.id.fav_layout).setVisibility(View.VISIBLE);
            if (isLive) {
                mDescriptionView.setText(getContext().getString(R.string.add_fav));
            } else {
                mDescriptionView.setText(getContext().getString(R.string.add_zhuiju));
            }
            mIsBookmark = isBookmark;
            mFavView.setImageResource(isBookmark ? mImageRes[0] : mImageRes[1]);
            mFavView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The key listener is called with a null event before toggling, so the owner
                    // can react to the click first.
                    onKey(null);
                    addOrDelBookmark();
                }
            });
        }
    }
    
    private void initDecoderView(int decoder, boolean enable) {
        int position = decoder;
        mDecoderLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        mDecoderText.setVisibility(enable ? View.VISIBLE : View.GONE);
        // When the decoder row is hidden, the picker keeps its earlier data and listener.
        if (enable) {
            // values other than 0 and 1 fall back to the configured decoder
            int index = position != 1 && position != 0 ?
                    LauncherSettings.getSimBasedVideoDecoder(getContext()) :
                    position;
            // Without soft decoding the list holds only the second decoder name (array element 1),
            // shown at position 0. Otherwise the full array is used and position is 1 only when
            // the resolved index is 1; e.g. decoder 1 gives 1, decoder 0 gives 0.
            if (!AbsMediaPlayer.isSupportSoftDecode()) {
                mDecoderNameList = new ArrayList<String>();
                mDecoderNameList.addAll(Arrays.asList(getContext().getResources()
                        .getStringArray(R.array.SettingDecoderNames)[1]));
                position = 0;
            } else {
                mDecoderNameList = Arrays.asList(getContext().getResources().getStringArray(R.array.SettingDecoderNames));
                position = index == 1 ? 1 : 0;
            }
            mDecoderView.setData(mDecoderNameList, position);

            mDecoderView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrowView arrowView, int index) {
                    // With a single entry there is nothing to switch to, so no change is reported.
                    if (arrowView.getCount() != 1 && mListener != null) {
                        mListener.onDecoderChange(index);
                    }
                }
            });
        }
    }
    
    /**
     * Toggles the state, swaps the icon to match and reports the new value.
     */
    private void addOrDelBookmark() {
        mIsBookmark = !mIsBookmark;
        mFavView.setImageResource(mIsBookmark ? mImageRes[0] : mImageRes[1]);
        if (mListener != null) {
            mListener.onFavChange(mIsBookmark);
        }
    }

    private void hideFavLayout() {
        mFavView.setVisibility(View.GONE);
        mDescriptionView.setVisibility(View.GONE);
        View favlayout = findViewById(R.id.fav_layout);
        favlayout.setVisibility(View.GONE);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // super is not called, so the listener is not registered on the View itself; it is only
        // reached through onKey in this class.
        mOnKeyListener = l;
    }
    
    /**
     * Passes key code 0 and the given event, which is null for clicks and touches, so the listener
     * must accept a null event. It returns false when no listener is set.
     */
    private boolean onKey(KeyEvent event) {
        boolean handled = false;
        if (mOnKeyListener != null)
            handled = mOnKeyListener.onKey(this, 0, event);

        return handled;
    }
    
    private void dismissMenuDelay() {
        onKey(null);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key listener sees each key event first; if it consumes it, the child views never
        // receive it.
        if (onKey(event)) {
            return true;
        } else if (super.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event, not only the first press, calls the key listener with a null event
        // before normal dispatch.
        dismissMenuDelay();
        return super.dispatchTouchEvent(ev);
    }
    
    public void setOptionMenuDataChangeListener(OptionMenuDataChangeListener l) {
        mListener = l;
    }
    
    /**
     * The definition label is chosen in order: a value of 5 or more gives 4K, then Program's
     * blue-ray, super and high checks, and standard as the fallback.
     */
    private String providerWithDefinition(Sources source) {
        Resources res = getContext().getResources();
        return res.getString(R.string.provider_definition,
            new Object[] {
                PlayerUtils.getSiteName(getContext(), source),
                getContext()
                        .getResources()
                        .getString(
                            source.alvilin_definition >= 5 ? R.string.definition_4k : Program.isBlueRayDefinition(source.alvilin_definition) ? R.string.definition_blue_ray
                                : Program.isSuperDefinition(source.alvilin_definition) ? R.string.definition_super
                                    : Program.isHighDefinition(source.alvilin_definition) ? R.string.definition_high
                                        : R.string.definition_standard)

        });
    }
    
    private void initSelectEpisode(List<String> titles, int selection, boolean enable, int state) {
        // The flag passed in is status.isMovie: the episode picker is shown only for programs that
        // are not movies.
        if (!enable) {
            showSelectEpisode(true);
            mSelectEpisodeView.setNotifyPolicy(1);
            List<String> temp = new ArrayList<String>();
            // State 0 and 1 replace the titles with a single loading or failed placeholder at
            // selection 0. State 2 keeps the given titles and selection. Any other state shows an
            // empty list.
            switch(state) {
                case 0:
                    temp.add(getResources().getString(R.string.menu_loading_episode));
                    selection = 0;
                    titles = temp;
                    break;
                case 1:
                    temp.add(getResources().getString(R.string.menu_loading_episode_failed));
                    selection = 0;
                    titles = temp;
                    break;
                case 2:
                    break;
                default:
                    selection = 0;
                    titles = temp;
                    break;
            }
            mSelectEpisodeView.setData(titles, selection);
            mSelectEpisodeView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener() {
                
                @Override
                public void onItemSelected(ArrowView arrowView, int index) {
                    // The index is reported even when the list holds only a placeholder entry.
                    if (mListener != null) {
                        mListener.onEpisodeChange(index);
                    }
                }
            });
        } else {
            showSelectEpisode(false);
        }
    }
    
    private void showSelectEpisode(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        mSelectEpisodeTextView.setVisibility(visibility);
        mSelectEpisodeLayout.setVisibility(visibility);
    }
    
    private void initSourceView() {
        mSourceView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // As with the favourite icon, the key listener runs before the source-link
                // callback.
                onKey(null);
                if (mListener != null) {
                    mListener.onClickSourceUrl();
                }
                
            }
        });
    }
    
    public void onDestory() {
        // Each view is null-checked so this is harmless if called before inflation.
        if(mDecoderView != null) {
            mDecoderView.onDestory();
        }
        if (mSelectEpisodeView != null) {
            mSelectEpisodeView.onDestory();;;
        }
        if(mProviderView != null) {
            mProviderView.onDestory();
        }
        if(mRatioView != null) {
            mRatioView.onDestory();
        }
    }
    
    public boolean isProviderSwitchByUser() {
        // Delegates to the provider ArrowView, so it needs onFinishInflate to have run.
        return mProviderView.isContentSwitch();
    }
    
}
