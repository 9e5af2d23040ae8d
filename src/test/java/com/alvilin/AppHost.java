package com.alvilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.common.api.AccountApi;
import com.alvilin.common.config.HttpSetting;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.ContentServer;
import stubs.PushServer;

/**
 * The start, run by the README's command: it starts the stand-in servers and points the app's
 * settings at them before the Application is created (robolectric.properties makes it lazy),
 * lets every bindService reach its real service (robolectric.bindRealServices) and keeps the
 * started services running, mounts the external storage, runs off touch mode as a TV does,
 * launches the splash screen (or the intent in -Dapp.intent: an action or class, then key=value
 * extras), plays the remote keys in -Dapp.keys into the focused window on top, and prints the top
 * screen's visible text and writes target/screen.png. It moves the screens through their
 * lifecycle as the activity manager would, and a System.exit ends only that process's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static ContentServer content;
    public static PushServer push;
    private static final int DESTROYED = 0, STOPPED = 1, PAUSED = 2, RESUMED = 3;
    private static final List<ActivityController<? extends Activity>> stack =
            new ArrayList<ActivityController<? extends Activity>>();
    private static final Map<Activity, Integer> states = new HashMap<Activity, Integer>();
    private static final Set<ComponentName> services = new HashSet<ComponentName>();
    private static final Set<DataSource> streams = new HashSet<DataSource>();
    private static final Map<Toast, Long> toasts = new LinkedHashMap<Toast, Long>();
    private static int toastsShown;

    /** A System.exit from the app's code: it ends that process's screens, not the run. */
    static final class ProcessExit extends SecurityException {
    }

    @Test
    public void start() throws Throwable {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.alvilin.") && !frame.getClassName().startsWith("com.alvilin.AppHost")) {
                        throw new ProcessExit();
                    }
                }
            }
        });
        // Robolectric's native graphics look their buffer classes up once, on the main thread, before
        // the app's workers decode images (a worker's lookup aborts the process).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        startApp();
        // -Dapp.weixin: WeChat users who scanned the device's code (the device gets its id from the
        // account stand-in first); -Dapp.photos: files of the content server's /metro that the first
        // of them sends to the TV through the push server once the screen is open.
        String[] weixin = System.getProperty("app.weixin", "").trim().split("\\s+");
        String device = weixin[0].isEmpty() ? null : AccountApi.fetchUuidFromServer(RuntimeEnvironment.getApplication());
        for (String name : device == null ? new String[0] : weixin) {
            content.accounts.bindWeixin(device, "o-" + name, name);
        }
        launch(intent(System.getProperty("app.intent", "com.alvilin.launcher.SplashActivity")));
        // -Dapp.account: the phone binds this account with the pin code the TV shows.
        if (!System.getProperty("app.account", "").isEmpty()) {
            settle();
            String pin = AccountApi.getPinCode(RuntimeEnvironment.getApplication()).split(",")[0];
            content.accounts.bindAccount(pin, "u1", System.getProperty("app.account"));
        }
        int message = 1;
        for (String photo : System.getProperty("app.photos", "").trim().split("\\s+")) {
            for (int i = 0; i < 10 && !photo.isEmpty() && push.clients() == 0; i++) {
                settle();
            }
            if (!photo.isEmpty() && device != null) {
                pushPhoto(message++, "o-" + weixin[0], photo);
            }
        }
        // -Dapp.publish: each time the home screen comes on top, the content stand-in publishes one
        // more episode of this program.
        String publish = System.getProperty("app.publish", "");
        Activity below = null;
        String[] keys = System.getProperty("app.keys", "").trim().split("\\s+");
        for (int i = 0; i <= keys.length; i++) {
            if (!publish.isEmpty() && top() != below && top() != null
                    && top().getClass().getName().equals("com.alvilin.launcher.MainActivity")) {
                System.out.println("> the content server publishes an episode of " + publish);
                content.publishEpisode(publish);
            }
            below = top();
            if (i == keys.length) {
                break;
            }
            if (keys[i].equals("WAIT")) {
                settle();
            } else if (keys[i].equals("UNPLUG") || keys[i].equals("PLUG")) {
                System.out.println("> Ethernet cable " + (keys[i].equals("PLUG") ? "plugged in" : "pulled"));
                network(ConnectivityManager.TYPE_ETHERNET, keys[i].equals("PLUG"));
                settle();
            } else if (keys[i].equals("MOBILE")) {
                System.out.println("> the TV goes on mobile data");
                network(ConnectivityManager.TYPE_MOBILE, true);
                settle();
            } else if (!keys[i].isEmpty()) {
                // A key a second, as a user presses them; digits typed in a row come faster.
                boolean typing = keys[i].matches("\\d") && i + 1 < keys.length && keys[i + 1].matches("\\d");
                press(keys[i], typing ? 300 : 1000, 25);
            }
        }
        System.out.println(screenText());
        screenshot(new File("target/screen.png"));
    }

    /** Servers, settings, storage and input mode, as the device and its network would give them. */
    public static void startApp() throws Throwable {
        stack.clear();
        states.clear();
        services.clear();
        toasts.clear();
        toastsShown = 0;
        if (content == null) {
            content = new ContentServer(new File("stubs/data"));
            push = new PushServer();
        }
        String base = content.getBaseUrl();
        String port = base.substring(base.lastIndexOf(':'));
        JSONArray servers = new JSONArray()
                .put(new JSONObject().put("type", "list_server").put("url", "127.0.0.1").put("weight", 10))
                .put(new JSONObject().put("type", "list_tv_epg").put("url", base + "/ShowTimeService/").put("weight", 10));
        JSONObject config = new JSONObject()
                .put("serverlist", servers.toString())
                .put("client_port", port)
                .put("alvilin_search_domain", base)
                .put("server_time_url", base)
                .put("cloud_server", base + "/cloud")
                .put("live_tv_category", base + "/api/channel_type.json")
                .put("query_region_url", base + "/v2/iplookup")
                .put("online_custom_channels", base)
                .put("online_parameters_url", base + "/api/parameters/custom")
                .put("alvilin_upgrade_domain", base)
                .put("music_domain", base + "/music")
                .put("prevue_list_url", base + "/prevue/list")
                .put("weixin_tv_domain", base)
                .put("forum_photo_url", base + "/metro/avatars/%s.png")
                .put("weixin_push_host", "127.0.0.1")
                .put("weixin_push_port", push.port())
                .put("v2_plugin_config", new JSONObject().put("domain", base + "/plugins").toString());
        // -Dapp.config: more online-config keys for this run, as key=value words.
        for (String pair : System.getProperty("app.config", "").trim().split("\\s+")) {
            if (pair.contains("=")) {
                config.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        File file = new File("target/onlineconfig.json");
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.onlineconfig", file.getAbsolutePath());
        System.setProperty("robolectric.bindRealServices", "true");
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage of 16 GB with 8 GB free (or -Dapp.free MB), inside and on the card, in 4 KB blocks.
        int free = Integer.getInteger("app.free", 8192) * 256;
        ShadowStatFs.registerStats("/", 4000000, free, free);
        // The device's player under Robolectric plays what it is told about: every stand-in stream.
        for (JsonElement program : json("programs.json").getAsJsonArray()) {
            for (JsonElement episode : program.getAsJsonObject().getAsJsonArray("episodes")) {
                for (JsonElement source : episode.getAsJsonObject().getAsJsonArray("sources")) {
                    playable(source.getAsJsonObject().get("source").getAsString());
                }
            }
        }
        for (String list : new String[] {"channels", "custom_channels"}) {
            for (JsonElement channel : json("livetv.json").getAsJsonObject().getAsJsonArray(list)) {
                for (JsonElement url : channel.getAsJsonObject().getAsJsonArray("urls")) {
                    playable(url.getAsString());
                }
            }
        }
        for (Map.Entry<String, JsonElement> album : json("music.json").getAsJsonObject().getAsJsonObject("songs").entrySet()) {
            for (JsonElement song : album.getValue().getAsJsonArray()) {
                playable(song.getAsJsonObject().get("source").getAsString());
            }
        }
        for (JsonElement trailer : json("prevues.json").getAsJsonObject().getAsJsonArray("items")) {
            for (String source : new String[] {"primary_source", "backup_source"}) {
                playable(trailer.getAsJsonObject().getAsJsonObject(source).get("source").getAsString());
            }
        }
        // Any other address is out of reach: preparing it fails a second in with an I/O error, as
        // a device's player does (TvMediaPlayer).
        ShadowMediaPlayer.setMediaInfoProvider(source -> streams.contains(source) ? null
                : new ShadowMediaPlayer.MediaInfo(0, -1000));
        // Creates the Application, which binds and starts its services.
        Application app = RuntimeEnvironment.getApplication();
        // A TV on its Ethernet port; a start that no screen handles fails, as on a device.
        network(ConnectivityManager.TYPE_ETHERNET, true);
        shadowOf(app).checkActivities(true);
        // The app fetches its online parameters at start; on a fast network they are in before
        // its main thread gets on to its first screen.
        for (int i = 0; i < 300 && !content.getHost().equals(HttpSetting.domain); i++) {
            Thread.sleep(10);
        }
        // The system's package installer, which shows the install prompt for a downloaded package.
        ComponentName installer = new ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.InstallStart");
        PackageInfo installerPackage = new PackageInfo();
        installerPackage.packageName = installer.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(installerPackage);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("file");
        apk.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        HttpSetting.logcatUrl = base + "/logcat";
        settle(100, 100);
    }

    /** The Ethernet cable plugged in or pulled, or mobile data: the connectivity state and its sticky broadcast. */
    public static void network(int type, boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected ? info : null);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
        // Kept for later registrations, and heard by each receiver with the context that registered it, as on a
        // device, where a screen's own receiver (an inner class of the screen) hears with the screen; Robolectric
        // hands every receiver the sender's context.
        Map<String, Intent> sticky = ReflectionHelpers.getField(Shadow.extract(
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), "stickyIntents");
        sticky.put(change.getAction(), change);
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.matchAction(change.getAction())) {
                Context context = receiver.context;
                for (Field field : receiver.broadcastReceiver.getClass().getDeclaredFields()) {
                    if (field.getName().equals("this$0") && Context.class.isAssignableFrom(field.getType())) {
                        context = ReflectionHelpers.getField(receiver.broadcastReceiver, "this$0");
                    }
                }
                receiver.broadcastReceiver.onReceive(context, change);
            }
        }
    }

    private static JsonElement json(String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data", name).toPath()),
                StandardCharsets.UTF_8));
    }

    /** A stream the content stand-in serves (an address on it); others are out of reach. */
    private static void playable(String url) {
        if (!url.startsWith("{server}")) {
            return;
        }
        DataSource source = DataSource.toDataSource(url.replace("{server}", content.getBaseUrl()));
        streams.add(source);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1800000, 0);
        // as a device's player, it tells when the first frame is shown (events come after the start position)
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(source, info);
    }

    /** "action-or-class key=value ..." as an intent; digits make int extras. */
    public static Intent intent(String spec) {
        String[] words = spec.trim().split("\\s+");
        Intent intent = new Intent(words[0]);
        try {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(words[0]));
        } catch (ClassNotFoundException e) {
            // an action
        }
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            if (pair[1].matches("-?\\d+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        return intent;
    }

    /**
     * Starts the intent's activity as the activity manager would, by its launch mode: a running
     * single-task or -instance screen, or a single-top one on top, takes it as a new intent; else
     * the top screen pauses, the new one comes up, and the one below stops unless the new one is
     * translucent. Then it follows what it starts.
     */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("> " + component.getClassName() + (component.getPackageName().startsWith("com.android.")
                    ? ", the system's screen, for " + intent.getData() : " is not in the build"));
            return top();
        }
        System.out.println("> " + cls.getSimpleName());
        int launchMode = pm.getActivityInfo(component, 0).launchMode;
        boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        ActivityController<? extends Activity> below = topController();
        for (int i = 0; i < stack.size(); i++) {
            ActivityController<? extends Activity> running = stack.get(i);
            if (running.get().getClass() == cls && !running.get().isFinishing()
                    && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || (singleTop && running == below))) {
                for (int j = i + 1; j < stack.size(); j++) {
                    stack.get(j).get().finish();
                }
                running.newIntent(intent);
                settle();
                return top();
            }
        }
        if (below != null && states.get(below.get()) == RESUMED) {
            below.pause();
            states.put(below.get(), PAUSED);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        states.put(controller.get(), RESUMED);
        if (below != null && states.get(below.get()) == PAUSED && !translucent(controller.get())) {
            below.stop();
            states.put(below.get(), STOPPED);
        }
        settle();
        return top();
    }

    private static boolean translucent(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean translucent = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return translucent;
    }

    private static ActivityController<? extends Activity> topController() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i);
            }
        }
        return null;
    }

    /** The push server hands the TV a photo that this WeChat user sent: a file of the content server's /metro. */
    public static void pushPhoto(int message, String openid, String photo) throws Exception {
        push.push(message, "{\"type\":\"msg\",\"msg\":\"media\",\"data\":{\"type\":\"image\",\"id\":\"m"
                + message + "\",\"mediaid\":\"m" + message + "\",\"openid\":\"" + openid + "\",\"CreateTime\":"
                + System.currentTimeMillis() / 1000 + ",\"PicUrl\":\"" + content.getBaseUrl() + "/metro/" + photo
                + "\",\"MsgId\":\"" + message + "\"}}");
        settle();
    }

    public static Activity top() {
        ActivityController<? extends Activity> top = topController();
        return top == null ? null : top.get();
    }

    /**
     * Screens that finished themselves pause, the screen now on top comes back, and the finished
     * ones stop and are destroyed. A System.exit on the way ends every screen of that process.
     */
    private static void reap() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i >= stack.size() || !stack.get(i).get().isFinishing()) {
                continue;
            }
            ActivityController<? extends Activity> finished = stack.get(i);
            try {
                if (states.get(finished.get()) == RESUMED) {
                    finished.pause();
                    states.put(finished.get(), PAUSED);
                    deliverResult(finished.get());
                    resumeTop();
                }
                if (states.get(finished.get()) == PAUSED) {
                    finished.stop();
                }
                states.put(finished.get(), DESTROYED);
                stack.remove(finished);
                finished.destroy();
            } catch (RuntimeException e) {
                if (!(e instanceof ProcessExit) && !(e.getCause() instanceof ProcessExit)) {
                    throw e;
                }
                endProcess(process(finished.get()));
            }
        }
    }

    /** A screen started for a result hands it to the screen that asked, before that one resumes. */
    private static void deliverResult(Activity finished) {
        Activity caller = top();
        if (caller != null) {
            try {
                shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            } catch (RuntimeException e) {
                // the caller did not ask for a result
            }
        }
    }

    private static void resumeTop() {
        ActivityController<? extends Activity> top = topController();
        if (top != null && states.get(top.get()) != RESUMED) {
            if (states.get(top.get()) == STOPPED) {
                top.restart();
            }
            top.resume();
            states.put(top.get(), RESUMED);
        }
    }

    /** What the system does when a process exits: its screens go, the others stay. */
    private static void endProcess(String process) {
        System.out.println("> process " + process + " exited");
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(stack)) {
            if (process.equals(process(controller.get()))) {
                stack.remove(controller);
                states.put(controller.get(), DESTROYED);
            }
        }
        resumeTop();
    }

    private static String process(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getPackageName();
        }
    }

    /** Runs the main looper for a while (worker threads run meanwhile), starting what gets started. */
    public static void settle() throws Exception {
        settle(4000, 100);
    }

    /** Runs the main looper's clock on by millis in steps, as the wall clock moves. */
    private static void settle(int millis, int step) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        Canvas frame = null;
        for (int i = 0; i < millis / step; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            // the display draws a frame while a view asks for one (an animation runs, or a view changed, as a
            // scroller's page does until it stops)
            for (View window : windows()) {
                if (window.isDirty() || animating(window)) {
                    frame = frame != null ? frame : new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
                    draw(frame);
                    break;
                }
            }
            Thread.sleep(Math.max(0, start + (i + 1) * step - System.currentTimeMillis()));
            keepStartedServices(app);
            reap();
            tasks(app);
            toasts();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
                return;
            }
        }
    }

    /** The app's screens as its task, the top one first, as getRunningTasks reports them. */
    private static void tasks(Application app) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        if (top() != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top().getComponentName();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** Toasts as they are shown, with the looper time each leaves the screen. */
    private static void toasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : shown.subList(toastsShown, shown.size())) {
            System.out.println("> toast: " + toastText(toast).trim().replace('\n', ' '));
            toasts.put(toast, SystemClock.uptimeMillis() + (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000));
        }
        toastsShown = shown.size();
    }

    private static String toastText(Toast toast) {
        StringBuilder text = new StringBuilder();
        if (toast.getView() != null) {
            collect(toast.getView(), text);
        } else {
            text.append((String) ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
        }
        return text.toString();
    }

    /** A started service runs until it stops: the host holds a binding to each, which creates it. */
    private static void keepStartedServices(Application app) {
        for (Intent service = shadowOf(app).getNextStartedService(); service != null;
                service = shadowOf(app).getNextStartedService()) {
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            if (info != null && services.add(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name))) {
                app.bindService(service, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /** Settles until the top screen shows the text, for at most a few rounds. */
    public static String waitForText(String text) throws Exception {
        for (int i = 0; i < 5 && !screenText().contains(text); i++) {
            settle();
        }
        return screenText();
    }

    /** The windows over the top screen that are shown, from its own window up to the top one. */
    private static List<View> windows() {
        Object global = WindowManagerGlobal.getInstance();
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<View> windows = new ArrayList<View>();
        if (top() == null) {
            return windows;
        }
        View decor = top().getWindow().getDecorView();
        windows.add(decor);
        // the screen's own dialogs stand over it even when shown before it (from onCreate), then the windows after it
        IBinder token = top().getWindow().getAttributes().token;
        int screen = views.indexOf(decor);
        for (int i = 0; i < screen; i++) {
            if (views.get(i).isShown() && ((WindowManager.LayoutParams) views.get(i).getLayoutParams()).token == token) {
                windows.add(views.get(i));
            }
        }
        for (int i = screen + 1; i > 0 && i < views.size(); i++) {
            if (views.get(i).isShown()) {
                windows.add(views.get(i));
            }
        }
        return windows;
    }

    /** The window keys go to: the top one that takes focus (a dialog or popup over the screen). */
    public static View focusedWindow() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i > 0; i--) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.get(i).getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return windows.get(i);
            }
        }
        return windows.isEmpty() ? null : windows.get(0);
    }

    /** A remote key by its KeyEvent name without KEYCODE_ (DPAD_DOWN, ENTER, BACK, MENU, 5). */
    public static void press(String key) throws Exception {
        press(key, 4000, 100);
    }

    public static void press(String key, int millis, int step) throws Exception {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        View window = focusedWindow();
        if (window == null) {
            System.out.println("> key " + key + " on nothing");
            return;
        }
        View focused = window.findFocus();
        boolean handled = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // What ViewRootImpl does with an arrow key's down that nobody took: move the focus that way; the up
        // goes to the new focus.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!handled && direction != 0 && focused == null) {
            window.restoreDefaultFocus();
        } else if (!handled && direction != 0) {
            View next = focused.focusSearch(direction);
            if (next == null || next == focused || !next.requestFocus(direction)) {
                window.dispatchUnhandledMove(focused, direction);
            }
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        System.out.println("> key " + key + " on " + (top() == null ? "nothing" : top().getClass().getSimpleName())
                + ", focus " + window.findFocus());
        settle(millis, step);
    }

    /** The texts shown on the top screen, the windows over it and the toasts showing, one per line. */
    public static String screenText() {
        StringBuilder text = new StringBuilder();
        for (View window : windows()) {
            collect(window, text);
        }
        for (Map.Entry<Toast, Long> toast : toasts.entrySet()) {
            if (toast.getValue() > SystemClock.uptimeMillis() && !shadowOf(toast.getKey()).isCancelled()) {
                text.append(toastText(toast.getKey()));
            }
        }
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The screen as shown: the top screen with its dialogs and popups in place. */
    public static void screenshot(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A frame as the display draws it: each window shown at the clock's time (so view animations run on and a
     * removed view goes once its animation is over), where the window manager puts it by its gravity, position
     * and size.
     */
    private static void draw(Canvas canvas) {
        for (View window : windows()) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Rect frame = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, 1280, 720),
                    params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
    }

    /** Whether a view runs an animation, or holds a removed child until the child's animation is over. */
    private static boolean animating(View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            List<View> disappearing = ReflectionHelpers.getField(view, "mDisappearingChildren");
            if (disappearing != null && !disappearing.isEmpty()) {
                return true;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (animating(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
