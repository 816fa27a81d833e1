package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen: sets the layout, the toolbar with Up to the parent screen, and reports the
 * screen to Analytics.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract void setContentView();
    protected abstract boolean isToolbarEnabled();
    protected abstract boolean isParentReachable();
    protected abstract boolean isDetailActivity();
    public abstract String[] getParentClassNamesArray();
    protected abstract String getActivityTypeForAnalytics();
    protected abstract String getActivityTitleForAnalytics();

    /**
     * Hands the item bindings of the screen's lists their image loading; screens without lists
     * have none.
     */
    public ItemBindingUtils getItemBindingUtils() {
        return null;
    }

    /**
     * True to have the screen handle a custom window colour instead of its theme's; no screen does.
     */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void onToolbarColorsReady(int primaryColorDark, int color) {
    }

    protected boolean isAutomaticBackgroundColorEnabled(Context context) {
        return false;
    }

    protected boolean usingToolbarColorsFromTheme() {
        return true;
    }

    protected void onToolbarColorsFromTheme() {
        TypedArray colors = obtainStyledAttributes(new int[]{R.attr.colorPrimaryDark, R.attr.colorPrimary});
        int dark = colors.getColor(0, 0);
        int color = colors.getColor(1, 0);
        colors.recycle();
        onToolbarColorsReady(dark, color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Reported once the subclass has set its title.
        Analytics.trackActivityType(getActivityTypeForAnalytics());
        Analytics.trackEvent(getActivityTypeForAnalytics(), "Open", getActivityTitleForAnalytics());
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            try {
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            } catch (ClassNotFoundException | ArrayIndexOutOfBoundsException e) {
                // no parent screen: handled as any other item
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether the screen's parent, the first class its getParentClassNamesArray() names,
     * exists, so the toolbar can offer Up.
     */
    public static class ActivityHelper {
        public boolean isParentReachable(Activity activity, String style) {
            String[] parents = ((MivorioActivity) activity).getParentClassNamesArray();
            if (parents == null || parents.length == 0) {
                return false;
            }
            try {
                Class.forName(parents[0]);
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }
}
