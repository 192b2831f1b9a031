/*
 * Lists the apps held in the shared UserDataManager data, one column on phones and a two-column
 * grid on tablets. The adapter gets this fragment as its listener, so a tap comes back to
 * openPlayStoreAppUrl. That method builds store options from whichever link fields the model fills
 * and shows them in a chooser dialog. The chosen link opens through an ACTION_VIEW intent, and
 * with no store links the website is opened instead.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.fragments.adapter.AppsAdapter;
import com.elvotor.moonrunapp.fragments.base.BaseListFragment;
import com.elvotor.moonrunapp.listners.OpenPlayStoreAppWithUrlListener;
import com.elvotor.moonrunapp.model.AppsModel;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.util.List;

public class AppsFragment extends BaseListFragment implements OpenPlayStoreAppWithUrlListener {


    @Override
    public void wireUp() {
        super.wireUp();

        // Calls the empty FragmentBase method, so nothing is tracked here.
        trackScreenWithName("AppsFragment");

        // Only the RecyclerView is used; the inherited ListView is removed from the layout.
        showRecyclerView();
        hideListView();


        // Phones get one column in a vertical list; tablets get a two-column grid.
        if (!CommonClass.getInstance().isTablet(getActivity())) {
            RecyclerView.LayoutManager layoutManager;

            layoutManager = new LinearLayoutManager(getActivity());

            recyclerViewBase.setLayoutManager(layoutManager);
        }
        else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            recyclerViewBase.setLayoutManager(gridLayoutManager);
        }

        // With no app list, no adapter is set and the RecyclerView stays empty; the no-data label
        // is not shown.
        if (UserDataManager.getInstance().generalData.appsModels != null) {
            load();
        }
    }

    private void load() {

        List<AppsModel> appsModelList = UserDataManager.getInstance().generalData.appsModels;

        // This fragment is the adapter's listener, so taps on an app come back to
        // openPlayStoreAppUrl.
        AppsAdapter adapter = new AppsAdapter(getActivity(), appsModelList, this);

        recyclerViewBase.setAdapter(adapter);

    }

    @Override
    public void openPlayStoreAppUrl(final AppsModel appsModel) {

        if (appsModel != null) {
            String[] listItems;
            // Stays true whenever one of the three link checks below yields options.
            Boolean shouldShowAlert = true;
            // Checks run in order and the first non-empty link decides the options: a 360 store
            // link gives 360 plus APK, an APK link alone gives APK, and a Tencent link gives the
            // full store list ending with APK.
            if (appsModel.get_360mobileStore() != null && !appsModel.get_360mobileStore().equals("")) {
                listItems = new String[]{
                        getString(R.string.mobileStore360),
                        getString(R.string.apkurl)};
            } else if (appsModel.getApkUrl() != null && !appsModel.getApkUrl().equals("")) {
                listItems = new String[]{
                        getString(R.string.apkurl)};
            } else if (appsModel.getTencentStore() != null && !appsModel.getTencentStore().equals("")) {
                listItems = new String[]{
                        getString(R.string.tencentStore),
                        getString(R.string.oppoStore),
                        getString(R.string.huaweiStore),
                        getString(R.string.mobileStore360),
                        getString(R.string.xiaomiStore),
                        getString(R.string.baiduStore),
                        getString(R.string.vivoStore),
                        getString(R.string.ppStore),
                        getString(R.string.chinaStore),
                        getString(R.string.anzhiStore),
                        getString(R.string.apkurl)};
            }
            else
            {
                // No store links means nothing to choose, so the website fallback below is tried
                // instead.
                listItems = new String[]{};
                shouldShowAlert = false;
            }

            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            mBuilder.setTitle(getString(R.string.chooseTitle));

            final String[] finalListItems = listItems;
            mBuilder.setItems(listItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped label is compared case-insensitively with the same string
                    // resources to decide which link to open.
                    if (finalListItems[which].equalsIgnoreCase(getString(R.string.mobileStore360))) {
                        if (appsModel.get_360mobileStore() != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsModel.get_360mobileStore())));
                        }
                    } else if (finalListItems[which].equalsIgnoreCase(getString(R.string.apkurl))) {
                        if (appsModel.getApkUrl() != null && !appsModel.getApkUrl().equals("")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsModel.getApkUrl())));
                        }
                    }
                }
            });

            final AlertDialog mDialog = mBuilder.create();
            if(shouldShowAlert) {
                mDialog.show();
            }
            else if(!shouldShowAlert && appsModel.getUrlWebsite() != null && !appsModel.getUrlWebsite().equals("")){
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsModel.getUrlWebsite())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
