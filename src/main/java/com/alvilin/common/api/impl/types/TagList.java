/*
 * A Model for a tag: a name and its values, which start as an empty list.
 */
package com.alvilin.common.api.impl.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Modle的标签相关内容
 *
 */
public final class TagList implements Model {
	public String name;
	public List<String> values = new ArrayList<String>();
}
