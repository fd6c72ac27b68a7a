/*
 * Wraps a response code and a message. Success means exactly code 0, so every other value,
 * including the helper's negative codes, is a failure.
 */
package com.seltemex.yugiohrulingnew.billing;

/**
 * Outcome of a billing operation: the store's response code (or one of BillingHelper's own
 * negative codes) and a message.
 */
public class BillingResult {
    private int response;
    private String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
