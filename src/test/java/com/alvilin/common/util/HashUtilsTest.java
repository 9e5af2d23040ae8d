package com.alvilin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class HashUtilsTest {

    private static final String MD5_OF_ABC = "900150983CD24FB0D6963F7D28E17F72";

    @Test
    public void md5OfStringStreamAndFile() throws Exception {
        assertEquals(MD5_OF_ABC, HashUtils.hashString("abc"));
        assertEquals(MD5_OF_ABC, HashUtils.hashStream(new ByteArrayInputStream("abc".getBytes())));
        File file = File.createTempFile("hash", ".apk");
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals(MD5_OF_ABC, HashUtils.hashFile(file));
        assertEquals(HashUtils.digestLength, HashUtils.hashFile(file).length());
        file.delete();
        assertNull(HashUtils.hashFile(file));
        assertNull(HashUtils.hashString(""));
    }
}
