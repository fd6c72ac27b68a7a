/*
 * Event type routed by EventBus to subscribers; message is free text.
 */
package com.seltemex.yugiohrulingnew.model;

public class RemoveAdsEvent {
    public String message;

    public RemoveAdsEvent(String message) {
        this.message = message;
    }
}
