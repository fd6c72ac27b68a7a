/*
 * Card search screen. Entered text is checked for length and for a connection, turned into a wiki
 * search URL, and fetched by SearchTask in the background through RulingScraper, with thumbnails
 * too when the image setting is on. On the main thread the results are copied into cards, sorted
 * when the setting says so, and shown either as a list or as a message. Tapping a row hands its
 * CardInfo to the host activity, which onAttach requires to implement OnCardSelectedListener. The
 * inflated view is kept across view recreation: the initialized flag skips inflating again, and
 * onDestroyView detaches rootView from its old parent.
 */
package com.seltemex.yugiohrulingnew.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltemex.yugiohrulingnew.ConnectionChecker;
import com.seltemex.yugiohrulingnew.R;
import com.seltemex.yugiohrulingnew.adapter.CardListAdapter;
import com.seltemex.yugiohrulingnew.adapter.RulingScraper;
import com.seltemex.yugiohrulingnew.model.CardInfo;
import com.seltemex.yugiohrulingnew.util.ConnectionConfig;
import com.seltemex.yugiohrulingnew.util.Typefaces;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;

public class CardListFragment extends Fragment {
    View rootView;
    /**
     * Backs every CardListAdapter this fragment creates. It is cleared and refilled in place
     * rather than replaced.
     */
    List<CardInfo> cards = new ArrayList<>();
    EditText cardInput;
    Button searchButton;
    ListView resultList;
    LinearLayout progressLayout;
    TextView noResultView;
    String query;
    RulingScraper scraper = new RulingScraper();
    SharedPreferences prefs;
    OnCardSelectedListener listener;
    String searchUrl;
    CardListAdapter adapter = null;
    String encodedQuery;
    ConnectionChecker connectionChecker;
    Activity activity = null;
    /**
     * Set by bindViews. When true, onCreateView reuses rootView and the bound views instead of
     * inflating again.
     */
    boolean initialized = false;

    /**
     * Clears the shared cards list, which also backs any adapter already set on resultList, and
     * attaches the new adapter so the list view is not left with a stale count.
     */
    private void resetAdapter() {
        this.cards.clear();
        this.adapter = new CardListAdapter(getActivity(), R.layout.list_layout, this.cards);
        this.adapter.notifyDataSetChanged();
        this.resultList.setAdapter(this.adapter);
    }

    private void sortCards() {
        if (this.prefs.getBoolean("Order alphabetically", false)) {
            // Sorting uses String.compareTo on name, which is case-sensitive, so "Zebra" sorts
            // before "apple".
            Collections.sort(this.cards, (o1, o2) -> o1.name.compareTo(o2.name));
        }
    }

    private void bindViews() {
        Typeface fontAwesome = Typefaces.get(getActivity(), Typefaces.FontFile.FONT_AWESOME);
        this.cardInput = (EditText) rootView.findViewById(R.id.card_text);
        this.searchButton = (Button) rootView.findViewById(R.id.search_btn);
        this.searchButton.setTypeface(fontAwesome);
        this.resultList = (ListView) rootView.findViewById(R.id.list_dialog);
        this.progressLayout = (LinearLayout) rootView.findViewById(R.id.progressbar);
        this.noResultView = (TextView) rootView.findViewById(R.id.no_result);
        this.initialized = true;
    }

    private boolean isValidQuery(String query) {
        // Accepts 1 to 50 characters. An empty query or one of 51 characters makes search return
        // with no message shown.
        return (query.length() == 0 || query.length() > 50) ? false : true;
    }

    private String encodeQuery(String query) {
        // Every character that is not safe in a URL is encoded. "Dark Magician" becomes
        // "Dark%20Magician".
        return Uri.encode(query);
    }

    /**
     * An invalid query does nothing. A valid query with a connection starts the task and shows the
     * spinner. Without a connection it shows the offline message and empties the list.
     */
    private void search(String query) {
        if (isValidQuery(query)) {
            if (this.connectionChecker.isConnected()) {
                startSearch(query);
                // setLoading(true) hides the result list and the message and shows the progress
                // layout. showRulings reverses this when the task finishes.
                setLoading(true);
                return;
            }
            showMessage(true, "No Connection Available.\nCheck your internet connection.");
            resetAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!initialized) {
            rootView = inflater.inflate(R.layout.fragment_cardlist, container, false);
            bindViews();
            // prefs and activity are assigned only on first creation. showRulings uses the stored
            // activity to build its adapter.
            prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            activity = getActivity();
        }
        // The focus request is posted with a 200 ms delay, so it runs after onCreateView has
        // returned.
        cardInput.postDelayed(new Runnable() {
            public void run() {
                cardInput.requestFocus();
            }
        }, 200);
        // The checker and all listeners are set again on every onCreateView, including when the
        // views are reused, so onResume uses the checker made with the current activity.
        connectionChecker = new ConnectionChecker(getActivity());
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                query = cardInput.getText().toString();
                search(query);
            }
        });
        resultList.setOnItemClickListener(new ItemClickListener());
        cardInput.setOnFocusChangeListener(new FocusChangeListener());
        cardInput.setOnEditorActionListener(new EditorActionListener());
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a message naming it,
            // before any row can be tapped.
            listener = (OnCardSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCardSelectedListener");
        }
    }

    public void setLoading(boolean loading) {
        // Any visible message is hidden whether loading starts or stops.
        if (noResultView.getVisibility() == View.VISIBLE) {
            noResultView.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        resultList.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public void showMessage(boolean visible, String message) {
        noResultView.setText(message);
        noResultView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void startSearch(String query) {
        encodedQuery = encodeQuery(query);
        // The encoded query is placed into a fixed search URL, so "Dark Magician" gives
        // "...search=Dark%20Magician&ns102=1".
        searchUrl = "http://yugioh.wikia.com/wiki/Special:Search?search=" + encodedQuery + "&ns102=1";
        // The image setting is read at search time, with default false, and fixed for the life of
        // this task.
        new SearchTask(prefs.getBoolean("Ruling Download Images", false)).execute(new String[]{searchUrl});
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(cardInput.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // Clearing the old parent lets the reused rootView be added to a new container
                // later. Android throws IllegalStateException when adding a view that still has a
                // parent.
                parent.removeAllViews();
            }
        }
    }

    @Override
    public void onResume() {
        // Offline: the offline message is shown and the list is emptied. Online: the message view
        // is hidden with empty text.
        boolean hasConnection = connectionChecker.isConnected();
        boolean visible = false;
        String message = "";
        if (!hasConnection) {
            visible = true;
            message = "No Connection Available.\nCheck your internet connection.";
            resetAdapter();
        }
        showMessage(visible, message);
        super.onResume();
    }

    public interface OnCardSelectedListener {
        void onCardSelected(CardInfo cardInfo);
    }

    public class FocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.card_text) {
                if (!hasFocus) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The row's CardInfo comes from the adapter view, so it is whatever the current
            // adapter holds at that position.
            listener.onCardSelected((CardInfo) adapterView.getItemAtPosition(position));
        }
    }

    public class EditorActionListener implements TextView.OnEditorActionListener {
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Returning false leaves the default editor handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                query = cardInput.getText().toString();
                search(query);
            }
            return false;
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and onPostExecute on the main thread,
     * which is why the views are touched only in showRulings.
     */
    private class SearchTask extends AsyncTask {
        boolean downloadImages;

        public SearchTask(boolean downloadImages) {
            this.downloadImages = downloadImages;
        }

        protected List<CardInfo> fetchRulings(String[] args) {
            List<CardInfo> rulings = null;
            String url = args[0];
            try {
                // parseSearchResults returns the scraper's shared static list. showRulings copies
                // it into cards with addAll.
                rulings = RulingScraper.parseSearchResults(
                        Jsoup.connect(url)
                                .userAgent(ConnectionConfig.getUserAgent())
                                .get()
                );

                if (downloadImages) {
                    RulingScraper.fetchImages(rulings);
                }
            } catch (IOException e) {
                e.printStackTrace();
                rulings = null;
            }
            return rulings;
        }

        protected void showRulings(List<CardInfo> results) {
            setLoading(false);
            // cards is cleared before every outcome, so results from an earlier search never
            // remain on screen.
            cards.clear();
            // A failed request (null) says so; an empty result gets the no-rulings message.
            if (results == null) {
                showMessage(true, "Search failed.\nPlease try again.");
            } else if (results.size() <= 0) {
                showMessage(true, "No official rulings found for card/s you searched.");
            } else {
                cards.addAll(results);
                if (prefs != null) {
                    sortCards();
                }
                showMessage(false, "No official rulings found for card/s you searched.");
            }
            // A new adapter is built each time, so it reads the current image setting and its row
            // count matches the refilled cards.
            adapter = new CardListAdapter(
                    activity,
                    R.layout.list_layout,
                    cards
            );
            resultList.setAdapter(adapter);
        }

        protected Object doInBackground(Object[] args) {
            return fetchRulings((String[]) args);
        }

        protected void onPostExecute(Object result) {
            showRulings((List) result);
        }
    }
}
