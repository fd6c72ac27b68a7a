package com.seltemex.yugiohrulingnew.model;

public class CardInfo {

    public String name;
    public String pageUrl;
    public String imageUrl;
    /**
     * The constructor leaves note null until setNote is called. Callers must handle a missing
     * note.
     */
    public String note;

    public CardInfo (String name, String pageUrl, String imageUrl) {
        this.name = name;
        this.pageUrl = pageUrl;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNote() { return note; }
}
