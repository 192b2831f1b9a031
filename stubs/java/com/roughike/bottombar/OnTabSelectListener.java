// Stand-in for com.roughike:bottom-bar (OnTabSelectListener): called with the id of the selected tab.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
