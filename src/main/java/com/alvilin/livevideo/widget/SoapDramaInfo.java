/*
 * Shows the detail panel for a serialized program. Child views are looked up in onFinishInflate,
 * and the panel starts in a loading state. setProgramInfo copies a Program's title, episode info,
 * genres, actors and intro into those views, hides the spinner, reveals the action buttons and
 * gives focus to the play button. Taps on actor names go through onItemClick to an
 * ArtistClickListener. setProgramInfo and setActors use the views found during inflation, so they
 * must run after onFinishInflate.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class SoapDramaInfo extends ScaleLayoutParamsRelativeLayout implements
        AdapterView.OnItemClickListener {
    private static final String TAG = "SoapDramaInfo";

    /**
     * Appended after every item by list2String; the final trim removes the trailing copy.
     */
    private static final String SPACE_SEPARATER = "  ";
    
    private ImageView mPoster;
    
    private TextView mTitle;
    
    private TextView mInfoText;
    
    private TextView mGenre;
    
    private TextView mActor;
    
    private TextView mActorUnknow;
    
    private ProgramHScrollView mActorList;
    
    private ArtistAdapter mActorAdapter;
    
    private TextView mIntro;
    
    private ProgressBar mLoadingBar;
    
    private TextView mLoadingText;
    
    private BookmarkBtn mFavBtn;
    
    private TextView mSelBtn;
    
    private TextView mIntroBtn;
    
    private TextView mPlayBtn;
    
    private VolumeProgressBar mProgramProgress;
    
    private Context mContext;
    
    private ArtistClickListener mArtistClickListener;

    public SoapDramaInfo(Context context) {
        super(context);
        mContext = context;

    }

    public SoapDramaInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SoapDramaInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Joins items with two spaces, so ["Drama", "Romance"] gives "Drama  Romance" and an empty
     * list gives "". trim also strips whitespace at the outer ends of the first and last items.
     * Callers check for an empty list first.
     */
    private String list2String(List<String> data) {
        StringBuilder sb = new StringBuilder();
        for (String item : data) {
            sb.append(item);
            sb.append(SPACE_SEPARATER);
        }
        return sb.toString().trim();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPoster = (ImageView) findViewById(R.id.program_image);
        mTitle = (TextView) findViewById(R.id.program_title);
        mInfoText = (TextView) findViewById(R.id.program_info_text);
        
        mGenre = (TextView) findViewById(R.id.program_genre);

        mActor = (TextView) findViewById(R.id.program_actors_title);
        mActorUnknow = (TextView) findViewById(R.id.program_actors_unknow);
        mActorList = (ProgramHScrollView) findViewById(R.id.program_actor);
        // Actor taps come back to onItemClick, which checks that they came from this list.
        mActorList.setOnItemClickListener(this);

        mIntro = (TextView) findViewById(R.id.program_intro);

        mLoadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        mLoadingText = (TextView) findViewById(R.id.loadding_text);
        
        mFavBtn = (BookmarkBtn) findViewById(R.id.fav);
        mSelBtn = (TextView) findViewById(R.id.episode_selection);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mPlayBtn = (TextView) findViewById(R.id.play);
        
        mProgramProgress = (VolumeProgressBar) findViewById(R.id.program_progress);
        mProgramProgress.setOrientation(true);

        // The panel opens in the loading state; setProgramInfo hides the spinner once data
        // arrives.
        showLoadingIcon(true);
    }

    /**
     * Reports the tapped actor's position with the fixed type "actors". Taps are dropped with a
     * log line while no listener is registered, and clicks from any other adapter view are
     * ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mArtistClickListener == null) {
            Log.i(TAG, "mArtistClickListener is null, return!");
            return;
        }
        if (parent.equals(mActorList)) {
            Log.i(TAG, "actor item clicked!");
            mArtistClickListener.onArtistItemClick("actors", position);
        }
    }

    /**
     * Always shows the actors header. A non-empty list fills the horizontal list, and a null or
     * empty one shows the unknown-actor label instead. The adapter is created and attached once;
     * later calls only replace its items.
     */
    public void setActors(List<String> data) {
        if (mActor.getVisibility() == View.INVISIBLE) {
            mActor.setVisibility(View.VISIBLE);
        }
        if (mActorList != null && !CollectionUtil.isEmpty(data)) {
            if (mActorAdapter == null) {
                mActorAdapter = new ArtistAdapter();
                mActorList.setAdapter(mActorAdapter);
            }
            mActorAdapter.replaceItems(data);
            mActor.setVisibility(View.VISIBLE);
        } else {
            mActorUnknow.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Sets the button's two label resources before applying the bookmarked state.
     */
    public void setFaved(boolean isBookmarked) {
        if (mFavBtn != null) {
            mFavBtn.setText(R.string.add_zhuiju, R.string.added_zhuiju);
            mFavBtn.setFaved(isBookmarked);
        }
    }

    /**
     * Prefixes the joined genres with the R.string.pi_type text. A null or empty list leaves the
     * previous text in place.
     */
    public void setGenre(List<String> data) {
    	if (mGenre != null && !CollectionUtil.isEmpty(data)) {
			Context context = getContext();
			String typeStr = context.getResources().getString(R.string.pi_type)
					+ list2String(data);
			mGenre.setText(typeStr);
		}
    }
    
    /**
     * Wraps non-empty text in parentheses, so "Ep 12" is shown as "(Ep 12)". Null or empty text
     * leaves the view unchanged.
     */
    public void setInfoText(String infoText) {
		if (mInfoText != null && !StringUtil.isEmpty(infoText)) {
			mInfoText.setText(String.format("(%s)", infoText));
		}
	}
    
    public void setIntro(String intro) {
        if (mIntro != null && !StringUtil.isEmpty(intro)) {
            mIntro.setText(intro);
        }
    }
    
    public void setOnArtistItemClickListener(ArtistClickListener listener) {
        mArtistClickListener = listener;
    }

    /**
     * Fills each field from program and then switches from loading to loaded. The four action
     * buttons become visible, focus moves to play, and the poster is made non-focusable so focus
     * cannot land on it.
     */
    public void setProgramInfo(Program program) {
        // Title
        setTitle(program.title);
        
        // Info Text
    	setInfoText(program.episodeInfo);
    	
    	// Genre
    	setGenre(program.genres);
        
        // Actors
        setActors(program.actors);
        
        // Description
        setIntro(program.intro); 
        
        // Show Controll Button & Cover
        showLoadingIcon(false);
        mFavBtn.setVisibility(View.VISIBLE);
        mSelBtn.setVisibility(View.VISIBLE);
        mIntroBtn.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.VISIBLE);
        mPlayBtn.requestFocus();
        mPoster.setFocusable(false);
    }

    /**
     * Shows how far disable is through duration as a percentage. For example, 1800 of 3600 gives
     * 50. The product is computed in long before the int cast, so large millisecond values do not
     * overflow. Any pair outside 0 < disable <= duration resets the bar to 0 and makes it
     * INVISIBLE, which still keeps its layout space.
     */
    public void setProgramProgress(long disable, long duration) {
        if (mProgramProgress != null) {
            if (disable > 0 && duration > 0 && disable <= duration) {
                int progress = (int) (disable * 100 / duration);
                mProgramProgress.setProgress(progress);
                mProgramProgress.setVisibility(View.VISIBLE);
            } else {
                mProgramProgress.setProgress(0);
                mProgramProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        if (mTitle != null && !StringUtil.isEmpty(title)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    /**
     * Swaps the spinner for the message text. A null message, or views not yet inflated, leave the
     * panel as it is.
     */
    public void showErrorMessage(String message) {
        if (mLoadingBar == null || mLoadingText == null || message == null) {
            return;
        }
        mLoadingBar.setVisibility(View.INVISIBLE);
        mLoadingText.setText(message);
        mLoadingText.setVisibility(View.VISIBLE);
    }

    public void showLoadingIcon(boolean show) {
        if (mLoadingBar != null) {
            if (show) {
                mLoadingBar.setVisibility(View.VISIBLE);
            } else {
                mLoadingBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Keeps its own list of names; replaceItems copies into it, so later changes to the caller's
     * list do not reach the adapter.
     */
    private class ArtistAdapter extends BaseAdapter {

        private List<String> artists = new ArrayList<String>();

        public ArtistAdapter() {
        }

        /**
         * Replaces the whole list and tells the attached list view to redraw.
         */
        public final void replaceItems(List<String> list) {
            artists.clear();
            artists.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return artists.size();
        }

        @Override
        public final Object getItem(int location) {
            // An out-of-range position returns null instead of throwing.
            if ((location >= 0) && (location < artists.size())) {
                return artists.get(location);
            }
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.program_info_artist_item, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.artist);
            tv.setText(artists.get(position));
            return view;
        }
    }

    /**
     * The callback for actor taps; index is the position in the actor list.
     */
    public interface ArtistClickListener {
        public void onArtistItemClick(String type, int index);
    }
}
