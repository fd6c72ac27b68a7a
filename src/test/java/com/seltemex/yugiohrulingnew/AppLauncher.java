/*
 * Runs the whole app once as a JUnit test and writes a five-line summary of the first screen to
 * standard output, with no assertions.
 */
package com.seltemex.yugiohrulingnew;

import static com.seltemex.yugiohrulingnew.TestHost.*;

import android.app.Dialog;
import android.widget.ListView;

import com.seltemex.yugiohrulingnew.adapter.NavItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CardWiki;

/**
 * The app's start (README: mvn -q -B test -Dtest=AppLauncher). It does the host's part: starts
 * the card wiki stand-in behind the proxy settings, registers the stand-in store as the device's
 * billing service, brings MainActivity up under Robolectric and prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The wiki server and the store are set up before the activity starts, so its first
        // requests and its billing setup reach them.
        CardWiki wiki = CardWiki.start();
        wiki.useAsProxy();
        registerStore();
        MainActivity activity = TestHost.start();
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Drawer items are NavItem objects, and their titles are joined with commas: three
            // entries give "A, B, C".
            entries.append(i == 0 ? "" : ", ").append(((NavItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        Dialog dialog = latestDialog();
        System.out.println("Title:   " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer:  " + entries);
        System.out.println("Screen:  " + screen(activity).getClass().getSimpleName());
        // The newest dialog counts as the changelog only while it is showing.
        System.out.println("Dialog:  " + (dialog != null && dialog.isShowing() ? "changelog (What's new!)" : "none"));
        System.out.println("Banner:  " + (activity.findViewById(R.id.adView).isShown() ? "shown" : "hidden"));
        wiki.stop();
    }
}
