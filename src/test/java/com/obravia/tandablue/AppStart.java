package com.obravia.tandablue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obravia.tandablue.utils.http.Urls;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.AppServices;
import standin.PlatformServer;

/**
 * Starts the app with Robolectric as its host: the platform stand-in on a free loopback port, the app's
 * own server setting (prefs My_url) pointed at it, then the manifest's launcher activity; prints the
 * screen that shows. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Input, as a user would give it, comes in -Dinput="step; step; ...", each step one of
 * "type <id> <text>", "click <id>", "item <id> <position>", "back", "wait <seconds>", "code <id> [<phone>]"
 * (types the picture code shown, or the SMS code the stand-in sent to the phone), "dialog <button> [<text>]"
 * (types into the open dialog and presses a button), "pause <seconds>" (real time, as double-tap guards count it),
 * "web [<link text>]" (prints the WebView's page as served; taps the link, which calls the page's bridge);
 * the screen is printed after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServices services = AppServices.fromSeed();
        PlatformServer server = services.register(new PlatformServer());
        try {
            Activity screen = boot(server.start(0), services.getAppKey());
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("Server (Urls.BASE): " + Urls.BASE);
            print(screen);
            for (String step : System.getProperty("input", "").split(";")) {
                if (step.isBlank()) continue;
                System.out.println("> " + step.trim());
                print(step(step));
            }
        } finally {
            server.stop();
        }
    }

    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The app's background tasks (its requests), run to completion whenever the app is let run. */
    private static final PausedExecutorService background = new PausedExecutorService();

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("  toast: " + toast);
        ShadowToast.reset();
    }

    /** The screen on top. */
    static Activity current() {
        return screens.peek().get();
    }

    /** Gives one input step to the screen on top; returns the screen that shows afterwards. */
    static Activity step(String step) throws Exception {
        String[] w = step.trim().split("\\s+", 3);
        Activity a = current();
        View view = w.length > 1 && !w[0].equals("wait") ? a.findViewById(a.getResources().getIdentifier(w[1], "id", a.getPackageName())) : null;
        switch (w[0]) {
            case "type": ((TextView) view).setText(w.length > 2 ? w[2] : ""); break;
            case "click": view.performClick(); break;
            case "item": {
                AdapterView<?> list = view instanceof AdapterView ? (AdapterView<?>) view : first(view, AdapterView.class);
                int position = Integer.parseInt(w[2]);
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                break;
            }
            case "back": a.onBackPressed(); break;
            case "phone": { String said = Phone.act(a, step.trim().substring(5)); if (said != null) System.out.println("  " + said); break; }
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(w[1]), TimeUnit.SECONDS); break;
            case "code": ((TextView) view).setText(w.length > 2 ? AppServices.sentCode(w[2]) : pictureCode(a)); break;
            case "dialog": dialogPress(w[1], w.length > 2 ? w[2] : null); break;
            case "pause": Thread.sleep(Long.parseLong(w[1]) * 1000); break; // real time, as the taps' double-tap guards count it
            case "web": web(a, step.trim().substring(3).trim()); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
        return settle();
    }

    /** The code a user reads off the picture (ValidationCode) on the screen. */
    private static String pictureCode(Activity a) throws Exception {
        java.lang.reflect.Field code = com.obravia.tandablue.view.ValidationCode.class.getDeclaredField("code");
        code.setAccessible(true);
        return (String) code.get(first(a.getWindow().getDecorView(), com.obravia.tandablue.view.ValidationCode.class));
    }

    /** Types text (if given) into the open dialog's field, then presses its button with the given label. */
    private static void dialogPress(String button, String text) {
        View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (text != null) first(root, EditText.class).setText(text);
        Deque<View> views = new ArrayDeque<>(List.of(root));
        for (View v; (v = views.poll()) != null; ) {
            if (v instanceof TextView && button.contentEquals(((TextView) v).getText())) { v.performClick(); return; }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Prints the page the screen's WebView was asked to load, as the server serves it; with a link text, taps it: the page calls the jsAndroidUtils bridge. */
    private static void web(Activity a, String link) throws Exception {
        android.webkit.WebView view = first(a.getWindow().getDecorView(), android.webkit.WebView.class);
        String url = shadowOf(view).getLastLoadedUrl(), page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        System.out.println("  page " + url + ": " + page.replaceAll("<title>.*?</title>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        java.util.regex.Matcher call = java.util.regex.Pattern.compile("jsAndroidUtils\\.(\\w+)\\('([^']*)'\\)[^<]*>" + java.util.regex.Pattern.quote(link) + "<").matcher(page);
        Object bridge = shadowOf(view).getJavascriptInterface("jsAndroidUtils");
        if (!link.isEmpty() && call.find() && bridge != null) bridge.getClass().getMethod(call.group(1), String.class).invoke(bridge, call.group(2));
    }

    private static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Lets the app run as a device would: opens the screens it starts, returns from those it finishes. */
    private static Activity settle() throws Exception {
        for (int hops = 0; hops < 8; hops++) {
            do shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS); while (background.runAll() > 0);
            Activity top = current();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
                continue;
            }
            screens.removeIf(c -> c.get().isFinishing() && c != screens.peek());
            if (top.isFinishing() && screens.size() > 1) {
                ActivityController<? extends Activity> done = screens.pop();
                shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                continue;
            }
            break;
        }
        return current();
    }

    /** Points the app at the stand-in and starts the launcher activity; returns the screen it ends on. */
    static Activity boot(int port, String appKey) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String origin = "http://127.0.0.1:" + port;
        app.getSharedPreferences("My_url", Context.MODE_PRIVATE).edit().putString("url_ip", "127.0.0.1")
                .putString("url_num", String.valueOf(port)).putString("url", origin + AppServices.SERVICES)
                .putString("url_appkey", appKey).putString("url_id", origin).commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        screens.clear();
        ShadowPausedAsyncTask.overrideExecutor(background);
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup());
        return settle();
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The texts shown, as "id: text" (an empty field shows its hint in brackets). */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() == 0 && tv instanceof EditText && tv.getHint() != null
                    ? "[" + tv.getHint() + "]" : tv.getTransformationMethod() == null ? tv.getText().toString()
                    : new StringBuilder(tv.getTransformationMethod().getTransformation(tv.getText(), tv)).toString();
            if (!text.isEmpty()) texts.add(idName(view) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
