package com.alvilin.common.api.impl.types;

/**
 * A subject: a collection of programs over its own background.
 */
public class SubjectList implements Model {
    public String id;
    public String title;
    public String imageUrl;
    public String backgroundUrl;
    public String foregroundUrl;
}
