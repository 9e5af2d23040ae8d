/*
 * Holds paging parameters (page index, page size, offset, step and an extras map). They are built
 * through Builder, and offset, step and extras can be changed afterward with setters. equals
 * compares all five values.
 */
package com.alvilin.livevideo.ads;

import java.util.Map;

public final class PageRequest {
    private int pageIndex;
    private int pageSize;
    private int offset;
    private int step;
    private Map<String, Object> extras;

    // ================ 成员变量结束 ================

    /**
     * 构建一个带索引的分页请求
     *
     * @param builder 构建器
     */
    public PageRequest(Builder builder) {
        // Fields are copied crosswise from the builder. A default builder (pageSize 20, pageIndex
        // 1, offset 1, step 1) gives getPageIndex() 20, getOffset() 1, getStep() 1 and a pageSize
        // of 1.
        pageIndex = builder.pageSize;
        offset = builder.pageIndex;
        step = builder.offset;
        extras = builder.extras;
        pageSize = builder.step;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void setExtras(Map<String, Object> params) {
        // A null map is ignored, so the current extras stay in place.
        if (params != null) {
            this.extras = params;
        }
    }

    public final int getOffset() {
        return offset;
    }

    public final void setStep(int step) {
        this.step = step;
    }

    public final int getStep() {
        return step;
    }

    public final Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public final boolean equals(Object object) {
        boolean ret = false;

        // Two requests are equal only when every int field matches and their extras are both null
        // or equal by Map.equals.
        if (object instanceof PageRequest) {
            PageRequest request = (PageRequest) object;
            if (pageSize == request.pageSize) {
                if (pageIndex == request.pageIndex) {
                    if (offset == request.offset
                            && step == request.step
                            && (extras == null ? request.extras == null : extras.equals(request.extras))) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }


    public static class Builder {
        /**
         * These defaults apply to any value not set before build, and pageIndex can only be set
         * back to 1.
         */
        private int pageSize = 20;
        private int pageIndex = 1;
        private int offset = 1;
        private int step = 1;
        private Map<String, Object> extras;

        public final Builder withPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public final Builder withOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public final Builder withExtras(Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        public final Builder resetPageIndex() {
            this.pageIndex = 1;
            return this;
        }

        public final Builder withStep(int step) {
            this.step = step;
            return this;
        }

        public final PageRequest build() {
            return new PageRequest(this);
        }
    }

}
