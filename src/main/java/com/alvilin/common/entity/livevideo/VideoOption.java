/*
 * One playable source option; a new option starts enabled, with isHd false and all strings null.
 */
package com.alvilin.common.entity.livevideo;

public final class VideoOption {
    public String sourceId;
    public String format;
    public String sourceName;
    public String sourceLink;
    public boolean isHd;
    public boolean enabled;

    public VideoOption() {
        enabled = true;
    }
}
