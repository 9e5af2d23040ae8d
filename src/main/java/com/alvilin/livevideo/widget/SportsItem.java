/*
 * Displays a sports program in the grid. It adds a duration label to the base item and converts
 * full-width punctuation and characters in titles to ASCII before the base class shows them. The
 * selection hook is overridden to do nothing.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.livevideo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SportsItem extends ProgramGridItem {

    private TextView mDuration;

    public SportsItem(Context context) {
        super(context);
    }

    public SportsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SportsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Maps 【 and 】 to [ and ], ！ to !, deletes 『 and 』, and then trims the result. After that,
     * ideographic space 12288 becomes an ASCII space, and full-width characters 65281–65374 lose
     * 65248. For example, Ａ (65313) becomes A (65).
     */
    private String optimizationText(String text) {
        String result = text;
        StringBuilder builder = new StringBuilder();
        try {
            String pattern = "【";
            String replacement = "[";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(result);
            result = m.replaceAll(replacement);

            pattern = "】";
            replacement = "]";
            p = Pattern.compile(pattern);
            m = p.matcher(result);
            result = m.replaceAll(replacement);

            pattern = "！";
            replacement = "!";
            p = Pattern.compile(pattern);
            m = p.matcher(result);
            result = m.replaceAll(replacement);

            pattern = "『" + "|" + "』";
            replacement = "";
            p = Pattern.compile(pattern);
            m = p.matcher(result);
            builder.append(m.replaceAll(replacement));
            result = builder.toString().trim();

            // This pass runs after trim, and trim does not strip 12288. A leading ideographic
            // space therefore remains as a leading ASCII space.
            char[] c = result.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == 12288) { // 代表空格
                    c[i] = 32;
                }
                // 为全角字符(！""......)
                else if (c[i] > 65280 && c[i] < 65375) {
                    c[i] = (char) (c[i] - 65248);
                }
            }
            result = new String(c);
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected int getLoadingBgId() {
        return R.drawable.episode_loading_bg;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDuration = (TextView) findViewById(R.id.program_duration);
    }

    @Override
    protected void setSelected(ProgramGridItem oldProgramItem, boolean isScrolling) {
    }

    @Override
    public void setItemData(Program program, int index) {
        super.setItemData(program, index);
        // mDuration comes from onFinishInflate, so setItemData must run after inflation.
        mDuration.setText(program.duration);
    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(optimizationText(title));
    }
}
