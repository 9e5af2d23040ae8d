package com.alvilin.datacenter.statistic;

import java.util.Map;

/**
 * Hears the state events of a player (prepared, buffering, error, ...) as key/value maps.
 */
public interface OnStateChangeCallback {
    void onStateChange(Map<String, Object> state);
}
