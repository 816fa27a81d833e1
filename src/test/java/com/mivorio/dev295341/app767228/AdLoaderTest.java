/*
 * Robolectric tests of the ad banner. One opens the gallery viewer and checks that its house
 * banner shows and is later hidden. The other calls AdLoader.load directly over a table of
 * placements, suppression flags and auto-dismiss settings. For each case it checks how many
 * banners were added and whether the first one is still visible.
 */
package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void galleryViewerSlidesTheHouseBannerInAndOutAfter20Seconds() {
        // The gallery viewer loads its ads with placement UP.
        Activity viewer = Robolectric.buildActivity(Gallery136123_Content.class,
                new Intent().putExtra("index_position", 1)).setup().get();
        LinearLayout ads = viewer.findViewById(R.id.contentAdLayout);
        assertEquals(1, ads.getChildCount());
        TextView banner = (TextView) ads.getChildAt(0);
        assertEquals(viewer.getString(R.string.house_banner_text), banner.getText().toString());
        // Advancing the main looper 19 s runs every delayed post due by then, and the banner must
        // still be visible. With the check after 2 s more, this shows the hiding runs after 19 s
        // and by 21 s.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerPerPlacementSuppressionAndDismissPolicy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // placement, suppressed, auto-dismiss policy -> banners added, visibility after 21 s
        Object[][] cases = {
                {AdConfig.AdPlacement.NONE, false, true, 0, 0},
                {AdConfig.AdPlacement.UP, true, true, 0, 0},
                {AdConfig.AdPlacement.DOWN, false, true, 1, View.GONE},
                {AdConfig.AdPlacement.DOWN, false, false, 1, View.VISIBLE},
                {AdConfig.AdPlacement.UP, false, false, 1, View.VISIBLE},
        };
        for (Object[] c : cases) {
            // commit writes synchronously, so the preference is stored before load runs. Each case
            // puts in a fresh layout, so child counts start at zero.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("ad_auto_dismiss", (Boolean) c[2]).commit();
            LinearLayout layout = new LinearLayout(activity);
            activity.setContentView(layout);
            AdLoader.load(activity, layout, (AdConfig.AdPlacement) c[0], (Boolean) c[1]);
            // 21 s is past any 20-second dismissal. For example, DOWN, not suppressed, with
            // dismiss true ends with one GONE banner.
            ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
            String name = c[0] + " suppressed=" + c[1] + " dismiss=" + c[2];
            assertEquals(name, c[3], layout.getChildCount());
            if (layout.getChildCount() > 0) {
                assertEquals(name, c[4], layout.getChildAt(0).getVisibility());
            }
        }
    }
}
