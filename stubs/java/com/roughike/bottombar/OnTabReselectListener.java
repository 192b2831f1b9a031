// Stand-in for com.roughike:bottom-bar (OnTabReselectListener): called with the id of a tab tapped
// again while it is selected.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
