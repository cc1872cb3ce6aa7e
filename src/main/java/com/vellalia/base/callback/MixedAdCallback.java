/*
 * Lets a mixed ad report a video error, with a message.
 */
package com.vellalia.base.callback;

public interface MixedAdCallback {
    void videoError(String msg);
}
