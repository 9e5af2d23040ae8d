/*
 * Shows a recommend group as tabs, one per key of its groups map, above a horizontal list of the
 * programs under the chosen tab, plus loading, empty and position-info states. RecommendActivity
 * drives it through showLoadingInfo, setData, showEmptyView and recycle; once mProgram is set, the
 * loading and empty states no longer appear. setData keeps the current tab and, when the list had
 * focus, the focused item across refreshes, through mCurrTag, mCurrSelectItemData and
 * mAutoSelection, which onTabChange reads. Clicking an item opens the live TV activity for its
 * channel or shows a toast.
 */
package com.alvilin.recommend.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.common.api.impl.types.RecommendGroup;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.prevue.widget.ProgramHScrollView;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.TabLayout;
import com.alvilin.recommend.data.ProgramItem2;

import java.util.ArrayList;

public class MainView extends ScaleLayoutParamsRelativeLayout
        implements View.OnFocusChangeListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, TabLayout.OnTabChangedListener {

    private static final String TAG = "MainView";

    private RecommendAdapter mAdapter;
    private ProgramHScrollView mListView;
    private TabLayout mTabView;
    private int mSpacing;
    private ImageView mEmptyView;
    private TextView mSelectInfoView;
    private RecommendGroup mProgram;
    /**
     * Starts true so the first tab change moves focus into the list; onTabChange clears it after
     * each call, and setData sets it again when the list had focus.
     */
    private boolean mAutoSelection = true;
    private TextView mTopTitleView;
    private LoadIcon mLoadingView;
    /**
     * Item focused before the last refresh; onTabChange selects its index in the new list.
     */
    private ProgramItem2 mCurrSelectItemData;
    /**
     * Tag of the shown tab, used as the groups key and to reopen the same tab after setData.
     */
    private String mCurrTag;
    /**
     * Built on first use and reused, so repeated toasts only replace the text of one instance.
     */
    private Toast mToast = null;

    private void showToast(int textId) {
        // Any failure while building or showing the toast is printed and otherwise ignored.
        try {
            if (mToast == null) {
                // 创建Toast
                ScaleTextView toastView = new ScaleTextView(getContext());
                // 设置背景
                toastView.setBackgroundResource(R.drawable.bg_toast);
                toastView.setTextSize(getResources().getDimensionPixelSize(R.dimen.toast_text_size));
                toastView.setTextColor(getResources().getColor(R.color.toast));
                // 放置view
                mToast = new Toast(getContext());
                mToast.setView(toastView);
                int height = ScaleUtil.scaleHeight(getResources()
                        .getDimensionPixelSize(R.dimen.toast_bottom_offsect));
                mToast.setGravity(Gravity.BOTTOM, 0, height);
            }
            TextView toastView = (TextView) mToast.getView();
            toastView.setText(textId);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTopTitleView = (TextView) findViewById(R.id.top_title);
        mSelectInfoView = (TextView) findViewById(R.id.select_view);
        mLoadingView = (LoadIcon) findViewById(R.id.load_view);
        mListView = (ProgramHScrollView) findViewById(R.id.recommend_list_view);
        mTabView = (TabLayout) findViewById(R.id.tab);
        mSpacing = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(R.dimen.hlv_spacing));
        mListView.setDividerWidth(mSpacing);
        mEmptyView = (ImageView) findViewById(R.id.recommend_empty);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemSelectedListener(this);
        mListView.setOnFocusChangeListener(this);
        mTabView.setOnTabChangedListener(this);
        mAdapter = new RecommendAdapter(getContext());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Passes a 1-based position and the item count to the format string; e.g. the third of ten
        // items gives 3 and 10. The text is cleared when focus leaves the list.
        if (hasFocus) {
            mSelectInfoView.setText(
                    getResources().getString(R.string.worldCup_select_text,
                            mListView.getSelectedItemPosition() + 1, mAdapter.getCount()));
        } else {
            mSelectInfoView.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ProgramItem2 item = (ProgramItem2) mAdapter.getItem(position);
            // Only status 100 items with a channel start playback; every other item, including
            // status 200, shows the not-begun toast.
            if (item.status == 100 && !StringUtil.isEmpty(item.channelId)) {
                // The chosen channel is saved and announced by sticky broadcast before
                // TvUiActivity starts.
                LauncherSettings.setLastChannelId(getContext(), item.channelId);
                Intent i = new Intent("intent.action.tv.UPDATE_LAST_CHANNEL");
                getContext().sendStickyBroadcast(i);
                Logger.info(TAG, "channel id === " + item.channelId);
                Intent intent = new Intent(getContext(), TvUiActivity.class);
                // 告诉内层播放器它不是入口 ,外层不是播放器
                intent.putExtra("intent.extra.is_entrance_actvitiy", false);
                SystemUtil.startActivitySafely(getContext(), intent);
            } else {
                showToast(R.string.program_not_begin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position info is shown only when navigating with keys; in touch mode it is cleared.
        if (!mListView.isInTouchMode()) {
            mSelectInfoView.setText(getResources().getString(R.string.worldCup_select_text,
                    position + 1, mAdapter.getCount()));
        } else {
            mSelectInfoView.setText("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onTabChange(TabLayout parent, View child, int position) {
        // Each tab's tag is the groups key it was built from; if that key has no group, the list
        // keeps its previous items.
        mCurrTag = (String) child.getTag();
        if (mProgram != null && mProgram.groups.containsKey(mCurrTag)) {
            mAdapter.setItems(mProgram.groups.get(mCurrTag));
            // 选第一个
            if (mAutoSelection) {
                mListView.requestFocus();
                if (mCurrSelectItemData != null) {
                    int index = mAdapter.indexOf(mCurrSelectItemData);
                    mListView.setSelection(index);
                } else {
                    mListView.setSelection(0);
                }
            } else {
                child.requestFocus();
            }
        }
        // Cleared whatever the outcome, so only the first tab change after construction or after a
        // focused refresh moves focus into the list.
        mAutoSelection = false;
    }

    public void recycle() {
        // The drawable is detached from the view before it is handed to
        // ItemLinkUtil.recycleDrawable, so the view no longer holds it; the activity calls this
        // from onDestroy.
        Drawable drawable = mEmptyView.getDrawable();
        mEmptyView.setImageDrawable(null);
        ItemLinkUtil.recycleDrawable(drawable);
        System.gc();
    }

    public void setData(RecommendGroup group) {
        mTopTitleView.setText(group.url);
        mLoadingView.hide();
        mEmptyView.setVisibility(GONE);
        // The focused item is saved only when an earlier group exists and the list has focus, so a
        // refresh does not pull focus away from the tabs.
        if (mProgram != null && mListView.hasFocus()) {
            mCurrSelectItemData = (ProgramItem2) mListView
                    .getItemAtPosition(mListView.getSelectedItemPosition());
            mAutoSelection = true;
        }
        mProgram = group;
        // Tab order follows the map's key iteration order.
        ArrayList<String> list = new ArrayList<String>(group.groups.keySet());
        int index = 0;
        // Finds the old tab among the new keys: with mCurrTag "B" and keys [A, B, C], index is 1.
        // If "B" is gone, index stays 0 and the first tab is chosen.
        if (!StringUtil.isEmpty(mCurrTag)) {
            for (int i = 0, size = list.size(); i < size; i++) {
                if (StringUtil.isEqual(list.get(i), mCurrTag)) {
                    index = i;
                    break;
                }
            }
        }
        mTabView.setTabs(list);
        mTabView.setCurrentTab(index);
    }

    public void setTitle(String title) {
        mTopTitleView.setText(title);
    }

    public void showEmptyView() {
        mLoadingView.hide();
        // Once any data has been shown, an empty response leaves the old list on screen.
        if (mProgram == null) {
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.setImageDrawable(
                    new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.recommend_empty)));
        }
    }

    /**
     * Returns whether the prompt was shown; RecommendActivity retries only when it was, that is,
     * before the first data arrives.
     */
    public boolean showLoadingInfo(String text) {
        boolean result = false;
        if (mProgram == null) {
            mLoadingView.show(text);
            mEmptyView.setVisibility(GONE);
            result = true;
        }
        return result;
    }

}
