package com.alvilin.livetv.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of one category as the TV screen lists them: a copy of the list it is made from.
 */
public class ChannelArrayList<T> extends ArrayList<T> {

    public ChannelArrayList(List<T> channels) {
        super(channels);
    }
}
