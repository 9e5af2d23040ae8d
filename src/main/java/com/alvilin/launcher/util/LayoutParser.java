/*
 * Builds the launcher's page layout from two XML texts. In the data text, each Data element
 * becomes an attribute map keyed by its id. The layout text's Layout, Pages, Page and Item
 * elements are walked in order, and each Item takes its attributes from that map through its data
 * attribute. The texts come either from local storage (a saved layout object, then an internal
 * file, then an asset) or from the network through HttpBaseApi. After a network fetch, the
 * layout's downloadable image URLs are scheduled as BitmapDownloadTasks, and the loading thread
 * blocks on a shared DownloadCounter until every task reports back; results go out through
 * LayoutCallback.
 */
package com.alvilin.launcher.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alvilin.common.api.HttpBaseApi;
import com.alvilin.common.image.BackgroundTask;
import com.alvilin.common.image.CacheEntry;
import com.alvilin.common.image.cache.DiskCache;
import com.alvilin.common.image.download.ImageDownloader;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.model.AppsData;
import com.alvilin.launcher.model.CategoryData;
import com.alvilin.launcher.model.CombData;
import com.alvilin.launcher.model.FavData;
import com.alvilin.launcher.model.ImageData;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Layout;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.PlayHistoryData;
import com.alvilin.launcher.model.SubjectListData;
import com.alvilin.launcher.model.TvData;
import com.alvilin.launcher.model.TvRecommendData;
import com.alvilin.launcher.model.UpgradeData;
import com.alvilin.launcher.model.WeixinData;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LayoutParser {
	
    /**
     * Fetches one image URL in the background and reports the outcome to the DownloadCounter
     * shared by all tasks of one downloadImages call.
     */
    static final class BitmapDownloadTask extends BackgroundTask {
        private final DiskCache loader;
        private final DownloadCounter counter;
        
        BitmapDownloadTask(DiskCache loader, DownloadCounter counter) {
            this.loader = loader;
            this.counter = counter;
        }

        /**
         * Makes up to three attempts and sleeps 300 ms after each failure, including the last, so
         * a URL that never succeeds adds about 900 ms of sleeping. An interrupt during the sleep
         * is printed and the loop carries on.
         */
        private static boolean downloadWithRetry(String path) {
            boolean success = false;
            for (int i = 0; i < 3; i++) {
                success = ImageDownloader.download(path);
                if (success) {
                    break;
                }
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return success;
        }
        
        /**
         * A missing path is left alone, so no empty file is created.
         */
        private static void touchFile(String path) {
            final File file = new File(path);
            if (file.exists()) {
                file.setLastModified(SystemUtil.getCurrentTime()); // touch
                                                                   // file
            }
        }
        
        /**
         * Works in two stages. If the cache already holds an entry under the hashed URL, its value
         * is downloaded with retries; on success its file time is refreshed and true is returned,
         * otherwise fetchEntry is called with the hash and the second stage runs. The second stage
         * gets an entry for the raw URL. Only a non-null entry with a non-empty value that
         * downloads within three attempts yields true, and that entry is then stored under the
         * hash. A Boolean is returned on every path, which onPostExecute unboxes.
         */
        @Override
        protected final Object doInBackground(Object url) {
            final String imageUrl = (String)url;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;

            final String key = loader.getHasher().hash(imageUrl);
            final CacheEntry entry = loader.getEntry(key);
            if (entry != null) {
                boolean ok = false;
                if (!StringUtil.isEmpty((String) entry.getValue())) {
                    ok = downloadWithRetry((String) entry.getValue());
                }
                if (ok) {
                    touchFile((String) entry.getValue()); // touch file
                    return true;
                } else {
                    loader.fetchEntry(key);
                }
            }

            Logger.verboseIfLauncherDebug(TAG, "download bitmap from: " + imageUrl);
            
            Boolean success = false;
            
            // A null entry or an empty value counts as a failure without any download attempt.
            final CacheEntry _entry = loader.fetchEntry(imageUrl);
            if (_entry == null) {
                success = false;
            } else if (StringUtil.isEmpty((String) _entry.getValue())) {
                loader.fetchEntry(imageUrl);
                success = false;
            } else if (downloadWithRetry((String) _entry.getValue())) {
                Logger.verboseIfLauncherDebug(TAG, "download bitmap from: " + imageUrl + " success");
                
                touchFile((String) _entry.getValue()); // touch file
                
                loader.getEntry(imageUrl);
                // Storing under the hash lets the first stage find this entry when the same URL is
                // scheduled again.
                loader.putEntry(key, _entry);
                success = true;
            } else {
                loader.fetchEntry(key);
                success = false;
            }

            return success;
        }
        
        /**
         * Runs once per finished task. The decrement and error count happen under the counter's
         * monitor, which downloadImages releases only while waiting, so no update interleaves with
         * the queueing loop. notifyAll wakes the waiter once nothing is pending. Example: three
         * tasks queued and one returns false, so pendingCount goes 3, 2, 1, 0 and errorCount ends
         * at 1.
         */
        @Override
        protected final void onPostExecute(Object result) {
            final Boolean success = (Boolean)result;
            synchronized (counter) {
                counter.pendingCount--;
                if (!success) {
                    counter.errorCount++;
                }
                if (counter.pendingCount <= 0) {
                    counter.notifyAll();
                }
            }
        }

        /**
         * Routes the generic entry point through scheduleUrl, so every scheduled task is counted
         * as pending.
         */
        @Override
        public final void schedule(Object url, int afterDelay) {
            scheduleUrl((String)url, afterDelay);
        }
        
        /**
         * The count is raised before BackgroundTask gets the task, so it never falls below the
         * number of tasks still outstanding.
         */
        public final void scheduleUrl(String url, int afterDelay) {
            synchronized (counter) {
                counter.pendingCount++;
            }
            super.schedule(url, afterDelay);
        }
    }

    /**
     * Each load calls onLayoutLoaded exactly once, with null pages on failure. onVersion is called
     * before it, and only after a successful network load.
     */
    public interface LayoutCallback {
        /**
         * imageList holds the item image URLs queued for download; it stays empty on the cache
         * path.
         */
        void onLayoutLoaded(boolean isCache, Pages pages, List<String> imageList, String sectionId);
        void onVersion(String version);
    }
    
    /**
     * pendingCount is the number of tasks scheduled but not yet reported, and errorCount the
     * number that returned false. Both are changed only while holding this instance's monitor.
     */
    static final class DownloadCounter {
        volatile int pendingCount;
        volatile int errorCount;
    }
	
	private final static String TAG = "LayoutParser";
	
	static {
	    // Runs once when the class loads, before any BitmapDownloadTask can be scheduled.
	    BackgroundTask.init();
	}

    /**
     * Picks the ItemData subclass from the type and subtype attributes and returns null for any
     * other type, which parseItemAttrs then drops. Combina subtypes are compared case-sensitively
     * and most image subtypes case-insensitively, so subtype history gives CombData under combina
     * but FavData under image. An unmatched subtype falls back to CombData or ImageData, and tv
     * items get no link.
     */
    private static ItemData createItem(HashMap<String, String> attrs, String linkToPage) {
        ItemData item = null;
        String type = attrs.get("type");
        if ("tv".equals(type)){
            item = new TvData(attrs);
        } else if ("apps".equals(type)) {
            item = new AppsData(attrs, linkToPage);
        } else if ("combina".equals(type)) {
            String subtype = attrs.get("subtype");
            if (subtype == null) {
                item = new CombData(attrs, linkToPage);
            } else {
                if (subtype.equals("History")) {
                    item = new PlayHistoryData(attrs, linkToPage);
                } else if(subtype.equals("Category")){
                    item = new CategoryData(attrs, linkToPage);
                }else if(subtype.equals("Subject")){
                    item = new SubjectListData(attrs, linkToPage);
                } else {
                    item = new CombData(attrs, linkToPage);

                }
            }
        } else if("image".equals(type)){
            final String subtype = attrs.get("subtype");
            Log.d("test", "subtype = " + subtype);
            if(subtype == null){
                item = new ImageData(attrs, linkToPage);
            } else if(subtype.equalsIgnoreCase("History")){
                item = new FavData(attrs, linkToPage);
            } else if(subtype.equalsIgnoreCase("WeixinShare")){
                item = new WeixinData(attrs, linkToPage);
            } else if(subtype.equalsIgnoreCase("ContactUs")){
                item = new UpgradeData(attrs, linkToPage);
            } else if(subtype.equalsIgnoreCase("TvRecommend")){
                item = new TvRecommendData(attrs, linkToPage);
            }
            else if(subtype.equals("SmallSubject")){
                item = new ImageData(attrs, linkToPage);
            }            
            else if(subtype != null){
                item = new ImageData(attrs, linkToPage);
            }
        }
        if(item != null){
            item.width = StringUtil.toInt(attrs.get("width"));
            item.height = StringUtil.toInt(attrs.get("height"));
        }
        return item;
    }
    
    /**
     * Returns an empty Layout when either text is empty, but null when parsing throws. The data is
     * parsed first because each layout Item looks up its attributes in the finished data map.
     */
    private static final Layout parseLayout(String data, String layout) {
        final Layout layoutObject = new Layout();
        if (StringUtil.isEmpty(data) || StringUtil.isEmpty(layout)) {
            return layoutObject;
        }
        
        try {
            final HashMap<String, HashMap<String, String>> dataItems = new HashMap<String, HashMap<String, String>>();
            parseDataXml(data, dataItems);
            parseLayoutXml(layout, layoutObject, dataItems);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }

        return layoutObject;
    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    private static final String readAsset(Context context, String fileName) {
        String text = null;

        try {
            text = StringUtil.readStream(context.getAssets().open(fileName,
                    AssetManager.ACCESS_BUFFER));
        } catch (IOException e) {
            Logger.info(TAG, "can't read asset file: " + fileName);
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Loads the main layout, whose data and layout parts share one file split by the divider
     * marker. With cache set, it tries the saved layout object, then the internal file, then the
     * bundled asset, and reports whatever results. Otherwise it fetches the file through
     * HttpBaseApi and downloads the images. Unless every download succeeds, it reports null pages.
     */
    public static final void loadLayout(Context context, LayoutCallback callback, DiskCache loader, boolean cache) {
        Logger.verbose(TAG, "********************** read layout and data: " + cache + "; sectionId : "+"");
        boolean success = true;
        final List<String> imageList = new ArrayList<String>();
        Layout layout = null;
        if (cache) { 
            // The saved layout is used only if it was stored under the current layout file name.
            // When the stored name differs, the saved layout is cleared and the current name is
            // recorded.
            final String layoutFileName = layoutFileName("");
            if (StringUtil.isEqual(layoutFileName, LauncherSettings.getMetroLayoutName(context,""))) {
                // read cached metro layout
                Logger.debug(TAG, "read cache metro");
                layout = LauncherSettings.loadMetroLayout(context,"");
            } else {
                // metro layout file name changed, and the metro layout is invalid
                // so, delete metro layout from cache.
                Logger.warn(TAG, "metro layout file name has changed, so clear cache metro");
                LauncherSettings.saveMetroLayout(context, (Layout) null,"");
                LauncherSettings.setMetroLayoutFileName(context, layoutFileName(""), "");
            }
            
            if (layout == null || !layout.isValid()) {
                Logger.debug(TAG, "read cache metro failed, read from xml file  ");
                final String layoutContent = "mediatube_layout_data_22.xml";
                // If the internal file is unreadable or yields no valid layout, it is deleted
                // before falling back to the asset of the same name.
                layout = parseWithDivider(readCachedFile(context, layoutContent));
                if (layout == null || !layout.isValid()) {
                    File cacheFile = context.getFileStreamPath(layoutContent);
                    if (cacheFile != null && cacheFile.exists()) {
                        cacheFile.delete();
                    }

                    Logger.debug(TAG, "read xml file metro failed, read from asset  ");

                    layout = parseWithDivider(readAsset(context, layoutContent));
                }
            }

        } else {
            if (loader == null) {
                Logger.warn(TAG, "&&&&&&&&&&& sdcard cache is null");
                callback.onLayoutLoaded(cache, null, imageList,"");
                return;
            }

            // download
            final HttpBaseApi api = HttpBaseApi.getInstance();
            String layoutContent = api.fetchStringWithLocalCache(context,
                    "mediatube_layout_data_22.xml");
            layout = parseWithDivider(layoutContent);
            // downloadImages returns false for a null layout, so layout is non-null whenever the
            // success branch dereferences it.
            success = downloadImages(loader, layout, imageList);
            if (success) {
                // Only a valid layout is saved, but onVersion and onLayoutLoaded still run for an
                // invalid one.
                if (layout.isValid()) {
                    
                    LauncherSettings.saveMetroLayout(context, layout,"");
                }
                callback.onVersion(loader.getVersion());
            } else {
                callback.onLayoutLoaded(cache, null, imageList, "");
                return;
            }
        }

        callback.onLayoutLoaded(cache, layout == null ? null : layout.getPages(), imageList, "");
    }
    
    /**
     * Follows the same flow as loadLayout for one section, except that data and layout come from
     * two separate files named from sectionId and no divider is used. The data file's text is
     * passed as parseLayout's data argument and the layout file's text as its layout argument.
     */
    public static final void loadSectionLayout(Context context, LayoutCallback callback, DiskCache loader, boolean cache,String sectionId) {
        Logger.verbose(TAG, "********************** read layout and data: " + cache + "; sectionId : "+sectionId);
        boolean success = true;
        final List<String> imageList = new ArrayList<String>();
        Layout layout = null;
        if (cache) { 
            final String layoutFileName = layoutFileName(sectionId);
            if (StringUtil.isEqual(layoutFileName, LauncherSettings.getMetroLayoutName(context,sectionId))) {
                // read cached metro layout
                Logger.debug(TAG, "read cache metro");
                layout = LauncherSettings.loadMetroLayout(context,sectionId);
            } else {
                // metro layout file name changed, and the metro layout is invalid
                // so, delete metro layout from cache.
                Logger.warn(TAG, "metro layout file name has changed, so clear cache metro");
                LauncherSettings.saveMetroLayout(context, (Layout) null,sectionId);
                LauncherSettings.setMetroLayoutFileName(context, layoutFileName(sectionId), sectionId);
            }
            
            if (layout == null || !layout.isValid()) {
                Logger.debug(TAG, "read cache metro failed, read from xml file  ");
                // For example, sectionId sports reads sports_data_3.xml and sports_layout_3.xml,
                // while an empty sectionId reads mediatube_data_22.xml and
                // mediatube_layout_22.xml.
                final String layoutContent = readCachedFile(context, dataFileName(sectionId));
                final String dataItems = readCachedFile(context, layoutFileName(sectionId));
                layout = parseLayout(layoutContent, dataItems);
                // Unlike loadLayout, this keeps the internal files when they fail to parse.
                if (layout == null || !layout.isValid()) {
                  
                    Logger.debug(TAG, "read xml file metro failed, read from asset  ");
                    final String assetContent = readAsset(context, dataFileName(sectionId));
                    final String assetItems = readAsset(context, layoutFileName(sectionId));
                    layout = parseLayout(assetContent, assetItems);

                }
            }
           
        } else {
            if (loader == null) {
                Logger.warn(TAG, "&&&&&&&&&&& sdcard cache is null");
                callback.onLayoutLoaded(cache, null, imageList,sectionId);
                return;
            }
         
            // download
            final HttpBaseApi api = HttpBaseApi.getInstance();
            // If either fetched text is empty, parseLayout returns an empty Layout rather than
            // null.
            String layoutContent = api.fetchStringWithLocalCache(context,
                    dataFileName(sectionId));
            String dataItems = api.fetchStringWithLocalCache(context,
                    layoutFileName(sectionId));
            layout = parseLayout(layoutContent, dataItems);
            success = downloadImages(loader, layout, imageList);
            if (success) {
                if (layout.isValid()) {
                    LauncherSettings.saveMetroLayout(context, layout, sectionId);
                }
                callback.onVersion(loader.getVersion());
            } else {
                callback.onLayoutLoaded(cache, null, imageList, sectionId);
                return;
            }
        }

        callback.onLayoutLoaded(cache, layout == null ? null : layout.getPages(), imageList, sectionId);
    }
    
    /**
     * Queues the page background plus each item URL that is non-empty and does not contain
     * subject. Null or invalid pages queue nothing, which leaves the count at zero. The background
     * is not added to imageList, and item URLs are added even when isDownloadable rejects them. A
     * URL used by several items is queued once per use.
     */
    private static final void queueImages(DiskCache loader, DownloadCounter counter, Pages pages, List<String> imageList) {
        if ((pages == null) || !pages.isValid()) {
            Logger.warn(TAG, "invalid pages data, no need download bitmap.");
            return;
        }
        
        queueImage(loader, counter, pages.background);
        
        final List<Page> pageList = pages.getPageList();
        for (Page page : pageList) {
            final List<ItemData> children = page.getItems();
            for (ItemData item : children) {
                final String[] urls = item.needDownloadUrl();
                if ((urls != null) && (urls.length > 0)) {
                    for (String url : urls) {
                        if (!StringUtil.isEmpty(url) && !url.contains("subject")) {
                            queueImage(loader, counter, url);
                            imageList.add(url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Values that are not downloadable get no task, so they neither raise the pending count nor
     * count as errors.
     */
    private static final void queueImage(DiskCache loader, DownloadCounter counter, String image) {
        if (isDownloadable(image)) {
            new BitmapDownloadTask(loader, counter).scheduleUrl(image, 0);
        }
    }
    
    /**
     * Fills the given Layout in place during one pass over the events. A Page start tag opens a
     * new current Page, and each Item is attached to that page, so an Item must come after a Page
     * start tag. On the Page end tag, the page gets its parent Pages and is added only if valid.
     * Errors are printed and rethrown, and parseLayout turns them into null.
     */
    private static final void parseLayoutXml(
            String text, Layout layout,
            HashMap<String, HashMap<String, String>> dataItems) throws Throwable {
        Logger.verboseIfLauncherDebug(TAG, "*********** parse layout: " + text);
        XmlPullParser parser = null;
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(text));
            // Skips the prolog, so the loop begins on the root element and reads its attributes
            // like any other tag.
            skipToStartTag(parser);
            int eventType = parser.getEventType();
            Page page = null;

            final Pages pages = layout.getPages();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    if ("Layout".equals(name)) {
                        parseLayoutAttrs(parser, layout);
                    } else if ("Pages".equals(name)) {
                        parsePagesAttrs(parser, pages);
                    } else if ("Page".equals(name)) {
                        page = new Page();
                        parsePageAttrs(parser, page);
                    } else if ("Item".equals(name)) {
                        parseItemAttrs(parser, page, dataItems);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("Page".equals(parser.getName())) {
                        page.setPages(pages);

                        if (page.isValid()) {
                            pages.addPage(page);
                        }
                    }
                }

                eventType = parser.next();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            throw th;
        } finally {
            FileUtils.closeQuietly((Closeable) null);
        }
    }

    /**
     * Collects each Data element anywhere in the text into dataItems; the Datas wrapper and any
     * other elements are ignored, and nesting is not checked.
     */
    private static final void parseDataXml(
            String text, HashMap<String, HashMap<String, String>> dataItems) throws Throwable {
        Logger.verboseIfLauncherDebug(TAG, "*********** parse data: " + text);
        XmlPullParser parser = null;
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(text));
            skipToStartTag(parser);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    if (!"Datas".equals(name) && "Data".equals(name)) {
                        parseDataAttrs(parser, dataItems);
                    }
                }

                eventType = parser.next();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            throw th;
        } finally {
            FileUtils.closeQuietly((Closeable) null);
        }
    }

    /**
     * Advances at least one event, past the document start, to the first start tag. If none
     * exists, the parser stays at END_DOCUMENT, the callers' loops never run, and their outputs
     * stay empty.
     */
    private static final void skipToStartTag(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        int eventType = 0;
        do {
            eventType = parser.next();
        } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
        
        if (eventType != XmlPullParser.START_TAG) {
            Logger.warn(TAG, "the first valid type is not a start tag.");
        }
    }

    private static final void parseLayoutAttrs(XmlPullParser parser, Layout layout) {
        final int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            final String name = parser.getAttributeName(i).trim();
            final String value = parser.getAttributeValue(i).trim();
            if ("version".equals(name)) {
                layout.setVersion(StringUtil.toLong(value));
            }
        }
    }

    /**
     * Unknown attributes are ignored. click_event is read here, on the Page start tag, before any
     * of the page's Items, because parseItemAttrs passes it to each of them as the link.
     */
    private static final void parsePageAttrs(XmlPullParser parser, Page page) {
        final int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            final String name = parser.getAttributeName(i).trim();
            final String value = parser.getAttributeValue(i).trim();
            if ("label".equals(name)) {
                page.title = value;
            } else if ("icon".equals(name)) {
                page.iconUrl = value;
            } else if ("def_icon".equals(name)) {
                page.defaultIconUrl = value;
            } else if ("category".equals(name)) {
                page.category = ItemLinkUtil.parsePageType(value);
            } else if("halfHeight".equals(name)){
                page.halfHeight = StringUtil.toInt(value);
            } else if("halfWidth".equals(name)){
                page.halfWidth = StringUtil.toInt(value);
            }else if("paddingX".equals(name)){
                page.paddingX = StringUtil.toInt(value);
            }else if("paddingY".equals(name)){
                page.paddingY = StringUtil.toInt(value);
            }else if("statusHeight".equals(name)){
                page.statusHeight = StringUtil.toInt(value);
            }else if("statusPaddingX".equals(name)){
                page.statusPaddingX = StringUtil.toInt(value);
            }else if("statusPaddingY".equals(name)){
                page.statusPaddingY = StringUtil.toInt(value);
            }else if("status_display".equals(name)){
                page.statusBarMode = StringUtil.toInt(value);
            } else if("click_event".equals(name)){
                page.clickEvent = value;
            }
        }
    }

    /**
     * Resolves an Item through its data attribute alone. The Item is dropped silently when its id
     * is missing from dataItems, when createItem does not know its type, or when isValid rejects
     * it. A valid item whose backupId names another Data entry also gets a backup built from that
     * entry; the backup is not validated and may be null.
     */
    private static final void parseItemAttrs(XmlPullParser parser, Page page,
            HashMap<String, HashMap<String, String>> dataItems) {
        final int attrCount = parser.getAttributeCount();
        HashMap<String, String> attrs = null;
        for (int i = 0; i < attrCount; i++) {
            final String name = parser.getAttributeName(i).trim();
            final String value = parser.getAttributeValue(i).trim();
            if ("data".equals(name)) {
                attrs = dataItems.get(value);
            }
        }
        if (attrs != null) {
            final ItemData item = createItem(attrs, page.clickEvent);
            
            if ((item != null) && item.isValid()) {
                //backup
                if(!StringUtil.isEmpty(item.backupId) && dataItems.get(item.backupId) != null){
                    item.backupData = createItem(dataItems.get(item.backupId), page.clickEvent);
                }
                page.addItem(item);
            }
        }
    }

    /**
     * background goes through resolveUrl like the data URLs; the other known attributes are parsed
     * with StringUtil.toInt.
     */
    private static final void parsePagesAttrs(XmlPullParser parser, Pages pages) {
        final int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            final String name = parser.getAttributeName(i).trim();
            final String value = parser.getAttributeValue(i).trim();
            if ("background".equals(name)) {
                pages.background = resolveUrl(value);
            } else if("tabHeight".equals(name)){
                pages.tabHeight = StringUtil.toInt(value);
            } else if("tabPaddingX".equals(name)){
                pages.tabPaddingX= StringUtil.toInt(value);
            } else if("tabPaddingY".equals(name)){
                pages.tabPaddingY  = StringUtil.toInt(value);
            } else if("pagerPaddingX".equals(name)){
                pages.pagerPaddingX = StringUtil.toInt(value);
            } else if("pagerPaddingY".equals(name)){
                pages.pagerPaddingY = StringUtil.toInt(value);
            } else if("pagerHalfHeight".equals(name)){
                pages.pagerHalfHeight = StringUtil.toInt(value);
            } else if("statusHeight".equals(name)){
                pages.statusHeight = StringUtil.toInt(value);
            } else if("statusPaddingX".equals(name)){
                pages.statusPaddingX = StringUtil.toInt(value);
            } else if("statusPaddingY".equals(name)){
                pages.statusPaddingY = StringUtil.toInt(value);
            }
        }
    }

    /**
     * Stores every attribute of one Data element, trimmed, under its id. A later Data with the
     * same id replaces the earlier one, and one without an id is stored under the null key. url,
     * background, icon, icon1 and icon2 go through resolveUrl here, so items receive them ready
     * for download.
     */
    private static final void parseDataAttrs(
            XmlPullParser parser, HashMap<String, HashMap<String, String>> dataItems) {
        final int attrCount = parser.getAttributeCount();
        final HashMap<String, String> map = new HashMap<String, String>(attrCount);
        for (int i = 0; i < attrCount; i++) {
            final String name = parser.getAttributeName(i).trim();
            String value = parser.getAttributeValue(i).trim();
            if ("url".equals(name) || "background".equals(name)
                    || "icon".equals(name) || "icon1".equals(name)
                    || "icon2".equals(name)) {
                value = resolveUrl(value);
            }
            map.put(name, value);
        }

        try {
            dataItems.put(map.get("id"), map);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Blocks the calling thread until every queued task has reported. The monitor is held while
     * queueing, so no result is applied before all tasks are counted; wait then releases it so
     * onPostExecute can run. Returns false for a missing loader or layout, true when nothing was
     * queued, and otherwise true only if no task failed: five queued with one failure gives
     * errorCount 1 and false.
     */
    private static final boolean downloadImages(DiskCache loader, Layout layout, List<String> imageList) {
        if ((loader == null) || (layout == null)) {
            return false;
        }
        
        Logger.verbose(TAG, "&&&&&&&&&&&&&&&&&&&&&&&&&&&& begin download metro: "
                + SystemUtil.getCurrentTime());
        
        final DownloadCounter counter = new DownloadCounter();
        synchronized (counter) {
            queueImages(loader, counter, layout.getPages(), imageList);
            
            Logger.verbose(TAG, "&&&&&&&&&&&&&& task count: " + counter.pendingCount);
            // Interrupts are printed and the wait resumes, so only a pending count of zero or less
            // ends the loop.
            while (counter.pendingCount > 0) {
                synchronized (counter) {
                    try {
                        counter.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        Logger.verbose(TAG, "&&&&&&&&&&&&&&&&&&&&&&&&&&&& end download metro: "
                + SystemUtil.getCurrentTime());
        
        Logger.verbose(TAG, "&&&&&&&&&&&&&& error count: " + counter.errorCount);
        
        return counter.errorCount == 0;
    }

    /**
     * Whether the image has to be downloaded as a bitmap.
     * 
     * @param imageUrl image url
     */
    public static final boolean isDownloadable(String imageUrl) {
        // Rejected values schedule no download in queueImage.
        return !StringUtil.isEmpty(imageUrl) && !ItemLinkUtil.isColor(imageUrl)
                && !ItemLinkUtil.isFileUrl(imageUrl) && !ItemLinkUtil.isAssetUrl(imageUrl);
    }

    /**
     * Returns null on any failure instead of throwing, which the parse helpers treat as missing
     * input.
     */
    private static final String readCachedFile(Context context, String fileName) {
        String text = null;
        try {
            text = StringUtil.readInternalFile(context, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Null or empty gives an empty string. Values starting with www, 192, http, # or file: are
     * returned unchanged, and anything else goes through HttpBaseApi.buildUrl. For example,
     * img/a.png goes through buildUrl, while #ff0000 stays as it is.
     */
    private static final String resolveUrl(String url) {
        String resolvedUrl = url;

        if (url == null || "".equals(url)) {
            resolvedUrl = "";
        } else if (!url.startsWith("www") && !url.startsWith("192") && !url.startsWith("http")
                && !url.startsWith("#") && !url.startsWith("file:")) {
            resolvedUrl = HttpBaseApi.buildUrl(url);
        } 
        return resolvedUrl;
    }

    /**
     * The marker is 14 characters long: the text before it is the data XML and the text after it
     * is the layout XML. For A<!--divider-->B the marker starts at 1, so the data is A and the
     * layout starts at 15, giving B. Without a marker, indexOf returns -1, substring throws, and
     * the caught exception yields null, as empty text does.
     */
    private static final Layout parseWithDivider(String text) {
        try {
            if (!StringUtil.isEmpty(text)) {
                final int divider = text.indexOf("<!--divider-->");
                final String dataItems = text.substring(0, divider);
                final String layoutText = text.substring(divider + 14);
                return parseLayout(dataItems, layoutText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * An empty sectionId selects the main data file; any other id gets its own file name built
     * from it.
     */
    private static final String dataFileName(String sectionId) {
        return StringUtil.isEmpty(sectionId)
                ? "mediatube_data_22.xml"
                : sectionId + "_data_3.xml";
    }

    /**
     * This name is also what both load methods compare with the stored name to decide whether the
     * saved layout is still current.
     */
    private static final String layoutFileName(String sectionId) {
        return StringUtil.isEmpty(sectionId)
                ? "mediatube_layout_22.xml"
                : sectionId + "_layout_3.xml";
    }
}
