package com.alvilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.backend.BackendService;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.upgrade.UpgradeService;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.ContentServer;
import stubs.PushServer;

/**
 * The start, run by the README's command: it starts the stand-in servers and points the app's
 * settings at them, creates the services and hands their binders to bindService, launches the
 * splash screen (or the intent in -Dapp.intent: an action or class, then key=value extras), plays
 * the remote keys in -Dapp.keys, and prints the top screen's visible text and writes
 * target/screen.png. It follows the activities the app starts, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static ContentServer content;
    public static PushServer push;
    private static final List<ActivityController<? extends Activity>> stack =
            new ArrayList<ActivityController<? extends Activity>>();

    @Test
    public void start() throws Throwable {
        startApp();
        launch(intent(System.getProperty("app.intent", "com.alvilin.launcher.SplashActivity")));
        for (String key : System.getProperty("app.keys", "").trim().split("\\s+")) {
            if (!key.isEmpty()) {
                press(key);
            }
        }
        System.out.println(screenText());
        screenshot(new File("target/screen.png"));
    }

    /** Servers, settings and services, as the device and its network would give them. */
    public static void startApp() throws Throwable {
        stack.clear();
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
                .put("weixin_tv_domain", base)
                .put("weixin_push_host", "127.0.0.1")
                .put("weixin_push_port", push.port())
                .put("v2_plugin_config", new JSONObject().put("domain", base + "/plugins").toString());
        File file = new File("target/onlineconfig.json");
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.onlineconfig", file.getAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.loadUmengParams(app);
        HttpSetting.loadSettings(app);
        HttpSetting.logcatUrl = base + "/logcat";
        String pkg = app.getPackageName();
        // The device's player under Robolectric plays what it is told about: every stand-in stream.
        for (JsonElement program : JsonParser.parseString(new String(Files.readAllBytes(new File(
                "stubs/data/programs.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            for (JsonElement episode : program.getAsJsonObject().getAsJsonArray("episodes")) {
                for (JsonElement source : episode.getAsJsonObject().getAsJsonArray("sources")) {
                    String url = source.getAsJsonObject().get("source").getAsString().replace("{server}", base);
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                            new ShadowMediaPlayer.MediaInfo(1800000, 0));
                }
            }
        }
        bind(app, new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE").setPackage(pkg), BackendService.class);
        bind(app, new Intent(app, PluginService.class), PluginService.class);
        bind(app, new Intent("alvilin.intent.action.MEDIATUBE.UPGRADESERVER").setPackage(pkg), UpgradeService.class);
    }

    private static void bind(Application app, Intent intent, Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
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

    /** Starts the intent's activity on top and follows what it starts. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("> " + component.getClassName() + " is not in the build");
            return top();
        }
        System.out.println("> " + cls.getSimpleName());
        int launchMode = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(component, 0).launchMode;
        for (ActivityController<? extends Activity> running : stack) {
            if (running.get().getClass() == cls && !running.get().isFinishing()
                    && launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                running.newIntent(intent);
                settle();
                return top();
            }
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        settle();
        return top();
    }

    public static Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i).get();
            }
        }
        return null;
    }

    /** Runs the main looper for a while (worker threads run meanwhile), starting what gets started. */
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && !running(next)
                    && (next.getComponent() != null || app.getPackageManager().resolveActivity(next, 0) != null)) {
                launch(next);
                return;
            }
        }
    }

    /** Whether a screen on the stack was started with this intent (Robolectric reports those starts too). */
    private static boolean running(Intent intent) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (!controller.get().isFinishing() && intent.filterEquals(controller.get().getIntent())) {
                return true;
            }
        }
        return false;
    }

    /** Settles until the top screen shows the text, for at most a few rounds. */
    public static String waitForText(String text) throws Exception {
        for (int i = 0; i < 5 && !screenText().contains(text); i++) {
            settle();
        }
        return screenText();
    }

    /** A remote key by its KeyEvent name without KEYCODE_ (DPAD_DOWN, ENTER, BACK, MENU, 5). */
    public static void press(String key) throws Exception {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        View focused = decor.findFocus();
        if (decor.isInTouchMode()) {
            (focused != null ? focused : decor).requestFocusFromTouch();
            focused = decor.findFocus();
        }
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        handled |= activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // What ViewRootImpl does with an arrow key nobody took: move the focus that way.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        System.out.println("> key " + key + " on " + top().getClass().getSimpleName() + ", focus "
                + activity.getWindow().getDecorView().findFocus());
        settle();
    }

    /** The texts shown on the top screen, one per line. */
    public static String screenText() {
        StringBuilder text = new StringBuilder();
        collect(top().getWindow().getDecorView(), text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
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

    public static void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
