/*
 * Grid item for search results that highlights the part of a program title matching the search.
 * After the parent fills the item, highLightKeyword maps the match bounds onto title indexes. It
 * then calls setTextHighLight on a MarqueeTextView title, and falls back to plain text when either
 * step fails.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.MarqueeTextView;

/**
 * 搜索页列表
 */
public class SearchProgramItem extends ProgramGridItem {

    public SearchProgramItem(Context context) {
        super(context);
    }

    public SearchProgramItem(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SearchProgramItem(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    private boolean isMatchPositionValid(Program data) {
        boolean result = false;

        String title = data.title;
        // Bounds are checked against the full title length, while highLightKeyword counts only
        // some characters.
        if (!StringUtil.isEmpty(title) 
                && data.matchStart >= 0 
                && data.matchEnd <= title.length() 
                && data.matchStart < data.matchEnd) {
            result = true;
        }
        return result;
    }

    protected void highLightKeyword(Program data) {
        if (isMatchPositionValid(data)) {
            int start = data.matchStart;
            int end = data.matchEnd;
            char[] charArr = data.title.toCharArray();
            int index = 0;
            int startIndex = 0;
            int lastIndex = 0;
            // 只计算字母和数字字符，把匹配位置换算成标题中的下标
            for (char str : charArr) {
                // Example: title "A-B" with match 1 to 2 skips the hyphen, so startIndex is 2 and
                // lastIndex is 3, and only "B" is highlighted. If end never counts down to 1,
                // lastIndex stays 0 and plain text is used.
                if (Character.isUnicodeIdentifierStart(str) || Character.isDigit(str)) {
                    if (start == 0)
                        startIndex = index;
                    if (end == 1) {
                        lastIndex = index + 1;
                        break;
                    }
                    start--;
                    end--;
                }
                index++;
            }

            if (lastIndex > 0 && this.mTitle instanceof MarqueeTextView) {
                ((MarqueeTextView) mTitle).setTextHighLight(data.title, startIndex, lastIndex);
                return;
            }
        }
        
        super.setTitle(data.title);
    }

    @Override
    public void setItemData(Program data) {
        super.setItemData(data);
        highLightKeyword(data);
    }

    @Override
    public void setItemData(Program data, int type) {
        super.setItemData(data, type);
        highLightKeyword(data);
    }
    
    /**
     * Left empty so the title is written only through highLightKeyword, which calls super.setTitle
     * for plain text.
     */
    @Override
    protected void setTitle(String title){
    } 
}
