package com.alvilin.common.api.impl.types;

/**
 * A video site's display name and description, by site key.
 */
public class Constant implements Model {
    public String site;
    public String name;
    public String description;
}
