/*
 * Single-method callback interface whose implementers receive a no-argument onBlurComplete
 * notification.
 */
package com.torretix.main.blurbehind;

/**
 * @ClassName: OnBlurCompleteListener 
 *
 */
public interface OnBlurCompleteListener {
    public void onBlurComplete();
}
