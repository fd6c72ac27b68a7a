/*
 * Exercises the life-point calculator through its buttons and dialogs: keypad entry, gains and
 * losses for each player, halving, undo, the history list, the game-end and reset prompts, dice
 * and coin rolls, and the timer. Each test starts the activity and opens drawer entry 1. Leaving
 * to entry 0 and picking 1 again shows what survives a new fragment. Timing uses idleFor with
 * millisecond spans.
 */
package com.seltemex.yugiohrulingnew;

import static com.seltemex.yugiohrulingnew.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltemex.yugiohrulingnew.calculator.CalculatorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private MainActivity activity;
    private CalculatorFragment calculator;

    @Before
    public void openCalculator() {
        activity = start();
        calculator = (CalculatorFragment) pick(activity, 1);
    }

    private void tap(int... ids) {
        for (int id : ids) {
            click(activity.findViewById(id));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) latestDialog();
    }

    @Test
    public void keypadChangesLpAndHistoryWhichComeBackAfterLeaving() {
        // Typing 1, 000 and then 2 leaves the editor at 1000, because the trailing 2 is not taken.
        // Applying it to you gives 8000 - 1000 = 7000 and resets the editor to 0.
        tap(R.id.b1, R.id.b000, R.id.b2);
        assertEquals("1000", text(R.id.t_lpeditor));
        tap(R.id.b_you_negative);
        assertEquals("7000", text(R.id.t_lp_you));
        assertEquals("0", text(R.id.t_lpeditor));
        // 5 and 00 give 500, delete drops a digit to 50, and the opponent gains it: 8000 + 50 =
        // 8050.
        tap(R.id.b5, R.id.b00, R.id.b_delete, R.id.b_oppo_positive);
        assertEquals("8050", text(R.id.t_lp_opponent));
        // Applying an empty editor (0) changes nothing and adds no history entry, so the count
        // stays 2.
        tap(R.id.b_you_positive);
        assertEquals("7000", text(R.id.t_lp_you));
        assertEquals(2, calculator.history.size());
        assertEquals("+50", calculator.history.get(1).getValue());

        // Leaving and reopening builds a new fragment, which still shows both totals and the two
        // history entries.
        pick(activity, 0);
        calculator = (CalculatorFragment) pick(activity, 1);
        assertEquals("7000", text(R.id.t_lp_you));
        assertEquals("8050", text(R.id.t_lp_opponent));
        assertEquals(2, calculator.history.size());
        tap(R.id.b3, R.id.b_oppo_negative);
        assertEquals(2, calculator.history.get(2).getOpNumber());
    }

    @Test
    public void halveUndoAndHistoryRowUndoReverseEntries() {
        // The totals go 7000, then 7000 - 7 = 6993. Halving row 0 gives 3496 (6993 / 2 rounded
        // down) and records -3497, the exact difference.
        tap(R.id.b1, R.id.b000, R.id.b_you_negative, R.id.b7, R.id.b_you_negative);
        assertEquals("6993", text(R.id.t_lp_you));
        tap(R.id.b_halve);
        clickRow((ListView) shadowOf(dialog()).getView(), 0);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("3496", text(R.id.t_lp_you));
        assertEquals("-3497", calculator.history.get(2).getValue());
        // Undo restores 6993 and removes the halving entry.
        tap(R.id.b_undo);
        assertEquals("6993", text(R.id.t_lp_you));
        assertEquals(2, calculator.history.size());

        tap(R.id.b_story);
        ListView rows = (ListView) shadowOf(dialog()).getView();
        // Deleting history row 0, the -1000 entry, and confirming adds 1000 back: 6993 + 1000 =
        // 7993, which leaves only -7.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.deleteOp));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("7993", text(R.id.t_lp_you));
        assertEquals(1, calculator.history.size());
        assertEquals("-7", calculator.history.get(0).getValue());
    }

    @Test
    public void zeroLpShowsTheResultAndResetsAfterAsking() {
        // 8000 - 9000 would go negative, so the total stops at 0 and the win message appears.
        // Confirming restores 8000 and empties the history.
        tap(R.id.b9, R.id.b000, R.id.b_oppo_negative);
        assertEquals("0", text(R.id.t_lp_opponent));
        assertEquals("You won the game!!", shadowOf(dialog()).getMessage().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("8000", text(R.id.t_lp_opponent));
        assertTrue(calculator.history.isEmpty());

        // With no row picked, confirming the halve dialog halves your 8000 to 4000. Reset asks
        // first and changes nothing until confirmed.
        tap(R.id.b1, R.id.b_halve);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        tap(R.id.b_reset);
        assertEquals("4000", text(R.id.t_lp_you));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("8000", text(R.id.t_lp_you));
        assertTrue(calculator.history.isEmpty());
    }

    @Test
    public void diceAndCoinAnimateThenFreeTheirButton() {
        for (int id : new int[]{R.id.b_dice, R.id.b_coin}) {
            tap(id);
            AlertDialog roll = dialog();
            Button again = roll.getButton(DialogInterface.BUTTON_POSITIVE);
            assertFalse(again.isEnabled());
            // The roll dialog keeps its positive button disabled until the animation has had 4100
            // ms, and rolling again disables it anew.
            idleFor(4100);
            assertTrue(again.isEnabled());
            assertNotNull(((ImageView) shadowOf(roll).getView()).getDrawable());
            click(again);
            assertFalse(again.isEnabled());
            idleFor(4100);
            assertTrue(again.isEnabled());
            click(roll, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(roll.isShowing());
        }
    }

    private void timerMenu(int option) {
        tap(R.id.b_timer);
        clickRow((ListView) shadowOf(dialog()).getView(), option);
    }

    private void setMinutes(String minutes) {
        timerMenu(0);
        AlertDialog set = dialog();
        ((EditText) shadowOf(set).getView()).setText(minutes);
        click(set, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void timerCountsDownPausesResumesAndEnds() {
        List<ShadowMediaPlayer> alarms = new ArrayList<>();
        // Every MediaPlayer created is recorded with a 100 ms duration so the alarm can be
        // counted, and calculator sound is switched on first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alarms.add(shadow));
        activity.getSharedPreferences("settings", 0).edit().putBoolean("Calculator sound", true).commit();
        // Empty, 0, 00 and 61 minutes are all refused and leave the label at Timer, while 1 shows
        // 01:00.
        for (String wrong : new String[]{"", "0", "00", "61"}) {
            setMinutes(wrong);
            assertEquals("Timer", text(R.id.b_timer));
        }
        setMinutes("1");
        assertEquals("01:00", text(R.id.b_timer));
        // Timer menu option 1 starts or resumes and option 2 pauses. Five seconds running give
        // 00:55, five seconds paused keep it, and five more give 00:50.
        timerMenu(1);
        idleFor(5000);
        assertEquals("00:55", text(R.id.b_timer));
        timerMenu(2);
        idleFor(5000);
        assertEquals("00:55", text(R.id.b_timer));
        timerMenu(1);
        idleFor(5000);
        assertEquals("00:50", text(R.id.b_timer));

        // Time passes while the calculator is away: five seconds on another screen plus five
        // seconds back give 00:45.
        pick(activity, 0);
        idleFor(5000);
        pick(activity, 1);
        idleFor(5000);
        assertEquals("00:45", text(R.id.b_timer));
        setMinutes("2");
        assertEquals("02:00", text(R.id.b_timer));
        // A newly set 2-minute timer that was never started is gone after leaving and returning,
        // and the label shows Timer again.
        pick(activity, 0);
        pick(activity, 1);
        idleFor(5000);
        assertEquals("Timer", text(R.id.b_timer));
        setMinutes("1");
        timerMenu(1);
        assertTrue(alarms.isEmpty());
        // A started 1-minute timer reaches 00:00 after 61 s and creates exactly one player, none
        // before.
        idleFor(61000);
        assertEquals("00:00", text(R.id.b_timer));
        assertEquals(1, alarms.size());
    }
}
