/*
 * Builds the main list from this package's declared activities. Each one with a string named after
 * its simple class name plus _activity_title becomes an entry, then the YouTube screen under the
 * same rule, then settings. titles and classNames are filled in step, index for index, so a tapped
 * position picks the class to open.
 */
package com.mivorio.dev295341.app767228;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main screen and the parent of every other: lists each screen by its title and opens
 * the one chosen.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private final List<String> titles = new ArrayList<>();
    private final List<String> classNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every declared screen with a "<class>_activity_title" string, then the link and settings.
        try {
            // getPackageInfo for the app's own package should not fail, so NameNotFoundException
            // becomes an unchecked error.
            ActivityInfo[] activities = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activity : activities) {
                // Every declared activity is tried, this one included; only those with a title
                // string are listed.
                addScreen(activity.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        addScreen(Youtube167851.class.getName());
        // Settings is always added, without a title-string check.
        titles.add(getString(R.string.settings_title));
        classNames.add(SettingsActivity.class.getName());

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    private void addScreen(String className) {
        // Example: com.mivorio.dev295341.app767228.Website482121 gives Website482121, looked up as
        // Website482121_activity_title.
        String name = className.substring(className.lastIndexOf('.') + 1);
        int titleId = getResources().getIdentifier(name + "_activity_title", "string", getPackageName());
        // getIdentifier returns 0 when no such string exists.
        if (titleId != 0) {
            titles.add(getString(titleId));
            classNames.add(className);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String className = classNames.get(position);
        if (className.equals(Youtube167851.class.getName())) {
            // This entry is not started as an activity; a new Youtube167851 runs its own intent
            // from this screen.
            new Youtube167851().runIntent(this);
        } else {
            startActivity(new Intent().setClassName(this, className));
        }
    }
}
