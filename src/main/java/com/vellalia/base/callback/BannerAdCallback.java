/*
 * Reports a banner's outcome to the game: shown, clicked or failed.
 */
package com.vellalia.base.callback;

public interface BannerAdCallback {
    void onBannerShow();

    void onBannerClick();

    void onBannerFailed();
}
