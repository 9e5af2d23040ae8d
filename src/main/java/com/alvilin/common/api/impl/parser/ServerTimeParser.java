package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.TimestampInfo;

/**
 * The server's clock, {"time": milliseconds}.
 */
public final class ServerTimeParser extends ResponseParser<TimestampInfo> {

    public ServerTimeParser() {
        super(TimestampInfo.class);
    }
}
