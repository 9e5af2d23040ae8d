package com.alvilin.launcher.model;

import java.io.Serializable;

/**
 * A parsed layout file: its version and its pages; saved whole between runs.
 */
public class Layout implements Serializable {

    private static final long serialVersionUID = 1L;

    private long version;
    private final Pages pages = new Pages();

    public Pages getPages() {
        return pages;
    }

    public boolean isValid() {
        return pages.isValid();
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
