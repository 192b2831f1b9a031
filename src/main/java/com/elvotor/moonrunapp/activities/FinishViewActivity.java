package com.elvotor.moonrunapp.activities;

import android.os.Bundle;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.fragments.pager.result.FragmentFinishData;
import com.elvotor.moonrunapp.fragments.pager.result.FragmentFinishGraph;

/**
 * The result of a finished race: the figures and the speed/heart-rate graph, stacked. Both
 * fragments read RaceManager.resultModel (and its speed and heart-rate arrays), which
 * RunnersManager.endTheRace fills before starting this screen.
 */
public class FinishViewActivity extends LocalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_view);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.finishDataContainer, new FragmentFinishData())
                    .replace(R.id.finishGraphContainer, new FragmentFinishGraph())
                    .commit();
        }
    }
}
