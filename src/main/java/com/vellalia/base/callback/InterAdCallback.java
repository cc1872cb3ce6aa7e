/*
 * Reports an interstitial's or video's outcome: shown, clicked, skipped, closed, failed.
 */
package com.vellalia.base.callback;

public interface InterAdCallback {
    void onShow();

    void onClick();

    void onSkip();

    void onClose();

    void onFail();
}
