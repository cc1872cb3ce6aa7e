/*
 * Passed along with a stimulate ad request; it declares no methods.
 */
package com.vellalia.base.callback;

public interface StimulateAdCallback {
}
