/*
 * Shows an episode picker made of two strips, each an EpisodesLinearLayout found at inflate time:
 * one holds the episode numbers of the current page and the other holds page range labels. setData
 * or setOrAddGroup splits the episodes into pages of mItemMax and groups of RANGE_ITEM_SIZE pages
 * in mAllListData, then feeds both strips; three index fields then track the current group, page
 * and episode. Callbacks from the strips (clicks, focus, edge moves, finished scrolls) update
 * those indexes and call leftMoveLayout or rightMoveLayout. Those methods swap in the neighbouring
 * page or group, keep the other strip in step, and animate the old content out through a hidden
 * copy strip. setData must run after inflation and before the move and click handlers fire, since
 * they index into mAllListData.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class EpisodesLayout extends ScaleLayoutParamsRelativeLayout
        implements OnFocusChangeListener, CycleScrollView.OnScrollViewListener,
        EpisodesLinearLayout.EpisodesItemListener{
    private static final String TAG = "EpisodesLayout";

    /**
     * Pages per group: the range strip shows at most this many labels per group, and range-strip
     * tags are encoded as group * RANGE_ITEM_SIZE + page; the literal 10 used when decoding tags
     * in the move methods has the same value.
     */
    private static final int RANGE_ITEM_SIZE = 10;
    
    /**
     * Visible strip of episode numbers for the current page; its child tags are flat episode
     * indexes, as onItemClick and onScrollComplete decode them.
     */
    private EpisodesLinearLayout mItemLayout;
    /**
     * Copy strip that takes the outgoing page's labels during a move, is animated out, then set
     * GONE.
     */
    private EpisodesLinearLayout mMoveItemLayout;
    /**
     * Visible strip of page range labels; its child tags are group * RANGE_ITEM_SIZE + page.
     */
    private EpisodesLinearLayout mRangeLayout;
    /**
     * Range-strip counterpart of mMoveItemLayout, used when a whole group slides away.
     */
    private EpisodesLinearLayout mMoveRangeLayout;

    // _显示选集的总数
    private int mItemMax = 5;
    // 每一个选项的宽度
    private int mItemWidth;
    // 每一个选项的高度
    private int mItemHeight;

    // 逻辑数据 _选集Item总数据
    private List<List<List<EpisodeInfo>>> mAllListData = new ArrayList<List<List<EpisodeInfo>>>();

    /**
     * Group index into mAllListData; with mRangeIndex (page in group) and mItemIndex (episode in
     * page) it gives the flat index group*RANGE_ITEM_SIZE*mItemMax + page*mItemMax + item.
     */
    private int mAllRangeIndex;    //_在选集Item总数据中的索引
    private int mRangeIndex;    //_在选集DetailRangeItem总数据中的索引
    private int mItemIndex;     //_在选集Item总数据中的索引

    /**
     * Last touch-mode state seen by onFocusChange; a change triggers onTouchModeChange on both
     * strips.
     */
    private boolean mIsTouchMode = false;
    public interface OnEpisodesItemListener {}
    /**
     * Only its presence is checked: without a listener, focus on strip children selects nothing.
     */
    private OnEpisodesItemListener mListener;

    /**
     * Total episodes loaded; setOrAddGroup uses it to count existing pages and to skip episodes
     * that top up the last page.
     */
    private int mAllSize;
    /**
     * Whether range labels count down from the episodeIndex passed to setData instead of up from
     * 1.
     */
    private boolean mDescening = false;

    public EpisodesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EpisodesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodesLayout(Context context) {
        super(context);
    }

    /**
     * 将List<EpisodeInfo>转换成List<String类型的>
     * 
     * @param list
     *            需要转换的源
     * @return 转换后的数据
     */
    private List<String> getEpisodesText(List<EpisodeInfo> list) {
        // One label per episode, taken from its number field rather than its position, in list
        // order.
        List<String> stringList = new ArrayList<String>();
        for (EpisodeInfo info : list) {
            stringList.add(String.valueOf(info.number));
        }
        return stringList;
    }

    /**
     * 获取range类型的数据集合 _将数据按照items分组,Range收缩
     * 
     * @param list
     *            原始的Episodes集合
     * @return 按照items和分割的结果集合
     */
    private List<List<List<EpisodeInfo>>> getRangeListData(EpisodeList<EpisodeInfo> list) {
        // Walks the episodes once, closing a page after mItemMax episodes and a group after
        // RANGE_ITEM_SIZE pages; the last episode closes both, so only the final page and group
        // can be short. Example: 120 episodes with mItemMax 5 give 24 pages grouped 10, 10 and 4;
        // empty input gives an empty result.
        int listSize = list.size();
        List<List<List<EpisodeInfo>>> result = new ArrayList<List<List<EpisodeInfo>>>();
        List<List<EpisodeInfo>> children = new ArrayList<List<EpisodeInfo>>();
        List<EpisodeInfo> rangeList = new ArrayList<EpisodeInfo>();

        int _itemCurr = 0;
        int _rangeCurr = 0;

        for (int i = 0; i < listSize; i++) {
            EpisodeInfo info = list.get(i);
            rangeList.add(info);
            _itemCurr++;
            // 判断rangeList大小和rangeCurr大小
            if (_itemCurr == mItemMax || i == listSize - 1) {
                children.add(rangeList);
                rangeList = new ArrayList<EpisodeInfo>();
                _itemCurr = 0;
                _rangeCurr++;
            }

            // Checked after the page step, so a page that fills the tenth slot of a group closes
            // that group in the same iteration.
            if (_rangeCurr == RANGE_ITEM_SIZE || i == listSize - 1) {
                result.add(children);
                children = new ArrayList<List<EpisodeInfo>>();
                _rangeCurr = 0;

            }
        }
        return result;
    }

    private List<String> getRangeListText(List<List<EpisodeInfo>> list, int allRangeIndex) {
        List<String> strRange = new ArrayList<String>();
        // First flat episode index of the group; page i starts at _base + i*mItemMax. Example:
        // mItemMax 5, group 1, page 2 gives 50 + 10 = 60, labelled 61 to 65 by getRangeText.
        int _base = allRangeIndex * RANGE_ITEM_SIZE * mItemMax;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            List<EpisodeInfo> rangeList = list.get(i);
            strRange.add(getRangeText(rangeList, _base + i * mItemMax));
        }

        return strRange;
    }

    private List<String> getRangeVarietyListText(List<List<EpisodeInfo>> list, int allRangeIndex, int episodeIndex) {
        List<String> strRange = new ArrayList<String>();
        // Labels count down from episodeIndex: the group's offset is subtracted here, then each
        // page subtracts the first page's size plus its own offset. Example: episodeIndex 100,
        // group 0, mItemMax 5, full pages: page 0 starts at 95 and reads 100 to 96, page 1 starts
        // at 90 and reads 95 to 91.
        int _base = episodeIndex - allRangeIndex * RANGE_ITEM_SIZE * mItemMax;
        int size = list.size();
        // Throws on an empty group; groups built by getRangeListData always hold at least one
        // page.
        int itemSize = list.get(0).size(); // 长度相同, 以第一个来计算

        // Although the loop counts down, index runs 0 to size-1, so labels are added in page
        // order.
        for (int i = list.size() - 1; i >= 0; i--) {
            int index = size - i - 1;
            List<EpisodeInfo> rangeList = list.get(index);
            strRange.add(getRangeVarietyText(rangeList, _base - (itemSize + index * mItemMax)));
        }

        return strRange;
    }

    private String getRangeText(List<EpisodeInfo> rangeList, int index) {
        // index is zero-based and labels are one-based; several episodes pass first and last
        // number to episodes_range, one episode gives just its number, and an empty page gives an
        // empty label.
        int i = index + 1;
        int size = rangeList.size();
        if (size > 1) {
            return getResources().getString(R.string.episodes_range, i, i + size - 1);
        } else if (size == 1) {
            return String.valueOf(i);
        } else {
            return "";
        }
    }

    private String getRangeVarietyText(List<EpisodeInfo> rangeList, int index) {
        int i = index + 1;
        // Clamps to 1 so pages that would count below the first episode still show a positive
        // number.
        if (i <= 0) {
            i = 1;
        }
        int size = rangeList.size();
        if (size > 1) {
            // Arguments are reversed compared with getRangeText, so the higher number comes first.
            return getResources().getString(R.string.episodes_range, i + size - 1, i);
        } else if (size == 1) {
            return String.valueOf(i);
        } else {
            return "";
        }
    }

    /**
     * 判断槽的点击事件
     */
    @Override
    public void onItemClick(ViewParent parent, View view) {
        // Ignores clicks without a tag, since the tag carries the index that drives the selection.
        if (parent == null || view == null || view.getTag() == null) {
            return;
        }

        // The tag's text must parse as an int, or Integer.valueOf throws NumberFormatException.
        int index = Integer.valueOf(view.getTag().toString());
        Logger.info(TAG, "index = " + index);
        if (parent == mItemLayout) {
            mItemLayout.resetChildViewSelectedState();

            // Splits the flat index into group, page and episode. Example: mItemMax 5, index 123
            // gives group 2, page 4, episode 3, and 2*50 + 4*5 + 3 = 123.
            mAllRangeIndex = index / RANGE_ITEM_SIZE / mItemMax;
            mRangeIndex = index / mItemMax % RANGE_ITEM_SIZE;
            mItemIndex = index % mItemMax;
            Logger.info(TAG, "mAllRangeIndex = " + mAllRangeIndex + "; mRangeIndex = " + mRangeIndex + "; mItemIndex = " + mItemIndex);
            EpisodeInfo info = mAllListData.get(mAllRangeIndex).get(mRangeIndex).get(mItemIndex);
            if (mListener != null) {
            }
        } else if (parent == mRangeLayout) {
            // Range tags are decoded in selectRangeItem; the clicked label is marked selected only
            // after the item strip has moved.
            mRangeLayout.resetChildViewSelectedState();
            selectRangeItem(index);
            view.setSelected(true);
        }

    }

    /**
     * 向左移动布局
     */
    private void leftMoveLayout(EpisodesLinearLayout viewGroup, int oldAllRangeIndex,
            int oldRangeIndex, int allPosition, int position, boolean isMove, boolean isOnScrollComplete, boolean isClearState) {
        // allPosition below zero means the page before page 0 of the group; with an earlier group
        // and the cursor on the first slot, this becomes a range-strip move to the previous group,
        // forced to settle as after a finished scroll.
        if (viewGroup == mItemLayout && allPosition < 0 && oldAllRangeIndex > 0 && position == 0) {
            // 到达左边界, 且需要移动型
            viewGroup = mRangeLayout;
            oldAllRangeIndex = oldRangeIndex = mAllRangeIndex;
            allPosition = mAllRangeIndex -1;
            position = mRangeIndex;

            isMove = false;
            isOnScrollComplete = true;
            isClearState = false;
        }

        boolean canMove;
        // Unforced moves happen only from the first slot and toward an existing page or group.
        if ((allPosition >= 0 && position == 0) || isMove) {
            // 达到最左边 或 强制移动
            canMove = true;
        } else {
            canMove = false;
        }

        if (!canMove) {
            Logger.info(TAG, "leftMoveRangeLayout isMove is false");
            return;
        }
        List<String> list = null;
        EpisodesLinearLayout touchGroup = null;
        // range布局移动前的位置, 用于随后同步item布局
        int prevAllRangeIndex = 0;
        // Stays -1 on the item path; the range path sets it, and that triggers the follow-up item
        // move below.
        int prevRangeIndex = -1;
        int currentIndex;
        if (viewGroup == mItemLayout) { //_用于移动时
            touchGroup = mMoveItemLayout;
            // Outgoing labels come from the old page, while the new page is read from the group in
            // mAllRangeIndex, so callers changing group update that field first.
            list = getEpisodesText(mAllListData.get(oldAllRangeIndex).get(oldRangeIndex));
            List<EpisodeInfo> rangeList = mAllListData.get(mAllRangeIndex).get(allPosition);

            mRangeIndex = allPosition;
            // Moving left lands on the last episode of the new page.
            currentIndex = rangeList.size() - 1;
            mItemIndex = currentIndex;
            // 同步range
            int index = position + (mAllRangeIndex * RANGE_ITEM_SIZE * mItemMax + mRangeIndex * mItemMax);
            mItemLayout.movePostion(index, currentIndex);
            mRangeLayout.setReLayout(isClearState);
        } else if (viewGroup == mRangeLayout) {
            touchGroup = mMoveRangeLayout;
            // On this path oldRangeIndex carries the old group index (callers pass mAllRangeIndex
            // twice), so the copy shows that group's page labels.
            list = getRangeListText(mAllListData.get(oldRangeIndex), oldRangeIndex);
            List<String> newRangeText = getRangeListText(mAllListData.get(allPosition), allPosition);
            // Saved so the item strip can then move from the page that was showing before the
            // group changed.
            prevAllRangeIndex = mAllRangeIndex;
            prevRangeIndex = mRangeIndex;

            mAllRangeIndex = allPosition;
            // Moving left to a group selects its last page.
            currentIndex = newRangeText.size() - 1;
            mRangeIndex = currentIndex;

            // For a full group this is the tag of its first label; group 3 with 10 pages gives 30
            // + 9 - 9 = 30.
            int index = mAllRangeIndex * RANGE_ITEM_SIZE + mRangeIndex - (RANGE_ITEM_SIZE - 1);

            mRangeLayout.setReLayout(true);
            mRangeLayout.movePostion(index, currentIndex);
        } else {
            //都不是，退出
            return;
        }
        
        touchGroup.setVisibility(View.VISIBLE);
        // The copy strip is filled and shown before viewGroup is re-initialised, so the old
        // content stays on screen while the animation runs.
        touchGroup.setData(list, oldRangeIndex, false);
        viewGroup.init(allPosition);


        // Unforced edge moves and scroll completions settle the current item; forced moves from
        // selectRangeItem or onItemChange leave it where the caller put it.
        if (!isMove || isOnScrollComplete) {
            viewGroup.setCurrentItem(currentIndex, true, true);
            // After a group change the item strip follows with a forced move to the last page of
            // the new group, passing the same isOnScrollComplete, which decides whether that call
            // re-checks the range strip.
            if (prevRangeIndex != -1) {
                leftMoveLayout(mItemLayout, prevAllRangeIndex, prevRangeIndex, mRangeIndex, 0, true, isOnScrollComplete, true);
            } else { 
                // On the item path the range strip is pointed at the page and its selected label's
                // tag is decoded; if it differs from the current group and page, the strip is
                // rebuilt for the current group.
                mRangeLayout.setCurrentItem(allPosition, false, false);
                View view = mRangeLayout.getSelectView();
                // Requires a selected view with an Integer tag, otherwise this throws.
                int index = (Integer) view.getTag();
                int allRangeIndex = index / 10;
                int rangeIndex = index % 10;
                if (allRangeIndex != mAllRangeIndex || mRangeIndex != rangeIndex) {
                    mRangeLayout.init(mAllRangeIndex);
                    mRangeLayout.movePostion(mAllRangeIndex * 10, mRangeIndex);
                }
            }
        }
        // Moving left plays the right-hand animations: the copy leaves and the new content enters.
        startAnimationRight(touchGroup, viewGroup);
    }

    /**
     * 向右移动布局
     */
    private void rightMoveLayout(EpisodesLinearLayout viewGroup, int oldAllRangeIndex, int oldRangeIndex,
            int allPosition, int position, boolean isMove, boolean isOnScrollComplete, boolean isClearState) {
        // 判断最后一视图是否可以向右移动
        boolean isItemLayout = false;
        int currentItemSie = -1;
        int allListDataSize = -1;
        if (viewGroup == mItemLayout) {
            // Size of the page being left and number of pages in its group, used below for the
            // right-edge test.
            currentItemSie = mAllListData.get(oldAllRangeIndex).get(oldRangeIndex).size();
            allListDataSize = mAllListData.get(oldAllRangeIndex).size();
            isItemLayout = true;
            // 到达最后一个_右边界 切位置到达下一袋的最左边
            if (allPosition >= allListDataSize && oldAllRangeIndex < mAllListData.size() - 1 && position == currentItemSie - 1) {
                viewGroup = mRangeLayout;
                oldAllRangeIndex = oldRangeIndex = mAllRangeIndex;
                allPosition = mAllRangeIndex + 1;
                position = mRangeIndex;

                isMove = false;
                isOnScrollComplete = true;
                isClearState = false;

                isItemLayout = false;
                // Limits switch to pages in the group and the group count, so the test below works
                // at group level.
                currentItemSie = mAllListData.get(oldAllRangeIndex).size();
                allListDataSize = mAllListData.size();
            }
        } else if (viewGroup == mRangeLayout) {
            currentItemSie = mAllListData.get(oldAllRangeIndex).size();
            allListDataSize = mAllListData.size();
        } else {
            return;
        }

        // (位置在最后一位 且没到右边界) 或强制移动
        boolean canMove;
        // Example: a page of 5 episodes, cursor at position 4 and a next page in the group lets
        // the move go ahead; forced moves skip the test.
        if ((position == currentItemSie - 1 && allPosition < allListDataSize) || isMove) {
            canMove = true;
        } else {
            canMove = false;
        }
        if (!canMove) {
            Logger.info(TAG, "rightMoveItemLayout isMove is false");
            return;
        }
        List<String> list = null;
        EpisodesLinearLayout touchGroup = null;
        // range布局移动前的位置, 用于随后同步item布局
        int prevAllRangeIndex = -1;
        int prevRangeIndex = -1;
        if (isItemLayout) {
            touchGroup = mMoveItemLayout;
            list = getEpisodesText(mAllListData.get(oldAllRangeIndex).get(oldRangeIndex));

            // The target page becomes current with its first episode selected.
            mRangeIndex = allPosition;
            mItemIndex = 0;
            // 同步range
            int index = mAllRangeIndex * RANGE_ITEM_SIZE * mItemMax + mRangeIndex * mItemMax + mItemIndex;
            mItemLayout.movePostion(index, 0);
            mRangeLayout.setReLayout(isClearState);
        } else {
            touchGroup = mMoveRangeLayout;
            // oldRangeIndex holds the old group here, as in leftMoveLayout.
            list = getRangeListText(mAllListData.get(oldRangeIndex), oldRangeIndex);
            prevAllRangeIndex = mAllRangeIndex;
            prevRangeIndex = mRangeIndex;

            mAllRangeIndex = allPosition;
            // Moving right to a group selects its first page, whose label tag is group *
            // RANGE_ITEM_SIZE.
            mRangeIndex = 0;
            int index = mAllRangeIndex * RANGE_ITEM_SIZE + mRangeIndex;
            mRangeLayout.setReLayout(true);
            mRangeLayout.movePostion(index, 0);
        }

        touchGroup.setVisibility(View.VISIBLE);
        touchGroup.setData(list, oldRangeIndex, false);
        viewGroup.init(allPosition);


        if (!isMove || isOnScrollComplete) {
            viewGroup.setCurrentItem(0, true, true);
            // Follow-up forced move of the item strip to page 0 of the new group.
            if (prevRangeIndex != -1) {
                rightMoveLayout(mItemLayout, prevAllRangeIndex, prevRangeIndex, mRangeIndex, 0, true, isOnScrollComplete, true);
            } else {
                // Any exception while re-checking the range strip, such as a missing selected
                // view, is printed and swallowed so the animation still starts.
                try {
                    mRangeLayout.setCurrentItem(allPosition, false, false);
                    View view = mRangeLayout.getSelectView();
                    int index = (Integer) view.getTag();
                    int allRangeIndex = index / 10;
                    int rangeIndex = index % 10;
                    if (allRangeIndex != mAllRangeIndex || mRangeIndex != rangeIndex) {
                        mRangeLayout.init(mAllRangeIndex);
                        mRangeLayout.movePostion(mAllRangeIndex * 10, mRangeIndex);
                    
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            
            }
        }
        
        // Moving right plays the left-hand animations.
        startAnimationLeft(touchGroup, viewGroup);
    }

    /**
     * 滚动range选项
     */
    private void selectRangeItem(int index) {
        // Decodes a range tag; 23 gives group 2, page 3.
        int newAllRangeIndex = index / RANGE_ITEM_SIZE;
        int newRangeIndex = index % RANGE_ITEM_SIZE;
        mRangeLayout.setReLayout(true);
        // 判断是否点击中的是同一个range
        if (newAllRangeIndex != mAllRangeIndex || mRangeIndex != newRangeIndex) {
            // 同步range
            boolean isRight = false;
            // Direction follows the order of (group, page) pairs.
            if (newAllRangeIndex > mAllRangeIndex || (newAllRangeIndex == mAllRangeIndex && newRangeIndex > mRangeIndex)) {
                isRight = true;
            }
            int oldAllRangeIndex = mAllRangeIndex;
            // Set before the move because the item path reads the new page from
            // mAllListData.get(mAllRangeIndex), while mRangeIndex must still hold the old page for
            // the outgoing labels.
            mAllRangeIndex = newAllRangeIndex;
            if (isRight) {
                // Forced and not a scroll completion, so the move skips setCurrentItem and leaves
                // the current item where it is.
                rightMoveLayout(mItemLayout, oldAllRangeIndex, mRangeIndex, newRangeIndex, 0, true, false, false);
            } else {
                leftMoveLayout(mItemLayout, oldAllRangeIndex, mRangeIndex, newRangeIndex, 0, true, false, false);
            }
        }
    }

    private void startAnimationLeft(final ViewGroup outView, final View inView) {
        // Both animations start together; only the incoming one has a listener, and its end hides
        // the outgoing copy, which stays visible until the new content has arrived.
        Animation animationOut = AnimationUtils.loadAnimation(
                getContext(), R.anim.episodes_layout_left_out);
        Animation animationIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.episodes_layout_left_in);

        animationIn.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                outView.setVisibility(View.GONE);
            }
        });
        outView.startAnimation(animationOut);
        inView.startAnimation(animationIn);
    }

    private void startAnimationRight(final ViewGroup outView, final View inView) {
        // Mirror of startAnimationLeft with the right-hand animation resources.
        Animation animationOut = AnimationUtils.loadAnimation(
                getContext(), R.anim.episodes_layout_right_out);
        Animation animationIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.episodes_layout_right_in);
        animationIn.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                outView.setVisibility(View.GONE);
            }
        });
        outView.startAnimation(animationOut);
        inView.startAnimation(animationIn);
    }

    /**
     * @param index 选择选集的索引
     * @param isFocus 是否获取焦点
     */
    public void initSelectionPostion(int index, boolean isFocus) {
        // Passes isCallback as false, which reaches setCurrentItem on the item strip.
        initSelectionPostion(index, isFocus, false);
    }

    /**
     * 初始化列表的位置
     * 
     * @param index
     *            选择选集的索引
     */
    public void initSelectionPostion(int index, boolean isFocus, boolean isCallback) {
        Logger.info(TAG, "initSelectionPostion index = " + index + "; isFocus = " + isFocus + "; isCallback = " + isCallback);
        // Same split as onItemClick: index is a flat episode index.
        mAllRangeIndex = (index / RANGE_ITEM_SIZE) / mItemMax;
        mRangeIndex = (index / mItemMax) % RANGE_ITEM_SIZE;
        mItemIndex = index % mItemMax;

        // Flat index of the first episode of the page.
        int itemPos = mAllRangeIndex * RANGE_ITEM_SIZE * mItemMax + mRangeIndex * mItemMax;
        mItemLayout.clearChildFocus();
        // The strip is moved and initialised to the page before the episode is selected and made
        // current; isFocus and isCallback are handed on to setCurrentItem.
        mItemLayout.movePostion(itemPos, mItemIndex);
        int rangeItemIndex = mRangeIndex;
        mItemLayout.init(rangeItemIndex);
        mItemLayout.selectedChildView(mItemIndex);
        mItemLayout.setCurrentItem(mItemIndex, isFocus, isCallback);
        // The range strip gets its group's first tag and then the page; mRangeIndex is already
        // below RANGE_ITEM_SIZE, so the modulo leaves it unchanged.
        int rangePost = mAllRangeIndex * RANGE_ITEM_SIZE;
        mRangeLayout.movePostion(rangePost, mRangeIndex % RANGE_ITEM_SIZE);
        mRangeLayout.init(mAllRangeIndex);
        mRangeLayout.selectedChildView(mRangeIndex % RANGE_ITEM_SIZE);
        // The range strip never takes focus or calls back here.
        mRangeLayout.setCurrentItem(mRangeIndex % RANGE_ITEM_SIZE, false, false);
    }

    /**
     * 判断集合是否为空
     */
    public boolean isEmptyData() {
        // True until setData or setOrAddGroup stores at least one group; an empty episode list
        // keeps it true.
        return mAllListData.size() == 0;
    }

    /** 初始化后调用 */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all four ids; a missing one gives null and the calls below
        // throw.
        mItemLayout = (EpisodesLinearLayout) findViewById(R.id.episodes_item_layout);
        mRangeLayout = (EpisodesLinearLayout) findViewById(R.id.episodes_range_layout);

        mMoveItemLayout = (EpisodesLinearLayout) findViewById(R.id.episodes_move_item_layout);
        mMoveRangeLayout = (EpisodesLinearLayout) findViewById(R.id.episodes_move_range_layout);

        mItemLayout.setBackgroundResource(R.drawable.episodes_layout_bg);
        mMoveItemLayout.setBackgroundResource(R.drawable.episodes_layout_bg);
        mRangeLayout.setBackgroundResource(R.drawable.episodes_range_layout_bg);
        mMoveRangeLayout.setBackgroundResource(R.drawable.episodes_range_layout_bg);

        // Only the two visible strips report events; the copy strips stay passive.
        mItemLayout.setOnEpisodesItemChangeListener(this);
        mRangeLayout.setOnEpisodesItemChangeListener(this);

        mItemLayout.setOnFocusChangeListener(this);
        mRangeLayout.setOnFocusChangeListener(this);

        mItemLayout.setItemLayoutResource(R.layout.episode_item);
        mRangeLayout.setItemLayoutResource(R.layout.episode_range_item);
        mMoveItemLayout.setItemLayoutResource(R.layout.episode_item);
        mMoveRangeLayout.setItemLayoutResource(R.layout.episode_range_item);

        mRangeLayout.setSelectDrawable(getResources().getDrawable(R.drawable.episodes_range_select_bg));
        mMoveRangeLayout.setSelectDrawable(getResources().getDrawable(R.drawable.episodes_range_select_bg));

        // Initial sizes scaled from dimensions; setData replaces mItemWidth with a per-page share
        // of this view's width.
        mItemWidth = ScaleUtil.scaleWidth((int) getResources().getDimension(R.dimen.episode_text_width));
        mItemHeight = ScaleUtil.scaleHeight((int) getResources().getDimension(R.dimen.episode_text_height));
    }

    /**
     * 监听回调
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mListener != null) {
        }
        // Casts v to AlphaTextView, so views reporting focus here must be of that type; child
        // focus handling also needs a listener and a view whose focus is not shielded.
        if (mListener != null && !((AlphaTextView)v).isShieldFocus()) {
            if (isItemLayoutChildView(v)) {
                if (hasFocus) {
                    v.setSelected(hasFocus);
                } else {
                } 
            } else if (isRangeLayoutChildView(v)) {
                // Focusing a range label moves the item strip to that page through
                // selectRangeItem.
                if (hasFocus) {
                    selectRangeItem((Integer) v.getTag());
                }
            }
        }

        // mIsTouchMode is rebuilt from the strips' own flags and then compared with the
        // framework's state; on a difference both strips are told and the stored flag follows the
        // framework.
        boolean newTouchModel = isInTouchMode();
        mIsTouchMode = mItemLayout.isTouchMode() || mRangeLayout.isTouchMode();
        if (mIsTouchMode != newTouchModel) {
            mIsTouchMode = newTouchModel;

            mItemLayout.onTouchModeChange(v, newTouchModel);
            mRangeLayout.onTouchModeChange(v, newTouchModel);

            // On leaving touch mode with focus on an episode, the selection is re-applied to that
            // episode with focus and callback.
            if (isItemLayoutChildView(v) && !newTouchModel) {
                initSelectionPostion((Integer) v.getTag(), true, true);
            }
        }
    }

    private boolean isItemLayoutChildView(View view) {
        return mItemLayout.isChildViewForParent(view);
    }

    private boolean isRangeLayoutChildView(View view) {
        return mRangeLayout.isChildViewForParent(view);
    }

    @Override
    public void onItemChange(EpisodesLinearLayout parent, View view, int index, int allDataIndex) {
        Logger.info(TAG, "onItemChange --- index = " + index);
        // The changed child takes focus before any move.
        if (!view.isFocused()) {
            view.requestFocus();
        }

        if (parent == mRangeLayout) {
            // 同步range
            if (mRangeIndex != index) {
                // Direction comes from comparing page indexes inside the current group; the item
                // strip gets a forced move to that page.
                boolean isLeft = mRangeIndex > index;
                if (isLeft) {
                    leftMoveLayout(mItemLayout, mAllRangeIndex, mRangeIndex, index, 0, true, false, false);
                } else {
                    rightMoveLayout(mItemLayout, mAllRangeIndex, mRangeIndex, index, 0, true, false, false);
                }
            }
        } else if (parent == mItemLayout) {
            // Item strip changes only record the page and slot; nothing moves.
            mRangeIndex = allDataIndex;
            mItemIndex = index;
        }
    }

    @Override
    public void onItemClick(EpisodesLinearLayout parent, View childView, int childIndex, int itemIndex) {
        if (parent == mItemLayout && mListener != null) {
            EpisodeInfo episodeInfo = mAllListData.get(mAllRangeIndex).get(mRangeIndex).get(mItemIndex);
            int realIndex = mAllRangeIndex * RANGE_ITEM_SIZE * mItemMax + mRangeIndex * mItemMax + mItemIndex;
        }
    }
    @Override
    public void onItemLeftMove(EpisodesLinearLayout parent, int index, int allDataIndex) {
        Logger.info(TAG, "onItemLeftMove index = " + index + "; allDataIndex = " + allDataIndex);
        int oldAllRangeIndex = mAllRangeIndex;
        // For the range strip the group index fills both old slots, matching how leftMoveLayout
        // reads its range path.
        int oldRangeIndex = parent == mItemLayout ? mRangeIndex : mAllRangeIndex;
        // allDataIndex - 1 is the neighbouring page (item strip) or group (range strip); index is
        // the cursor slot used in the edge test.
        leftMoveLayout(parent, oldAllRangeIndex, oldRangeIndex, allDataIndex -1, index, false, false, false);
    }

    @Override
    public void onItemRigthMove(EpisodesLinearLayout parent, int index, int allDataIndex) {
        Logger.info(TAG, "onItemRigthMove index = " + index + "; allDataIndex = " + allDataIndex);
        int oldAllRangeIndex = mAllRangeIndex;
        int oldRangeIndex = parent == mItemLayout ? mRangeIndex : mAllRangeIndex;
        // Same as onItemLeftMove, with the next page or group as target.
        rightMoveLayout(parent, oldAllRangeIndex, oldRangeIndex, allDataIndex + 1, index, false, false, false);
    }

    @Override
    public void onLeftMove(ViewParent parent) {
        if (parent == mItemLayout) {
            // Nothing happens on the very first page; on page 0 of a later group the target is -1,
            // which leftMoveLayout turns into a move to the previous group.
            if (mRangeIndex > 0 || mAllRangeIndex > 0) {
                leftMoveLayout(mItemLayout, mAllRangeIndex, mRangeIndex, mItemLayout.getDataIndex() - 1, 0, false, false, false);
            }
        } else if (parent == mRangeLayout) {

            // The range strip moves only when an earlier group exists.
            if (mAllRangeIndex > 0) {
                leftMoveLayout(mRangeLayout, mAllRangeIndex, mAllRangeIndex, mRangeLayout.getDataIndex() - 1, 0, false, false, false);
            }
        }
    }

    @Override
    public void onScrollComplete(ViewParent parent) {
        if (parent == mItemLayout) {
            // After a scroll the leftmost visible episode decides the current group and page;
            // mItemIndex is left unchanged.
            View leftView = mItemLayout.getLeftView();
            if (leftView.getTag() != null) {
                int position = (Integer) leftView.getTag();
                // Example: mItemMax 5 and tag 57 give group 1, page 1.
                int tAllRangeIndex = (position / RANGE_ITEM_SIZE) / mItemMax;
                int tRangeIndex = (position / mItemMax) % RANGE_ITEM_SIZE;
                if (mAllRangeIndex != tAllRangeIndex || mRangeIndex != tRangeIndex) {
                    mAllRangeIndex = tAllRangeIndex;
                    mRangeIndex = tRangeIndex;
                    // Resyncs the range strip the same way initSelectionPostion does, only when
                    // the page changed.
                    int rangePost = mAllRangeIndex * RANGE_ITEM_SIZE;
                    mRangeLayout.movePostion(rangePost, mRangeIndex % RANGE_ITEM_SIZE);
                    mRangeLayout.init(mAllRangeIndex);
                    mRangeLayout.selectedChildView(mRangeIndex % RANGE_ITEM_SIZE);
                    mRangeLayout.setCurrentItem(mRangeIndex % RANGE_ITEM_SIZE, false, false);
                }
            }
        }
    }
    
    /**
     * 重置数据
     */
    public void setData(EpisodeList<EpisodeInfo> list, int pageMax, int episodeIndex, boolean isDescetion) {
        mAllSize = list.size();
        mDescening = isDescetion;
        // range布局使用重新计算前的宽度
        int rangeItemWidth = mItemWidth;
        // Needs mItemWidth and pageMax nonzero; the product and quotient by mItemWidth leave
        // getWidth() / pageMax, e.g. 1200 / 6 = 200, and 0 before layout. The range strip keeps
        // the width held before this line: the inflated dimension on the first call, the previous
        // per-page width later.
        mItemWidth = (getWidth() * mItemWidth / mItemWidth) / pageMax;
        // Must be set before getRangeListData, which pages by mItemMax.
        mItemMax = pageMax;

        mAllListData.clear();
        //总数据
        mAllListData = getRangeListData(list);

        // The item strip gets a new list holding the same episodes.
        EpisodeList<EpisodeInfo> dataList = new EpisodeList<EpisodeInfo>();
        dataList.addAll(list);

        // Selection restarts at the first episode.
        mAllRangeIndex = 0;
        mRangeIndex = 0;
        mItemIndex = 0;

        List<String> rangeTexts = new ArrayList<String>();
        // Labels of all groups are concatenated in order, so the range strip holds one label per
        // page across the whole list.
        if (isDescetion) {
            for (int i = 0; i < mAllListData.size(); i++) {
                rangeTexts.addAll(getRangeVarietyListText(mAllListData.get(i), i, episodeIndex));
            }
        } else {
            for (int i = 0; i < mAllListData.size(); i++) {
                rangeTexts.addAll(getRangeListText(mAllListData.get(i), i));
            }
        }
        // Strips are sized one view larger than a page or a group.
        mItemLayout.initData(dataList, 1 + mItemMax, mItemWidth, mItemHeight);
        mRangeLayout.initData(rangeTexts, (1 + RANGE_ITEM_SIZE), rangeItemWidth, mItemHeight);
        mMoveItemLayout.setItemWidth(mItemWidth);
        mMoveRangeLayout.setItemWidth(rangeItemWidth);

        // Scroll listeners are attached last, after both strips hold data.
        mItemLayout.setOnScrollViewListener(this);
        mRangeLayout.setOnScrollViewListener(this);
    }

    /**
     * 设置选集整体的回调接口
     */
    public void setOnEpisodesItemListener(OnEpisodesItemListener listener) {
        mListener = listener;
    };

    /**
     * Appends episodes. The last existing page and group are topped up first, so every page and
     * group except the last stays full. Empty or null input does nothing, and with no data yet
     * this falls back to setData.
     */
    public void setOrAddGroup(List<EpisodeInfo> addList, int episodeIndex, boolean isDescetion) {
        if (addList == null || addList.size() == 0) return;
        if (mAllListData.size() > 0) {
            int groupCount = mAllListData.size();
            // Pages before the append, rounded up: 23 episodes with mItemMax 5 give 5.
            int oldPages = (mAllSize + mItemMax - 1) / mItemMax;

            int listSize = addList.size();
            List<List<EpisodeInfo>> children = mAllListData.get(groupCount - 1);
            List<EpisodeInfo> rangeList = children.get(children.size() - 1);
            // A partly filled last page is taken off to be refilled; a full one stays and filling
            // starts on a new page.
            if (rangeList.size() < mItemMax) {
                children.remove(children.size() - 1);
            } else {
                rangeList = new ArrayList<EpisodeInfo>();
            }
            // The last group is taken out and rebuilt unless it already holds RANGE_ITEM_SIZE
            // pages; after removing a partial page it always has fewer.
            if (children.size() < RANGE_ITEM_SIZE) {
                mAllListData.remove(groupCount - 1);
            } else {
                children = new ArrayList<List<EpisodeInfo>>();
            }

            // Counters start from the reopened page and group so the loop continues the grouping
            // of getRangeListData.
            int _itemCurr = rangeList.size();
            int _rangeCurr = children.size();

            for (int i = 0; i < listSize; i++) {
                EpisodeInfo info = addList.get(i);
                rangeList.add(info);
                _itemCurr++;
                // 判断rangeList大小和rangeCurr大小
                if (_itemCurr == mItemMax || i == listSize - 1) {
                    children.add(rangeList);
                    rangeList = new ArrayList<EpisodeInfo>();
                    _itemCurr = 0;
                    _rangeCurr++;
                }

                // The last added episode closes the reopened group and appends it back.
                if (_rangeCurr == RANGE_ITEM_SIZE || (i == listSize - 1)) {
                    mAllListData.add(children);
                    children = new ArrayList<List<EpisodeInfo>>();
                    _rangeCurr = 0;

                }
            }

            // The item strip gets every new episode, including those that topped up the old last
            // page.
            mItemLayout.addAll(addList);
            EpisodeList<EpisodeInfo> dataList = new EpisodeList<EpisodeInfo>();
            // Skips the episodes that filled the old partial page, which already has a label.
            // Example: 23 stored, mItemMax 5: capacity 25, so the first 2 new episodes are
            // skipped; Math.min covers an append smaller than that gap.
            dataList.addAll(addList.subList(Math.min(listSize, oldPages * mItemMax - mAllSize), listSize));
            List<List<List<EpisodeInfo>>> rangeListData = getRangeListData(dataList);
            List<String> rangeTexts = new ArrayList<String>();
            if (mDescening) {
                // Descending labels count from episodeIndex less the stored total when
                // episodeIndex is larger; group indexes here restart at 0 for the new slice.
                if (mAllSize < episodeIndex) {
                    episodeIndex -= mAllSize;
                }

                for (int i = 0; i < rangeListData.size(); i++) {
                    rangeTexts.addAll(getRangeVarietyListText(rangeListData.get(i), i, episodeIndex));
                }
            } else {
                for (int i = 0; i < rangeListData.size(); i++) {
                    // Ascending labels are offset by the existing page count, so numbering
                    // continues after the old pages.
                    for (int k = 0; k < rangeListData.get(i).size(); k++) {
                        // Continuing the example with 14 added: 12 remain, pages of 5, 5 and 2
                        // start at 25, 30 and 35 and read 26 to 30, 31 to 35 and 36 to 37.
                        rangeTexts.add(getRangeText(rangeListData.get(i).get(k), (oldPages + i * RANGE_ITEM_SIZE + k) * mItemMax));
                    }
                }
            }
            // Updated only after the labels, which need the old total.
            mAllSize += addList.size();
            mRangeLayout.addAll(rangeTexts);

        } else {
            EpisodeList<EpisodeInfo> dataList = new EpisodeList<EpisodeInfo>();
            dataList.addAll(addList);
            // Uses the current mItemMax as page size (5 until setData sets another) and the stored
            // mDescening.
            setData(dataList, mItemMax, episodeIndex, mDescening);
        }
    }
}
