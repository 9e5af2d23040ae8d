/*
 * Shows the detail panel for one program: poster, title, rating, year, genres, an actor strip,
 * intro text, action buttons, a loading or error area and a progress bar. onFinishInflate binds
 * the child views and puts the panel into its loading state. setProgramInfo then fills every field
 * from a Program through the individual setters. It also hides the spinner, reveals the favourite,
 * intro and play buttons, and moves focus to play. If loading fails instead, showErrorMessage
 * swaps the spinner for a text. A click in the actor strip reaches the registered
 * ArtistClickListener through onItemClick, which passes the type "actors" and the clicked
 * position.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.StringUtil;
import com.alvilin.prevue.widget.ProgramHScrollView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class MovieInfo extends ScaleLayoutParamsRelativeLayout implements OnItemClickListener {
    private static final String TAG = "MovieInfo";

    private BookmarkBtn mFavBtn;

    private TextView mIntroBtn;

    private TextView mPlayBtn;

    private ProgressBar mLoadingBar;

    private TextView mLoadingText;

    private ImageView mPoster;

    private TextView mTitle;

    private TextView mProduceYear;

    private TextView mGenre;

    private TextView mActor;

    private TextView mIntro;

    private TextView mActorUnknow;

    private ProgramHScrollView mActorList;

    /**
     * Created on the first non-empty setActors call and reused afterwards, so the strip keeps one
     * adapter.
     */
    private ActorAdapter mActorAdapter;

    private ArtistClickListener mArtistClickListener;

    private Context mContext;

    private static final String SPACE_SEPARATER = "  ";

    private TextView mRating;

    private VolumeProgressBar mProgramProgress;

    public MovieInfo(Context context) {
        super(context);
        mContext = context;
    }

    public MovieInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public MovieInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 字符串连接
     */
    private String list2String(List<String> target) {
        // Each item is followed by two spaces, and the final trim drops the trailing pair. For
        // example, ["Drama", "War"] gives "Drama  War", and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (String str : target) {
            sb.append(str);
            sb.append(SPACE_SEPARATER);
        }

        return sb.toString().trim();
    }

    @Override
    protected void onFinishInflate() {
        // The actor strip and the progress bar are dereferenced straight away, so the layout must
        // contain both. The panel starts with the spinner showing until setProgramInfo or
        // showErrorMessage changes it.
        super.onFinishInflate();

        mPoster = (ImageView) findViewById(R.id.program_image);
        mTitle = (TextView) findViewById(R.id.program_title);
        mProduceYear = (TextView) findViewById(R.id.program_produce_year);
        mGenre = (TextView) findViewById(R.id.program_genre);
        mActor = (TextView) findViewById(R.id.program_actors_title);
        mActorUnknow = (TextView) findViewById(R.id.program_actors_unknow);
        mActorList = (ProgramHScrollView) findViewById(R.id.program_actor);
        mActorList.setOnItemClickListener(this);
        mIntro = (TextView) findViewById(R.id.program_intro);
        mLoadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        mLoadingText = (TextView) findViewById(R.id.loadding_text);
        mFavBtn = (BookmarkBtn) findViewById(R.id.fav);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mRating = (TextView) findViewById(R.id.program_rating);
        mProgramProgress = (VolumeProgressBar) findViewById(R.id.program_progress);
        mProgramProgress.setOrientation(true);
        showLoadingIcon(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are dropped while no listener is set, and only clicks coming from the actor strip
        // are forwarded.
        if (mArtistClickListener == null) {
            Log.i(TAG, "mArtistClickListener is null, return!");
            return;
        }
        if (parent.equals(mActorList)) {
            Log.i(TAG, "actor item clicked!");
            mArtistClickListener.onArtistItemClick("actors", position);
        }
    }

    public void setActors(List<String> actors) {
        // The actors heading is always made visible. A non-empty list replaces the adapter's
        // items. A null or empty list instead reveals the unknown-actors label, and a later
        // non-empty call does not hide that label again.
        if (mActor.getVisibility() == View.INVISIBLE) {
            mActor.setVisibility(View.VISIBLE);
        }
        if (mActorList != null && !CollectionUtil.isEmpty(actors)) {
            if (mActorAdapter == null) {
                mActorAdapter = new ActorAdapter();
                mActorList.setAdapter(mActorAdapter);
            }
            mActorAdapter.setItems(actors);
            mActor.setVisibility(View.VISIBLE);
        } else {
            mActorUnknow.setVisibility(View.VISIBLE);
        }
    }

    public void setFaved(boolean isFaved) {
        if (mFavBtn != null) {
            mFavBtn.setFaved(isFaved);
        }
    }

    public void setGenre(List<String> value) {
        if (mGenre == null) {
            return;
        }

        // The genre text is the resource prefix plus the joined list. A null or empty list leaves
        // any earlier text unchanged.
        if (!CollectionUtil.isEmpty(value)) {
            String desc = getContext().getResources().getString(R.string.pi_type) + list2String(value);
            mGenre.setText(desc);
        }
    }

    public void setIntro(String intro) {
        if (mIntro == null) {
            return;
        }

        // An empty or null intro keeps the previous text.
        if (!StringUtil.isEmpty(intro)) {
            mIntro.setText(intro);
        }
    }

    public void setOnArtistItemClickListener(ArtistClickListener listener) {
        mArtistClickListener = listener;
    }

    public void setProduceYear(String year) {
        if (mProduceYear == null) {
            return;
        }

        // The year is wrapped in parentheses, so "1999" shows as "(1999)". An empty year changes
        // nothing.
        if (!StringUtil.isEmpty(year)) {
            mProduceYear.setText(String.format("(%s)", year));
        }
    }

    public void setProgramInfo(Program info) {
        // info must be non-null. The setters run first and the buttons are shown afterwards, so
        // play receives focus only once the content is filled. The poster then stops taking focus.
        setTitle(info.title);
        setRating(info.rating);
        setProduceYear(info.produceYear);
        setGenre(info.genres);
        setActors(info.actors);
        setIntro(info.intro);

        showLoadingIcon(false);
        mFavBtn.setVisibility(View.VISIBLE);
        mIntroBtn.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.VISIBLE);
        mPlayBtn.requestFocus();
        mPoster.setFocusable(false);
    }

    public void setProgramProgress(long value, long total) {
        if(mProgramProgress != null) {
            // The bar shows only when 0 < value <= total. The multiplication comes before the
            // division in long arithmetic, so 30 of 120 gives 3000 / 120 = 25 rather than 0. Any
            // other input resets the bar to 0 and hides it.
            if(value > 0 && total > 0 && value <= total) {
                int per = (int) (value * 100 / total);
                mProgramProgress.setProgress(per);
                mProgramProgress.setVisibility(View.VISIBLE);
            } else {
                mProgramProgress.setProgress(0);
                mProgramProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setRating(float rating) {
        if(mRating != null && mContext != null) {
            // The typeface is loaded from assets again on every call, even when the rating ends up
            // hidden.
            Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/Helvetica Neue CE 35 Thin.ttf");
            mRating.setTypeface(face);
            // Ratings below 0.01, including 0 and negatives, hide the view. Others show one
            // decimal, so 7.46 becomes "7.5".
            if(rating < 0.01f) {
                mRating.setVisibility(View.INVISIBLE);
            } else {
                mRating.setText(String.format("%1.1f", rating));
                mRating.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        if (mTitle == null) {
            return;
        }

        if (!StringUtil.isEmpty(title)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    public void showErrorMessage(String message) {
        if (mLoadingBar == null || mLoadingText == null) {
            return;
        }

        // A null message is ignored and leaves the spinner as it was. Otherwise the spinner is
        // hidden and the message is shown in its place.
        if (message != null) {
            mLoadingBar.setVisibility(View.INVISIBLE);
            mLoadingText.setText(message);
            mLoadingText.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingIcon(boolean visible) {
        if (mLoadingBar != null) {
            if (visible) {
                mLoadingBar.setVisibility(View.VISIBLE);
            } else {
                mLoadingBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds its own copy of the actor names for the horizontal strip, one text row per name.
     */
    private class ActorAdapter extends BaseAdapter {
        private List<String> items;

        public ActorAdapter() {
            items = new ArrayList<String>();
        }

        public final void setItems(List<String> newItems) {
            // The list is cleared and refilled rather than replaced, so the adapter keeps its own
            // list. notifyDataSetChanged makes the strip redraw.
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int arg0) {
            // Out-of-range positions return null instead of throwing.
            return ((arg0 < 0) || (arg0 >= items.size())) ? null : items.get(arg0);
        }

        @Override
        public final long getItemId(int arg0) {
            // The id is simply the position.
            return arg0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its text is changed. A new row is inflated without
            // a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.program_info_artist_item, null);
            }
            ((TextView) convertView.findViewById(R.id.artist)).setText(items.get(position));
            return convertView;
        }
    }

    /**
     * 演员选择监听器
     */
    public interface ArtistClickListener {
        /**
         * type is "actors" for clicks from the actor strip, and position is the clicked index in
         * that strip.
         */
        public void onArtistItemClick(String type, int position);
    }
}
