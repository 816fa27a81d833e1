package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; surefire runs it only when named):
 * mvn -B test -Dtest=AppStart [-Dscreen=Flickr6685] [-Dclick=0 [-Dopen=RSSClassicContentActivity]]
 * Opens the launcher screen, or the named one, runs the services it starts as a device would,
 * optionally taps list entry N and follows the screen it opens (or the named one, with the same
 * extras), and for each screen prints the texts shown and saves a screenshot under
 * target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, app.getPackageName() + "." + screen);
        Activity activity = show(intent);
        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            View list = find(activity.getWindow().getDecorView(), RecyclerView.class);
            if (list == null) {
                list = find(activity.getWindow().getDecorView(), AbsListView.class);
            }
            int index = Integer.parseInt(click);
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).findViewHolderForAdapterPosition(index).itemView.performClick();
            } else {
                AbsListView listView = (AbsListView) list;
                listView.performItemClick(listView.getChildAt(index), index, index);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                System.out.println("The tap started: " + next);
                return;
            }
            if (!System.getProperty("open", "").isEmpty()) {
                // the tapped entry shown in another detail screen, with the same extras
                next.setClassName(app, app.getPackageName() + "." + System.getProperty("open"));
            }
            show(next);
        }
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // a second frame, once the images' cross-fade that the first one started has ended
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return activity;
    }

    /** Runs started services and lets loaders and image loads deliver, for about three seconds. */
    private static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 30; i++) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println("  [web page] " + (web.getLastLoadDataWithBaseURL() != null
                    ? Html.fromHtml(web.getLastLoadDataWithBaseURL().data).toString().trim() : web.getLastLoadedUrl()));
        } else if (view instanceof AbsListView) {
            // every entry of a list, also those scrolled out of the screen
            for (int i = 0; i < ((AbsListView) view).getCount(); i++) {
                System.out.println("  " + ((AbsListView) view).getItemAtPosition(i));
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
