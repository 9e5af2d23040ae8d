package com.alvilin.common.image.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.alvilin.common.image.CacheEntry;
import com.alvilin.common.util.HashUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ImageCachesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(File dir, String name, int bytes) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    @Test
    public void fileNamesAreTheUrlsMd5() {
        FileNameHasher hasher = new FileNameHasher();
        assertEquals(hasher.hash("http://a/1.png"), hasher.hash("http://a/1.png"));
        assertNotEquals(hasher.hash("http://a/1.png"), hasher.hash("http://a/2.png"));
        assertEquals(HashUtils.hashString("http://a/1.png"), hasher.hash("http://a/1.png"));
    }

    @Test
    public void diskCacheKeepsItsLimitsAndRestoresItsFolder() throws Exception {
        File dir = folder.newFolder("metro");
        DiskCache cache = new DiskCache(2, 1000);
        cache.setDirectory(dir.getPath());
        cache.initialize();
        File a = file(dir, "a", 100);
        File b = file(dir, "b", 100);
        File c = file(dir, "c", 100);
        cache.put("a", a.getPath());
        cache.put("b", b.getPath());
        cache.getEntry("a");
        cache.put("c", c.getPath());
        assertNull(cache.getEntry("b"));
        assertFalse(b.exists());
        assertEquals(a.getPath(), cache.getEntry("a").getValue());

        cache.put("d", file(dir, "d", 950).getPath());
        assertNotNull(cache.getEntry("d"));
        assertNull(cache.getEntry("a"));
        assertNull(cache.getEntry("c"));

        DiskCache restored = new DiskCache(10, 10000);
        restored.setDirectory(dir.getPath());
        restored.restore();
        assertEquals(new File(dir, "d").getPath(), restored.getEntry("d").getValue());
        restored.remove("d");
        assertFalse(new File(dir, "d").exists());
    }

    @Test
    public void diskCacheDownloadsFromTheServer() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/data"));
        try {
            File dir = folder.newFolder("image");
            DiskCache cache = new DiskCache(10, 1 << 20);
            cache.setDirectory(dir.getPath());
            cache.initialize();
            final AtomicReference<String> loaded = new AtomicReference<String>();
            cache.setListener(new DiskCache.DiskCacheListener() {
                @Override
                public void onImageLoaded(String key, String path, View view) {
                    loaded.set(key + " " + path);
                }
            });
            cache.start();
            String url = server.getBaseUrl() + "/metro/posters/p1001.png";
            cache.request(url, null);
            String key = new FileNameHasher().hash(url);
            for (int i = 0; i < 100 && cache.getEntry(key) == null; i++) {
                Thread.sleep(50);
            }
            CacheEntry entry = cache.getEntry(key);
            assertNotNull(entry);
            assertTrue(new File((String) entry.getValue()).length() > 0);
            for (int i = 0; i < 100 && loaded.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(url + " " + entry.getValue(), loaded.get());

            cache.request(server.getBaseUrl() + "/metro/posters/none.png", null);
            Thread.sleep(300);
            assertNull(cache.getEntry(new FileNameHasher().hash(server.getBaseUrl() + "/metro/posters/none.png")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void memoryCacheEvictsByBytesAndCount() {
        Bitmap first = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        int size = first.getRowBytes() * first.getHeight();
        MemoryCache cache = new MemoryCache(3, 2 * size);
        cache.initialize();
        cache.put("1", first);
        cache.put("2", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.getEntry("1");
        cache.put("3", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertTrue(cache.contains("1"));
        assertFalse(cache.contains("2"));
        assertEquals(2, cache.size());

        cache.removeAndRecycle("1");
        assertTrue(first.isRecycled());
        assertEquals(1, cache.snapshot().size());
    }
}
