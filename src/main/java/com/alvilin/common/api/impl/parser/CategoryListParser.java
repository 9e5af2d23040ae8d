package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.Category;

/**
 * A video category.
 */
public final class CategoryListParser extends ResponseParser<Category> {

    public CategoryListParser() {
        super(Category.class);
    }
}
