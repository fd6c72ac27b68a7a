/*
 * Searches cards against the local wiki server, which each test starts and routes traffic to
 * before the activity starts and stops afterwards. It checks the result list, the ruling page,
 * sorting, thumbnails, and the messages for no match, a failed request and no connection. Results
 * are read straight from the list adapter as CardInfo items.
 */
package com.seltemex.yugiohrulingnew;

import static com.seltemex.yugiohrulingnew.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltemex.yugiohrulingnew.calculator.CardListFragment;
import com.seltemex.yugiohrulingnew.calculator.RulingDetailFragment;
import com.seltemex.yugiohrulingnew.model.CardInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CardWiki;

@RunWith(RobolectricTestRunner.class)
public class CardSearchTest {
    private static final String NO_RULINGS = "No official rulings found for card/s you searched.";
    private CardWiki wiki;
    private MainActivity activity;

    @Before
    public void startWiki() throws Exception {
        wiki = CardWiki.start();
        wiki.useAsProxy();
        activity = start();
    }

    @After
    public void stopWiki() {
        wiki.stop();
    }

    private void search(String query) {
        ((EditText) activity.findViewById(R.id.card_text)).setText(query);
        click(activity.findViewById(R.id.search_btn));
    }

    /**
     * An absent adapter counts as no results, so the check also holds before any search has run.
     */
    private List<CardInfo> results() {
        ListView list = activity.findViewById(R.id.list_dialog);
        List<CardInfo> cards = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            cards.add((CardInfo) list.getAdapter().getItem(i));
        }
        return cards;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (CardInfo card : results()) {
            names.add(card.getName());
        }
        return names;
    }

    private TextView message() {
        return activity.findViewById(R.id.no_result);
    }

    @Test
    public void searchListsMatchingCardsAndOpensTheRulingPage() {
        search("dragon");
        // Without the sort setting, the results come in this order, not alphabetically.
        assertEquals(Arrays.asList("Crimson Tide Dragon", "Azure Dragon Knight", "shadow Dragon Whelp"), names());
        assertEquals(View.GONE, message().getVisibility());
        ListView list = activity.findViewById(R.id.list_dialog);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Azure Dragon Knight", ((TextView) row.findViewById(R.id.card_name_list)).getText().toString());
        // Thumbnails stay hidden while image downloading is off.
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());

        clickRow(list, 1);
        RulingDetailFragment detail = (RulingDetailFragment) screen(activity);
        assertEquals("Azure Dragon Knight", activity.getSupportActionBar().getTitle());
        WebView page = activity.findViewById(R.id.rulingWebView);
        // The page URL is the card name, with spaces turned to underscores, under the Card_Rulings
        // path.
        assertEquals("http://yugioh.wikia.com/wiki/Card_Rulings:Azure_Dragon_Knight", shadowOf(page).getLastLoadedUrl());
        assertNotNull(detail);
        // JavaScript is on only while the script that runs after loading is evaluated. It is off
        // at load, on when onPageFinished evaluates the script, and off again once its callback
        // returns.
        assertFalse(page.getSettings().getJavaScriptEnabled());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("site-head-container"));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertFalse(page.getSettings().getJavaScriptEnabled());

        // Back returns to the list screen and restores its title.
        activity.onBackPressed();
        settle();
        assertTrue(screen(activity) instanceof CardListFragment);
        assertEquals("Card Rulings", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void keyboardSearchSortsAlphabeticallyWhenAsked() {
        activity.getSharedPreferences("settings", 0).edit().putBoolean("Order alphabetically", true).commit();
        EditText input = activity.findViewById(R.id.card_text);
        input.setText("dragon");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // With alphabetical order on, Azure now comes before Crimson.
        assertEquals(Arrays.asList("Azure Dragon Knight", "Crimson Tide Dragon", "shadow Dragon Whelp"), names());
    }

    @Test
    public void downloadImagesFillsThumbnailsFromTheGallery() {
        activity.getSharedPreferences("settings", 0).edit().putBoolean("Ruling Download Images", true).commit();
        search("fox");
        List<CardInfo> cards = results();
        assertEquals(2, cards.size());
        // The thumbnail URL is the gallery image path plus a fixed top-crop of 90 by 130.
        assertEquals("http://yugioh.wikia.com/images/Ember_Fox.png/revision/latest/top-crop/width/90/height/130",
                cards.get(0).getThumbnailUrl());
        ListView list = activity.findViewById(R.id.list_dialog);
        ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void noMatchFailedRequestAndEmptyQuery() {
        // An empty query sends nothing: the progress bar never shows and no adapter is set.
        search("");
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertNull(((ListView) activity.findViewById(R.id.list_dialog)).getAdapter());

        // A query with no match shows the no-rulings message in place of the list.
        search("unicorn");
        assertEquals(View.VISIBLE, message().getVisibility());
        assertEquals(NO_RULINGS, message().getText().toString());

        search("dragon");
        assertEquals(View.GONE, message().getVisibility());
        // With the server down the request fails, which shows the retry message and clears the
        // earlier results.
        wiki.stop();
        search("dragon");
        assertEquals("Search failed.\nPlease try again.", message().getText().toString());
        assertTrue(results().isEmpty());
    }

    @Test
    public void offlineShowsNoConnectionAndSendsNothing() {
        search("dragon");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionChecker report offline. The server is stopped as
        // well, so the no-connection message shows that the check runs before any request, and the
        // earlier dragon results are cleared.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        wiki.stop();
        search("fox");
        assertEquals(View.VISIBLE, message().getVisibility());
        assertEquals("No Connection Available.\nCheck your internet connection.", message().getText().toString());
        assertTrue(results().isEmpty());
    }
}
