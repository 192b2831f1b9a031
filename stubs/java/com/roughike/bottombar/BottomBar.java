// Stand-in for com.roughike:bottom-bar (BottomBar): a horizontal row of tabs (icon above title) read
// from the XML resource named by app:bb_tabXmlResource (icons at 24dp), e.g.
//   <tabs><tab id="@+id/x" icon="@drawable/y" title="@string/z"/>...</tabs>
// The first tab is selected at start. A tap selects a tab and calls the select listener with its id,
// or the reselect listener if it was already selected. Setting the select listener fires it for the
// current tab; setDefaultTab selects a tab and fires the select listener.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvotor.moonrunapp.R;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {

    private LinearLayout selectedTab;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        // Only the tabs resource is read here; the library's other bb_ attributes, such as its
        // colors and behaviors, have no effect in this stub.
        int tabsXml = ta.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        ta.recycle();
        if (tabsXml != 0) {
            addTabs(tabsXml);
        }
        if (getChildCount() > 0) {
            select((LinearLayout) getChildAt(0));
        }
    }

    private void addTabs(int xmlRes) {
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int id = NO_ID;
                int icon = 0;
                CharSequence title = null;
                // Only id, icon and title are taken from each tab; any other tab attribute the
                // library knows, such as its active and inactive colors or badge color, is
                // ignored.
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    int res = parser.getAttributeResourceValue(i, 0);
                    if ("id".equals(name)) {
                        id = res;
                    } else if ("icon".equals(name)) {
                        icon = res;
                    } else if ("title".equals(name)) {
                        title = res != 0 ? getResources().getText(res) : parser.getAttributeValue(i);
                    }
                }
                addTab(id, icon, title);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the BottomBar tabs", e);
        }
    }

    private void addTab(int id, int icon, CharSequence title) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setId(id);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        tab.setPadding(0, pad, 0, pad);
        ImageView image = new ImageView(getContext());
        if (icon != 0) {
            image.setImageResource(icon);
        }
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        tab.addView(image, new LayoutParams(iconSize, iconSize));
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        tab.addView(text);
        tab.setOnClickListener(v -> onTabClicked((LinearLayout) v));
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void onTabClicked(LinearLayout tab) {
        if (tab == selectedTab) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tab.getId());
            }
        } else {
            select(tab);
            fireSelected();
        }
    }

    private void select(LinearLayout tab) {
        selectedTab = tab;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == tab);
            getChildAt(i).setAlpha(getChildAt(i) == tab ? 1f : 0.5f);
        }
    }

    private void fireSelected() {
        if (onTabSelectListener != null && selectedTab != null) {
            onTabSelectListener.onTabSelected(selectedTab.getId());
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        fireSelected();
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public void setDefaultTab(int tabId) {
        LinearLayout tab = findViewById(tabId);
        select(tab);
        fireSelected();
    }
}
