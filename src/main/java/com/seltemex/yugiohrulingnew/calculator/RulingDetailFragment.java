/*
 * Shows one ruling page in a WebView, taking its title and link from the fragment arguments.
 * JavaScript stays off while a page loads. Once loading finishes, it is turned on just long enough
 * to run a script that removes the site header, footer, contributors, references, notes and every
 * paragraph of the article content and adds a style block. The script's callback turns JavaScript
 * off again. Links tapped in the page open in the same WebView, with the progress bar shown until
 * they finish.
 */
package com.seltemex.yugiohrulingnew.calculator;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.seltemex.yugiohrulingnew.R;

public class RulingDetailFragment extends Fragment {
    View rootView;
    ProgressBar progressBar;
    WebView webView;

    private void bindViews() {
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.ruling_detail_progressbar);
        this.webView = (WebView) this.rootView.findViewById(R.id.rulingWebView);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_rulingdetail, container, false);
        bindViews();
        // The arguments must hold "title" and "link"; a fragment with no arguments fails here.
        String title = getArguments().getString("title");
        String link = getArguments().getString("link");
        this.progressBar.setVisibility(View.VISIBLE);
        // With JavaScript off during loading, the page's own scripts do not run.
        this.webView.getSettings().setJavaScriptEnabled(false);
        // A wide viewport together with overview mode zooms the page out to fit the screen width.
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_DEFAULT uses the cache as the HTTP response headers allow.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // evaluateJavascript needs JavaScript enabled. It stays on only until the script's
                // result comes back to the callback.
                webView.getSettings().setJavaScriptEnabled(true);
                // The header removal sits outside any try block, so a page without that element
                // stops the script before the style block and later removals. The while loops
                // remove index 0 from live collections that shrink as they go, so each loop ends
                // once every match is removed.
                webView.evaluateJavascript("(function() { " +
                        "document.getElementsByClassName('site-head-container')[0].remove();" +
                        "var style = document.createElement('style');" +
                        "style.type = 'text/css';" +
                        // make sure desktop style is shown instead of mobile
                        "style.innerHTML = '.mobile-hidden { display: block !important; } .article-content h2[section] { padding-top: 1rem !important; }';" +
                        "document.getElementsByTagName('head')[0].appendChild(style);" +
                        // remove footer
                        "try {" +
                        "document.getElementsByTagName('footer')[0].remove();" +
                        "document.getElementsByClassName('contributors')[0].remove();" +
                        "} catch(e) { console.log(e); }" +
                        // remove unnecessary components from bottom of page
                        "try {" +
                        "var refers = document.getElementsByClassName('references');" +
                        "while (refers.length > 0) {" +
                        "refers[0].remove();" +
                        "}" +
                        "document.getElementById('References').remove();" +
                        "document.getElementById('Notes').remove();" +
                        "} catch(e) { console.log(e); }" +
                        // remove paragraphs from the article content
                        "try {" +
                        "var article = document.getElementsByClassName('article-content')[0];" +
                        "var pTags = article.getElementsByTagName('p');" +
                        "while (pTags.length > 0) {" +
                        "    pTags[0].remove();" +
                        "}" +
                        "} catch(e) { console.log(e); }" +
                        "})()", value -> webView.getSettings().setJavaScriptEnabled(false));
            }

            // Every navigation is loaded into this WebView and the progress bar is shown again.
            // onPageFinished then hides it and runs the cleanup script on the new page. Returning
            // true tells the WebView the app has handled the URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });
        this.webView.loadUrl(link);
        // The activity title is set to the card title passed in the arguments.
        getActivity().setTitle(title);

        return this.rootView;
    }
}
