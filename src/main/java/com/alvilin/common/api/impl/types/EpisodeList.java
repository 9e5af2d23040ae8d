package com.alvilin.common.api.impl.types;

import java.util.ArrayList;

/**
 * A list answer of the API.
 */
public class EpisodeList<T> extends ArrayList<T> implements Model {
}
