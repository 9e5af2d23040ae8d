package com.alvilin.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alvilin.AppHost;
import com.alvilin.common.api.impl.parser.ProgramListParser;
import com.alvilin.common.api.impl.types.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A program detail read from the content server, and the parser's answer to bodies it cannot read.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoHttpApiTest {

    @Test
    public void programDetailCarriesItsEpisodesAndSources() throws Throwable {
        AppHost.startApp();
        Program program = VideoHttpApi.getInstance().getProgramInfo("1", "p1001");
        assertEquals("River Town", program.title);
        assertFalse(program.episodes.isEmpty());
        assertFalse(program.episodes.get(0).sources.isEmpty());
    }

    @Test
    public void anEmptyOrBrokenBodyGivesNoProgram() {
        ProgramListParser parser = new ProgramListParser();
        assertNull(parser.parse2(""));
        assertNull(parser.parse2("{\"title\": "));
        assertNull(parser.parse2("[]"));
    }
}
