package com.obravia.tandablue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obravia.tandablue.utils.http.Urls;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServices;
import standin.PlatformServer;

/**
 * Starts the app with Robolectric as its host: the platform stand-in on a free loopback port, the app's
 * own server setting (prefs My_url) pointed at it, then the manifest's launcher activity; prints the
 * screen that shows. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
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
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
        } finally {
            server.stop();
        }
    }

    /** Points the app at the stand-in and starts the launcher activity; returns the screen it ends on. */
    static Activity boot(int port, String appKey) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String origin = "http://127.0.0.1:" + port;
        app.getSharedPreferences("My_url", Context.MODE_PRIVATE).edit().putString("url_ip", "127.0.0.1")
                .putString("url_num", String.valueOf(port)).putString("url", origin + AppServices.SERVICES)
                .putString("url_appkey", appKey).putString("url_id", origin).commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int hops = 0; intent != null && hops < 5; hops++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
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
                    ? "[" + tv.getHint() + "]" : tv.getText().toString();
            if (!text.isEmpty()) texts.add(idName(view) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
