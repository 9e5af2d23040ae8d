/*
 * Shows the detail panel for one program: poster, title, episode info, genre, actor strip, intro,
 * buttons and a watch-progress bar. onFinishInflate binds the child views by id, listens for
 * actor-strip clicks and starts in the loading state. setProgramInfo then runs the field setters,
 * hides the loading bar, shows the buttons and moves focus to play. Most setters skip a missing
 * view or empty input and leave the earlier text in place. Actor clicks go to the
 * ArtistClickListener, and ActorAdapter keeps its own copy of the names for the strip.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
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

public class VarietyInfo extends ScaleLayoutParamsRelativeLayout implements OnItemClickListener {
    private final static String TAG = "VarietyInfo";

    private Context mContext;
    private ImageView mPoster;
    private TextView mTitle;
    private TextView mInfoText;
    private ProgramHScrollView mActorList;
    private TextView mGenre;
    private TextView mActor;
    private TextView mActorUnknow;
    private TextView mIntro;
    private TextView mLoadingText;
    private ProgressBar mLoadingBar;
    private ActorAdapter mActorAdapter;
    private ArtistClickListener mArtistClickListener;
    private BookmarkBtn mFavBtn;
    private TextView mIntroBtn;
    private TextView mPlayBtn;
    private VolumeProgressBar mProgramProgress;

    /**
     * Two spaces go between joined list items; list2String trims the trailing pair.
     */
    private static final String SPACE_SEPARATER = "  ";

    public interface ArtistClickListener {
        public void onArtistItemClick(String type, int position);

    }

    public VarietyInfo(Context context) {
        super(context);
        mContext = context;
    }

    public VarietyInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public VarietyInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Joins items with two spaces and trims the ends, so ["A", "B"] gives "A  B" and an empty list
     * gives "".
     */
    private String list2String(List<String> l) {
        StringBuilder sb = new StringBuilder();

        for (String s : l) {
            sb.append(s);
            sb.append(SPACE_SEPARATER);
        }

        return sb.toString().trim();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPoster = (ImageView)findViewById(R.id.program_image);
        mTitle = (TextView)findViewById(R.id.program_title);
        mInfoText = (TextView)findViewById(R.id.program_info_text);

        mGenre = (TextView)findViewById(R.id.program_genre);
        mActor = (TextView)findViewById(R.id.program_actors_title);
        mActorUnknow = (TextView)findViewById(R.id.program_actors_unknow);
        mActorList = (ProgramHScrollView)findViewById(R.id.program_actor);
        mActorList.setOnItemClickListener(this);

        mIntro = (TextView)findViewById(R.id.program_intro);

        mLoadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        mLoadingText = (TextView) findViewById(R.id.loadding_text);

        mFavBtn = (BookmarkBtn) findViewById(R.id.fav);

        mIntroBtn = (TextView)findViewById(R.id.intro);

        mPlayBtn = (TextView)findViewById(R.id.play);
        mProgramProgress = (VolumeProgressBar)findViewById(R.id.program_progress);
        mProgramProgress.setOrientation(true);

        // The panel starts in the loading state until setProgramInfo or showErrorMessage replaces
        // it.
        showLoadingIcon(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mArtistClickListener == null) {
            Log.i(TAG, "mArtistClickListener is null, return!");
            return;
        }
        // Only clicks from the actor strip are forwarded, always with the type "presenter" and the
        // clicked position.
        if (parent.equals(mActorList)) {
            Log.i(TAG, "actor item clicked!");
            mArtistClickListener.onArtistItemClick("presenter", position);
        }
    }

    public void setActors(List<String> a) {
        if (mActor.getVisibility() == View.INVISIBLE) {
            mActor.setVisibility(View.VISIBLE);
        }
        // The adapter is created and attached on the first non-empty list; later calls reuse it
        // and replace its items. A null or empty list shows the unknown-actors label instead.
        if (mActorList != null && !CollectionUtil.isEmpty(a)) {
            if (mActorAdapter == null) {
                mActorAdapter = new ActorAdapter();
                mActorList.setAdapter(mActorAdapter);
            }
            mActorAdapter.setItems(a);
            mActor.setVisibility(View.VISIBLE);
        } else {
            mActorUnknow.setVisibility(View.VISIBLE);
        }
    }

    public void setOnArtistItemClickListener(ArtistClickListener l) {
        this.mArtistClickListener = l;
    }

    public void setFaved (boolean fav) {
        if (mFavBtn != null) {
            // Both label resources are set before the state, so the button can show the right text
            // for either state.
            mFavBtn.setText(R.string.add_zhuiju, R.string.added_zhuiju);
            mFavBtn.setFaved(fav);
        }
    }

    public void setGenre (List<String> s) {
        if (mGenre != null && !CollectionUtil.isEmpty(s)) {
            // The genre line is the localized type label followed by the joined genres.
            String genre = getContext().getResources().getString(R.string.pi_type) + list2String(s);
            mGenre.setText(genre);
        }
    }

    public void setInfoText(String s) {
        if (mInfoText != null && !StringUtil.isEmpty(s)) {
            // Episode info is wrapped in parentheses, e.g. "Ep 3" becomes "(Ep 3)".
            mInfoText.setText(String.format("(%s)", s));
        }
    }

    public void setIntro (String s) {
        if (mIntro != null && !StringUtil.isEmpty(s)) {
            mIntro.setText(s);
        }
    }

    public void setProgramInfo(Program program) {
        // program must be non-null, and the buttons are used without null checks, so this must run
        // after inflation.
        setTitle(program.title);
        setInfoText(program.episodeInfo);
        setGenre(program.genres);
        setActors(program.actors);
        setIntro(program.intro);
        showLoadingIcon(false);

        mFavBtn.setVisibility(View.VISIBLE);
        mIntroBtn.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.VISIBLE);
        // Focus lands on play once the details are shown, and the poster is made unfocusable so
        // the D-pad stays on the buttons.
        mPlayBtn.requestFocus();
        mPoster.setFocusable(false);
    }

    public void setProgramProgress(long pos, long duration) {
        if (null != mProgramProgress) {
            // Shown only when 0 < pos <= duration; otherwise the bar is reset and made INVISIBLE,
            // which keeps its layout space.
            if (pos > 0 && duration > 0 && pos <= duration) {
                // The multiply is done in long so large millisecond values do not overflow, e.g.
                // pos 30 and duration 120 give 3000 / 120 = 25 percent.
                int percent = (int) ((pos * 100) / duration);
                mProgramProgress.setProgress(percent);
                mProgramProgress.setVisibility(View.VISIBLE);
            } else {
                mProgramProgress.setProgress(0);
                mProgramProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置节目名称
     * @param title 节目名称
     */
    public void setTitle(String title) {
        if (mTitle != null && !StringUtil.isEmpty(title)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    public void showErrorMessage(String message) {
        // A null message or a missing view leaves the loading state unchanged.
        if (!(mLoadingBar == null || mLoadingText == null || message == null)) {
            mLoadingBar.setVisibility(View.INVISIBLE);
            mLoadingText.setText(message);
            mLoadingText.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingIcon(boolean isShow) {
        if (mLoadingBar != null) {
            if (isShow) {
                mLoadingBar.setVisibility(View.VISIBLE);
            } else {
                mLoadingBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class ActorAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own list and copies into it, so later changes to the caller's list
         * do not reach the strip until setItems runs again.
         */
        private List<String> items = new ArrayList<String> ();

        public ActorAdapter() {
            super();
        }

        public final void setItems(List<String> l) {
            items.clear();
            items.addAll(l);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return position >= 0 && position < items.size() ? items.get(position) :null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A row is inflated only when none is recycled; the recycled row's text is
                // overwritten for the new position.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.program_info_artist_item, null);
            }
            TextView v = (TextView)convertView.findViewById(R.id.artist);
            v.setText(items.get(position));
            return convertView;
        }
    }
}
