/*
 * Lists tutorials in a recycler view and opens the chosen one in TOSFragment. The list comes from
 * UserDataManager's generalData.tutorialModels and is shown as one column on phones or a
 * two-column grid on tablets. The adapter calls back into sendTutorialData, which passes the
 * item's content and title to TOSFragment as arguments and swaps it in.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.fragments.adapter.TutorialAdapter;
import com.elvotor.moonrunapp.fragments.base.BaseListFragment;
import com.elvotor.moonrunapp.listners.DisplayTutorialDataListener;
import com.elvotor.moonrunapp.model.TutorialModel;
import com.elvotor.moonrunapp.popup.BasePopUp;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

public class TutorialFragment extends BaseListFragment implements DisplayTutorialDataListener {


    public static final int REQ_START_STANDALONE_PLAYER = 1;

    public static final String DEVELOPER_KEY = "YOUR_API_KEY";


    private BaseBottomDialog baseBottomDialog;

    private PopUpVideo popUpVideo;
    private PopUpWebView popUpWebView;
    private List<TutorialModel> tutorialModels;

    @Override
    public void wireUp() {
        super.wireUp();
        trackScreenWithName("TutorialFragment");
        setTitle(getString(R.string.nav_item_tutorial));
        isShowOrHideBackIcon(false, false);
        // The base list fragment offers both a recycler and a list view. This screen uses only the
        // recycler.
        showRecyclerView();
        hideListView();

        // The layout manager must be set before load attaches the adapter.
        if (!CommonClass.getInstance().isTablet(getActivity())) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerViewBase.setLayoutManager(mLayoutManager);
        } else {
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerViewBase.setLayoutManager(mLayoutManager);
        }

        load();
    }

    private void load() {

        // generalData itself must be non-null here. A null tutorial list just leaves the recycler
        // without an adapter.
        if (UserDataManager.getInstance().generalData.tutorialModels != null) {
            tutorialModels = UserDataManager.getInstance().generalData.tutorialModels;
            // This fragment is passed as the DisplayTutorialDataListener, so item taps come back
            // through sendTutorialData.
            TutorialAdapter adapter = new TutorialAdapter(getActivity(), tutorialModels, this);
            recyclerViewBase.setAdapter(adapter);
        }
    }


    private void openVideoPopUp(final TutorialModel model) {
        if (baseBottomDialog != null) {
            try {
                baseBottomDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            baseBottomDialog = null;
        }
        baseBottomDialog = BottomDialog.create(getFragmentManager())
                .setViewListener(v -> {
                    popUpWebView = null;
                    popUpWebView = new PopUpWebView(v, model);
                })
                .setLayoutRes(R.layout.pop_up_webview_tutorial)
                .setCancelOutside(true).show();
        baseBottomDialog.setCancelable(false);
    }

    @Override
    public void sendTutorialData(String url, String title) {

        // The keys must match those TOSFragment reads. The "url" value is rendered there as HTML
        // text, not loaded as an address.
        TOSFragment tosFragment = new TOSFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tutorialUrl", url);
        bundle.putString("tutorialTitle", title);

        tosFragment.setArguments(bundle);
        // The fragment's simple class name is passed as the tag with the replacement.
        replaceFragment(tosFragment, tosFragment.getClass().getSimpleName());
    }

    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    private class PopUpWebView extends BasePopUp implements View.OnClickListener {
        TutorialModel tutorialModel;
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_name);

        PopUpWebView(View view, TutorialModel tutorialModel) {
            super(view);

            trackScreenWithName("PopUpWebView");
            this.tutorialModel = tutorialModel;

            WebView tvWebViewContent = view.findViewById(R.id.tvTutorialWeb);
            tvWebViewContent.setWebViewClient(new WebViewClient());
            tvWebViewContent.getSettings().setDomStorageEnabled(true);
            tvWebViewContent.getSettings().setJavaScriptEnabled(true);
            tvWebViewContent.getSettings().setLoadsImagesAutomatically(true);


        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.imvPlayPause) {
                close();
            }
        }

        @Override
        public void onClosePopUp() {

            close();
        }

        private void close() {
            if (baseBottomDialog != null) {
                baseBottomDialog.dismiss();
                baseBottomDialog = null;
                popUpWebView = null;
            }
        }
    }

    private class PopUpVideo extends BasePopUp implements View.OnClickListener {
        TutorialModel tutorialModel;

        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_name);

        PopUpVideo(View view, TutorialModel tutorialModel) {
            super(view);

            trackScreenWithName("PopUpVideo");
            this.tutorialModel = tutorialModel;
            TextView tvTutorialDescription = view.findViewById(R.id.tvTutorialDescription);
            tvTutorialDescription.setMovementMethod(new ScrollingMovementMethod());

            ImageView imvPlayPause = view.findViewById(R.id.imvPlayPause);

            imvPlayPause.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.imvPlayPause) {
                close();
            }
        }

        @Override
        public void onClosePopUp() {

            close();
        }

        private void close() {
            if (baseBottomDialog != null) {
                baseBottomDialog.dismiss();
                baseBottomDialog = null;
                popUpVideo = null;
            }
        }
    }

}
