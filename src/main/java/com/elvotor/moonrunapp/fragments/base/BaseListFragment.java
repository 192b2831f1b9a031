/*
 * Inflates a shared list layout holding a ListView, a RecyclerView and a no-data label, finds all
 * three in wireUp, and offers helpers that switch their visibility. Subclasses override wireUp,
 * call super first so the fields are set, then pick which list to show.
 */
package com.elvotor.moonrunapp.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.R;

public class BaseListFragment extends FragmentBase {

    public ListView lvBase;

    public TextView tvNoDataFound;

    public RecyclerView recyclerViewBase;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored in the inherited view field before wireUp runs, because wireUp looks its children
        // up through it.
        view = inflater.inflate(R.layout.fragment_base_list, container, false);
        wireUp();
        return view;
    }

    @Override
    public void wireUp() {
        super.wireUp();
        lvBase = view.findViewById(R.id.lvBase);
        tvNoDataFound = view.findViewById(R.id.tvNoDataFound);
        recyclerViewBase = view.findViewById(R.id.recyclerViewBase);
    }

    public void showNoData() {
        tvNoDataFound.setVisibility(View.VISIBLE);
    }

    public void showRecyclerView() {
        recyclerViewBase.setVisibility(View.VISIBLE);
    }

    public void hideRecyclerView() {
        recyclerViewBase.setVisibility(View.GONE);
    }

    public void hideListView() {
        lvBase.setVisibility(View.GONE);
    }

    public void showListView() {
        lvBase.setVisibility(View.VISIBLE);
    }

}
