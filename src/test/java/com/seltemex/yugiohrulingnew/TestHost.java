package com.seltemex.yugiohrulingnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import standin.BillingStore;

/**
 * The host's part in the tests: the device's billing service, background work and the main
 * looper, and the user's taps.
 */
final class TestHost {

    static BillingStore registerStore() {
        BillingStore store = new BillingStore(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(BillingStore.COMPONENT, store);
        return store;
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper and waits for the AsyncTasks it starts, until nothing is left. */
    static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            FutureTask<Void> drain = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(drain);
            try {
                drain.get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        settle();
    }

    static void click(Dialog dialog, int button) {
        click(((android.app.AlertDialog) dialog).getButton(button));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    static Fragment pick(MainActivity activity, int position) {
        clickRow(activity.findViewById(R.id.list_slidermenu), position);
        return screen(activity);
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private TestHost() {
    }
}
