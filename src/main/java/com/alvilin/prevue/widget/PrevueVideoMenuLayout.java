/*
 * Holds the video options menu: an aspect ratio picker, an optional decoder picker and a source
 * link, each reporting user changes to an OptionMenuListener. setData configures all three from a
 * map and relies on the views found in onFinishInflate. Key events are offered to the
 * OnKeyListener from setOnKeyListener before normal dispatch, and each touch and each source link
 * click also call that listener with a null event and KEYCODE_UNKNOWN. onDestory forwards to both
 * ArrowViews.
 */
package com.alvilin.prevue.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.Launcher;
import com.alvilin.common.widget.ArrowView;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PrevueVideoMenuLayout extends LinearLayout {
    public static final String TAG = "PrevueVideoMenuLayout";
    private OnKeyListener mOnKeyListener;
    /**
     * SCREEN_MODES and SCREEN_NOTICE are parallel lists: the mode at an index is reported together
     * with the label at the same index.
     */
    private static final ArrayList<Integer> SCREEN_MODES = new ArrayList<Integer>();
    private static final ArrayList<String>  SCREEN_NOTICE = new ArrayList<String>();;
    
    static {
        SCREEN_MODES.add(0);
        SCREEN_MODES.add(1);
        SCREEN_MODES.add(2);
        SCREEN_MODES.add(3);
        SCREEN_MODES.add(4);
    }
    
    static {
        // Labels are resolved through Launcher.appContext when the class is first loaded, so that
        // context must be set by then, and the list keeps those strings afterwards.
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.full));
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.auto));
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.original));
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.s43));
        SCREEN_NOTICE.add(Launcher.appContext.getString(R.string.s169));
    }

    private OptionMenuListener mListener;
    
    public boolean mIsBookmark;
    
    private ArrowView mRatioView;
    private TextView mSourceView;
    private ArrowView mDecoderView;
    private LinearLayout mDecoderLayout;
    private TextView mDecoderText;
    private List<String> mDecoderNameList;

    public PrevueVideoMenuLayout(Context context) {
        super(context);
    }

    public PrevueVideoMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void dismissMenuDelay() {
        // The key listener receives this as KEYCODE_UNKNOWN with no KeyEvent.
        onKey(null);
    }
    
    /**
     * Maps a mode value to its list index, falling back to 0 when none matches. With modes 0 to 4
     * in order the index equals the value: 3 gives 3, 7 gives 0.
     */
    private int getRatioIndex(int str) {
        for (int ii = 0; ii < SCREEN_MODES.size(); ii++) {
            if (str == SCREEN_MODES.get(ii)) {
                return ii;
            }
        }
        return 0;
    }

    private void initDecoderView(int decodeTag, boolean isShowDecoder) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE, so the decoder row is hidden
        // without taking space.
        int visibility = (isShowDecoder ? 0 : 8);
        mDecoderLayout.setVisibility(visibility);
        mDecoderText.setVisibility(visibility);
        if (isShowDecoder) {
            // Only tags 0 and 1 are kept; any other value is replaced by the decoder chosen by
            // LauncherSettings for this context.
            if (decodeTag != 1
                    && decodeTag != 0) {
                decodeTag = LauncherSettings.getSimBasedVideoDecoder(getContext());
            }
            int position = 0;
            // Without soft decode support only the second configured decoder name is offered, at
            // position 0; otherwise all names are offered and tag 1 selects position 1.
            if (!AbsMediaPlayer.isSupportSoftDecode()) {
                mDecoderNameList = new ArrayList<String>();
                mDecoderNameList.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.SettingDecoderNames)[1]));
            } else {
                mDecoderNameList = Arrays.asList(getContext().getResources().getStringArray(R.array.SettingDecoderNames));
                position = decodeTag == 1 ? 1 : 0;
            }
            mDecoderView.setData(mDecoderNameList, position);
            mDecoderView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener() {
               
                @Override
                public void onItemSelected(ArrowView arrowView, int newPosition) {
                 // With a single entry there is nothing to switch to, so no change is reported.
                 if (arrowView.getCount() == 1) {
                     return;
                 }
                 if (null != mListener) {
                     mListener.onDecoderChange(newPosition);
                 }
                }
            });
        }
    }

    private void initRatioView(int scale) {
        mRatioView.setData(SCREEN_NOTICE, getRatioIndex(scale));

        mRatioView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedListener() {
           
            @Override
            public void onItemSelected(ArrowView arrowView, int newPosition) {
                if (null != mListener) {
                    // Reports both the mode value and its label taken from the same index.
                    mListener.onRatioChange(SCREEN_MODES.get(newPosition), SCREEN_NOTICE.get(newPosition));
                }
            }
        });
    }
    
    private void initSourceView() {
        mSourceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenuDelay();
                if (null != mListener) {
                    mListener.onClickSourceUrl();
                }
            }
        });
    }

    private boolean onKey(KeyEvent event) {
        return null == mOnKeyListener ? false : mOnKeyListener.onKey(this, KeyEvent.KEYCODE_UNKNOWN, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key listener sees each event first; if it returns true the event is consumed and the
        // focused picker never receives it.
        return onKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch notifies the key listener with a null event but is still dispatched to the
        // children.
        onKey(null);
        return super.dispatchTouchEvent(ev);
    }

    public void onDestory() {
        if (null != mDecoderView) {
            mDecoderView.onDestory();
        }
        if (null != mRatioView) {
            mRatioView.onDestory();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRatioView = (ArrowView) findViewById(R.id.ratio);
        mDecoderView = (ArrowView) findViewById(R.id.decoder);
        mDecoderLayout = (LinearLayout) findViewById(R.id.decoder_layout);
        mDecoderText = (TextView) findViewById(R.id.decoder_text);
        mSourceView = (TextView) findViewById(R.id.source_link);
    }

    public void setData(Map<String, Object> data) {
        try {
            // Expects an Integer "ratio", an Integer "decoder" and a Boolean "showDecoder"; a
            // missing or mistyped entry throws during the cast or unboxing, which is printed and
            // skips the remaining steps.
            initRatioView((Integer) data.get("ratio"));
            initDecoderView((Integer) data.get("decoder"), (Boolean) data
                    .get("showDecoder"));
            // Adds a new click listener each call, replacing the previous one.
            initSourceView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
    }

    public void setOptionMenuDataChangeListener(OptionMenuListener optionMenuListener) {
        mListener = optionMenuListener;
    }
    
    public interface OptionMenuListener {
        public void onRatioChange(int scale, String cn);
        public void onClickSourceUrl();
        public void onDecoderChange(int decoderIndex);
    }

}
