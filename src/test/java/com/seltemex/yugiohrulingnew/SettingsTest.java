package com.seltemex.yugiohrulingnew;

import static com.seltemex.yugiohrulingnew.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.seltemex.yugiohrulingnew.calculator.ChangelogDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final int[] SWITCHES = {R.id.setting_calculator_sound, R.id.setting_ruling_order_alpha,
            R.id.setting_calculator_screen, R.id.setting_ruling_image_download};
    private static final String[] KEYS = {"Calculator sound", "Order alphabetically", "Calculator screen",
            "Ruling Download Images"};

    @Test
    public void switchesAreStoredAndReadByTheCalculator() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity activity = start();
        pick(activity, 2);
        for (int id : SWITCHES) {
            click(activity.findViewById(id));
        }
        SharedPreferences settings = activity.getSharedPreferences("settings", 0);
        for (String key : KEYS) {
            assertTrue(key, settings.getBoolean(key, false));
        }
        pick(activity, 0);
        pick(activity, 2);
        for (int id : SWITCHES) {
            assertTrue(((SwitchCompat) activity.findViewById(id)).isChecked());
        }

        pick(activity, 1);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click(activity.findViewById(R.id.b5));
        click(activity.findViewById(R.id.b_you_negative));
        click(activity.findViewById(R.id.b_dice));
        idleFor(4100);
        click((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, sounds.size());

        pick(activity, 2);
        click(activity.findViewById(R.id.setting_calculator_sound));
        click(activity.findViewById(R.id.setting_calculator_screen));
        pick(activity, 1);
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        click(activity.findViewById(R.id.b5));
        click(activity.findViewById(R.id.b_you_negative));
        assertEquals(2, sounds.size());
    }

    @Test
    public void changelogListsEveryVersionAndItsFeedbackButtonOpensAnEmailChooser() {
        MainActivity activity = start();
        Dialog changelog = ((ChangelogDialog) activity.getSupportFragmentManager().findFragmentByTag("ciao")).getDialog();
        ListView versions = changelog.findViewById(R.id.dialog_changelog_list);
        assertEquals(9, versions.getAdapter().getCount());
        TextView title = versions.getAdapter().getView(8, null, versions).findViewById(R.id.dialog_changelog_title);
        TextView changes = versions.getAdapter().getView(8, null, versions).findViewById(R.id.dialog_changelog_text);
        assertEquals("Version 3.3.0", title.getText().toString());
        assertEquals("• [IMPROVEMENT]: The rulings search is 50% faster than the previous version\n"
                + "• [FIX]: stability improved", changes.getText().toString());

        click(changelog.findViewById(R.id.dialog_changelog_send_email_btn));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        changelog.dismiss();
        settle();

        pick(activity, 2);
        click(activity.findViewById(R.id.settings_changelos_btn));
        assertTrue(((ChangelogDialog) activity.getSupportFragmentManager().findFragmentByTag("ciao")).getDialog().isShowing());
    }
}
