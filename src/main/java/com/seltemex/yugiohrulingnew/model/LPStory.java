/*
 * Mutable record of one entry holding a player, a value kept as text and an operation number; each
 * field can be read and replaced after construction.
 */
package com.seltemex.yugiohrulingnew.model;

public class LPStory {

    int opNumber;
    String player;
    String value;

    /**
     * The operation number comes last among the arguments, unlike the field order.
     */
    public LPStory(String player, String value, int opNumber) {
        this.player = player;
        this.value = value;
        this.opNumber = opNumber;
    }

    public int getOpNumber() {
        return opNumber;
    }

    public String getPlayer() {
        return player;
    }

    public String getValue() {
        return value;
    }

    public void setOpNumber(int opNumber) {
        this.opNumber = opNumber;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
