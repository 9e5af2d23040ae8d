package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.Action;

/**
 * A tab of the favourites page.
 */
public final class ActionListParser extends ResponseParser<Action> {

    public ActionListParser() {
        super(Action.class);
    }
}
