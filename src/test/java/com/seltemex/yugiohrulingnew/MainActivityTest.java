package com.seltemex.yugiohrulingnew;

import static com.seltemex.yugiohrulingnew.TestHost.*;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltemex.yugiohrulingnew.adapter.CheckedLinearLayout;
import com.seltemex.yugiohrulingnew.calculator.CalculatorFragment;
import com.seltemex.yugiohrulingnew.calculator.CardListFragment;
import com.seltemex.yugiohrulingnew.calculator.ChangelogDialog;
import com.seltemex.yugiohrulingnew.calculator.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnCardSearchWithDrawerAndChangelogOnFirstStartOnly() {
        MainActivity activity = start();
        assertEquals("Card Rulings", activity.getSupportActionBar().getTitle());
        assertTrue(screen(activity) instanceof CardListFragment);
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        String[] titles = {"Card Rulings", "LP Calculator", "Settings"};
        assertEquals(3, drawer.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ciao") instanceof ChangelogDialog);

        MainActivity again = start();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("ciao"));
    }

    @Test
    public void drawerEntrySwapsScreenSetsTitleChecksRowAndClosesDrawer() {
        MainActivity activity = start();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        drawerLayout.openDrawer(drawer);
        slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(drawer));

        assertTrue(pick(activity, 1) instanceof CalculatorFragment);
        assertEquals("LP Calculator", activity.getSupportActionBar().getTitle());
        assertTrue(drawer.isItemChecked(1));
        slide(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        CheckedLinearLayout row = (CheckedLinearLayout) drawer.getChildAt(1);
        assertTrue(row.isChecked());
        assertFalse(((CheckedLinearLayout) drawer.getChildAt(0)).isChecked());
        assertEquals(0xFFB3E5FC, ((ColorDrawable) row.getBackground().getCurrent()).getColor());

        assertTrue(pick(activity, 2) instanceof SettingsFragment);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
    }

    // Robolectric draws nothing, so the drawer's slide runs only through computeScroll.
    private static void slide(DrawerLayout drawerLayout) {
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            drawerLayout.computeScroll();
        }
    }
}
