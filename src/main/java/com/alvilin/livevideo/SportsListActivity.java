/*
 * Configures a sports-flavoured variant of the program list screen. It lays the inherited grid out
 * as two columns with resource-scaled spacing and padding, and supplies a sports adapter for it. A
 * click on a program with a nonzero category id starts playback. The overrides of isSports and
 * isShieldSearch both answer true.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.livevideo.widget.ProgramListAdapter;
import com.alvilin.livevideo.widget.SportsProgramAdapter;

public class SportsListActivity extends ProgramListActivity {

    private static final int NUM_COLUMNS = 2;

    private static final int IS_FAV = 1;

    /**
     * Passes the program's category id, its program id and the IS_FAV flag to the playback loader,
     * then records one play for that category through the statistics helper.
     */
    private void play(Program program) {
        Intent intent = new Intent(this, PlayLoadActivity.class);
        intent.putExtra("intent.extra.CATEGORY_ID", program.categoryId);
        intent.putExtra("intent.extra.PROGRAM_ID", program.id);
        intent.putExtra("intent.extra.is_fav", IS_FAV);
        SystemUtil.startActivitySafely(this, intent);

        // Statistices
        DataStatistics.playTimesStatistics(this, program.categoryId);

    }

    /**
     * isCategory is ignored, so every list on this screen gets a SportsProgramAdapter sharing the
     * inherited image fetcher.
     */
    protected ProgramListAdapter getAdapter(boolean isCategory) {
        return new SportsProgramAdapter(this, mImageFetcher);
    }

    @Override
    protected void initView() {
        super.initView();

        mProgramList.setNumColumns(NUM_COLUMNS);

        // Each dimension is read in resource pixels and passed through ScaleUtil before use, so
        // spacing and padding follow the scaled screen size.
        int hSpacing = ScaleUtil.scaleHeight(getResources()
                .getDimensionPixelSize(R.dimen.sports_h_spacing));
        int vSpacing = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(
                R.dimen.sports_v_spacing));
        mProgramList.setVerticalSpacing(vSpacing);
        mProgramList.setHorizontalSpacing(hSpacing);

        int leftRightPadding = ScaleUtil.scaleWidth(getResources()
                .getDimensionPixelSize(R.dimen.sports_padding_left_right));
        int topBottomPadding = ScaleUtil.scaleHeight(getResources()
                .getDimensionPixelSize(R.dimen.sports_padding_top_bottom));
        mProgramList.setPadding(leftRightPadding, topBottomPadding,
                leftRightPadding, topBottomPadding);

        // Only the left padding of the top layout is replaced; the top, right and bottom padding
        // are reread and kept as they are.
        int paddingLeft = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(
                R.dimen.sports_top_layout_left_padding));
        mTopLinear.setPadding(paddingLeft, mTopLinear.getPaddingTop(),
                mTopLinear.getPaddingRight(), mTopLinear.getPaddingBottom());
    }

    @Override
    protected boolean isSports() {
        return true;
    }

    @Override
    protected boolean isShieldSearch() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Program program = (Program) parent.getItemAtPosition(position);
        // Items whose category id is 0 are ignored, so clicking them does nothing.
        if (program.categoryId != 0) {
            play(program);
        }

    }

}
