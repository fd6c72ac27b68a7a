/*
 * Holds one card's name and its page, image and thumbnail URLs; the first three are fixed at
 * construction and the thumbnail is filled in later through its setter.
 */
package com.seltemex.yugiohrulingnew.model;

public class CardInfo {

    public String name;
    public String pageUrl;
    public String imageUrl;
    /**
     * The constructor leaves thumbnailUrl null until setThumbnailUrl is called. Callers must
     * handle a missing thumbnail.
     */
    public String thumbnailUrl;

    /**
     * Each argument is stored as given, with no checks, so any of them may be null.
     */
    public CardInfo (String name, String pageUrl, String imageUrl) {
        this.name = name;
        this.pageUrl = pageUrl;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() { return thumbnailUrl; }
}
