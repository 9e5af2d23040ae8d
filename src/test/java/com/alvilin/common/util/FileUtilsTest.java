package com.alvilin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void internalFileKeepsItsLastModifiedHeader() throws Exception {
        assertTrue(FileUtils.writeInternalFile(context, "categorys.json", "[1]",
                "Sun, 13 Dec 2026 18:00:00 GMT"));
        assertEquals("[1]", StringUtil.readStream(context.openFileInput("categorys.json")));
        assertEquals("Sun, 13 Dec 2026 18:00:00 GMT",
                FileUtils.getLastModified(context, "categorys.json"));

        FileUtils.writeInternalFile(context, "categorys.json", "[2]", null);
        assertNull(FileUtils.getLastModified(context, "categorys.json"));
        assertNull(FileUtils.getLastModified(context, "missing.json"));
    }

    @Test
    public void cacheKeyBecomesTheNextIfModifiedSince() throws Exception {
        File file = new File(context.getCacheDir(), "categories");
        FileUtils.writeStringToFile("{}", file);
        assertTrue(FileUtils.saveCacheKey(file, "Sun, 13 Dec 2026 18:00:00 GMT"));
        assertEquals("Sun, 13 Dec 2026 18:00:00 GMT",
                TimeFormatter.formatLastModified(file.lastModified()));
        assertFalse(FileUtils.saveCacheKey(file, "not a date"));
    }

    @Test
    public void streamsCopyAndDirectoriesDeleteWhole() throws Exception {
        File dir = new File(context.getCacheDir(), "VideoplayerCache/ep1");
        File part = new File(dir, "part0");
        assertTrue(FileUtils.writeStringToFile("0123456789", part));
        File copy = new File(context.getCacheDir(), "copy");
        assertTrue(FileUtils.writeStreamToFile(new FileInputStream(part), copy));
        assertEquals("0123456789", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(10, FileUtils.getDirectorySize(dir.getParentFile()));

        assertTrue(FileUtils.deleteFile(dir.getParent()));
        assertFalse(dir.getParentFile().exists());
        assertFalse(FileUtils.deleteFile(""));
    }

    @Test
    public void spaceChecksKeepTheMinimumFree() {
        String files = context.getFilesDir().getAbsolutePath();
        // 4 KiB blocks: 3000 blocks available is about 11.7 MiB
        ShadowStatFs.registerStats(files, 100000, 3000, 3000);
        assertTrue(FileUtils.hasSpaceInternal(context, 1024 * 1024));
        assertFalse(FileUtils.isOutOfSpace(context));
        assertTrue(FileUtils.hasEnoughSpace(context, 1024 * 1024));
        assertFalse(FileUtils.hasEnoughSpace(context, 2 * 1024 * 1024));

        ShadowStatFs.registerStats(files, 100000, 100, 100);
        assertTrue(FileUtils.isOutOfSpace(context));
    }
}
