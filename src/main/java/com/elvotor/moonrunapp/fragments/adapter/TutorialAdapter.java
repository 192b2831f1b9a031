/*
 * Shows tutorials as rows with a title, a short description, a "new" badge and a thumbnail that
 * Glide loads as a bitmap. When a row's top area or description is tapped, the tutorial's web
 * content and title go to a DisplayTutorialDataListener. The adapter reads the caller's list
 * directly, so changes to it need the usual notify calls.
 */
package com.elvotor.moonrunapp.fragments.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.listners.DisplayTutorialDataListener;
import com.elvotor.moonrunapp.model.TutorialModel;

import java.util.List;

public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.ViewHolder> {

    private List<TutorialModel> tutorialModels;
    private Context mContext;
    private DisplayTutorialDataListener dataListener;

    public TutorialAdapter(Context context, List<TutorialModel> tutorialModels, DisplayTutorialDataListener dataListener) {
        this.mContext = context;
        this.tutorialModels = tutorialModels;
        this.dataListener = dataListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_tutorial, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // A null entry skips binding, so a recycled row keeps its previous content.
        TutorialModel tutorialModel = tutorialModels.get(position);

        if (tutorialModel != null) {

            viewHolder.tvTutorialName.setText(tutorialModel.getTitle());
            viewHolder.tvSmallDesc.setText(tutorialModel.getShortDescription());
            // INVISIBLE keeps the badge's space, so rows line up with or without it.
            viewHolder.btnNew.setVisibility(tutorialModel.getIsNew() ? View.VISIBLE : View.INVISIBLE);
            // The time label is hidden on every bind and never filled in here.
            viewHolder.tvTime.setVisibility(View.INVISIBLE);

            if (mContext != null) {
                // Log.e is given the image URL as its message; a missing URL is logged as "null".
                Log.e("image", String.valueOf(tutorialModel.getUrlImage()));
                // asBitmap decodes the image as a static bitmap. The placeholder fills the view
                // while the image loads.
                Glide.with(mContext)
                        .asBitmap()
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.tutorial_placeholder))
                        .load(tutorialModel.getUrlImage())
                        .into(viewHolder.imvTutorial);
            }
        }
    }

    @Override
    public int getItemCount() {
        return tutorialModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTutorialName, tvTime, tvSmallDesc;
        Button btnNew;
        ImageView imvTutorial;
        View layoutTop;

        public ViewHolder(View view) {
            super(view);
            tvTutorialName = view.findViewById(R.id.tvTutorialName);
            tvTime = view.findViewById(R.id.tvTime);
            tvSmallDesc = view.findViewById(R.id.tvSmallDesc);
            btnNew = view.findViewById(R.id.btnNew);
            imvTutorial = view.findViewById(R.id.imvTutorial);
            layoutTop = view.findViewById(R.id.layoutTop);
            // The header area and the description share one click handler, so a tap on either has
            // the same effect.
            layoutTop.setOnClickListener(this);
            tvSmallDesc.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutTop:
                case R.id.tvSmallDesc:
                    // The position is NO_POSITION while the row is being removed or rebound, and
                    // the tap is dropped then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        break;
                    // Only the web content and title reach the listener, not the whole model.
                    dataListener.sendTutorialData(tutorialModels.get(getAdapterPosition()).getWebContent(), tutorialModels.get(getAdapterPosition()).getTitle());
                    break;
            }
        }
    }
}
