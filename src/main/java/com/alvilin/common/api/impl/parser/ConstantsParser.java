package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.ConstantList;

/**
 * The video sites' names, {"items": [...]}.
 */
public final class ConstantsParser extends ResponseParser<ConstantList> {

    public ConstantsParser() {
        super(ConstantList.class);
    }
}
