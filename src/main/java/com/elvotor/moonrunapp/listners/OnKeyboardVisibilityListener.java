/*
 * One callback that carries the keyboard's new visibility as a boolean.
 */
package com.elvotor.moonrunapp.listners;

public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
