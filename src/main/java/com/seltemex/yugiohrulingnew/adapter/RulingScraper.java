/*
 * Turns a Jsoup search results page into CardInfo entries, each with a title, a rulings page link
 * and a gallery page link, and can then fetch a thumbnail URL for each card from its gallery page.
 * Results are kept in one static list that parseSearchResults clears, refills and returns, so any
 * caller still holding an earlier result sees it change on the next parse.
 */
package com.seltemex.yugiohrulingnew.adapter;

import com.seltemex.yugiohrulingnew.model.CardInfo;
import com.seltemex.yugiohrulingnew.util.ConnectionConfig;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class RulingScraper {
    /**
     * Shared by every caller. It is the very list that parseSearchResults returns.
     */
    public static List<CardInfo> rulings = new ArrayList<>();

    private static String stripTitlePrefix(String title) {
        // Every occurrence of the prefix is removed and surrounding spaces are kept, so "Card
        // Rulings: X" becomes " X".
        return title.replace("Card Rulings:", "");
    }

    public static List<CardInfo> parseSearchResults(org.jsoup.nodes.Document document) {
        rulings.clear();
        if (document != null) {
            org.jsoup.select.Elements results = document.select("ul.Results");
            // Only the first ul.Results element is read. A null document or a page without that
            // element leaves the list empty.
            if (results.size() > 0) {
                for (Element item : results.first().select("li.result article h1 a.result-link")) {
                    String link = item.absUrl("href");
                    String title = stripTitlePrefix(item.text());
                    // The gallery link is the rulings link with one path segment swapped, e.g.
                    // ".../wiki/Card_Rulings:X" becomes ".../wiki/Card_Gallery:X".
                    rulings.add(new CardInfo(title, link, link.replace("/Card_Rulings:", "/Card_Gallery:")));
                }
            }
        }
        if (rulings == null) {
            rulings = new ArrayList<>();
        }
        return rulings;
    }

    /**
     * Cards are fetched one request at a time. A failure on one card is logged, its thumbnail stays
     * unchanged, and the loop goes on.
     */
    public static void fetchImages(List<CardInfo> cards) {
        for (CardInfo card : cards) {
            try {
                org.jsoup.nodes.Document galleryDocument = Jsoup.connect(card.getImageUrl())
                        .userAgent(ConnectionConfig.getUserAgent())
                        .get();
                // Everything from "/revision" onward in the og:image URL is dropped, and a fixed
                // crop path is appended. So ".../b.png/revision/latest?cb=1" becomes
                // ".../b.png/revision/latest/top-crop/width/90/height/130". A page without the
                // meta tag throws here and falls into the catch.
                String src = galleryDocument
                        .select("meta[property=og:image]")
                        .first()
                        .attr("content")
                        .split("/revision")[0];
                card.setThumbnailUrl(src + "/revision/latest/top-crop/width/90/height/130");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
