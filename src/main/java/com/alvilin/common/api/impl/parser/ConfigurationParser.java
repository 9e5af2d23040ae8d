package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.Configuration2;

/**
 * The player's request settings.
 */
public final class ConfigurationParser extends ResponseParser<Configuration2> {

    public ConfigurationParser() {
        super(Configuration2.class);
    }
}
