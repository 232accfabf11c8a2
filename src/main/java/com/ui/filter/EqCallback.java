/*
 * Callbacks a view fires for clicks, presses, initialization and value changes.
 */
package com.ui.filter;

import android.view.View;

public interface EqCallback {

    void clickCallback(View v);

    void onPressCallback(View v, int btn, int value);

    void onInitiCallback(View v);

    void onValueChanged(View v, int btn, int value);
}
