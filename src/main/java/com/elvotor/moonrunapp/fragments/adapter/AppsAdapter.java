/*
 * Shows a list of AppsModel entries as rows, each with a thumbnail, title, description, a
 * recommended marker and four activity tags. When a row's get button is pressed, the chosen entry
 * goes to an OpenPlayStoreAppWithUrlListener. The adapter reads the list it was given directly and
 * keeps no copy, so the caller must use the usual RecyclerView notify methods after changing it.
 * Each ViewHolder looks its views up once, and every bind refills them.
 */
package com.elvotor.moonrunapp.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.listners.OpenPlayStoreAppWithUrlListener;
import com.elvotor.moonrunapp.model.AppsModel;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    /**
     * The backing list is shared by reference with the caller. It must not be null, because
     * getItemCount calls size on it directly.
     */
    private List<AppsModel> appsModels;
    private Context mContext;
    private OpenPlayStoreAppWithUrlListener appWithUrlListener;

    public AppsAdapter(Context context, List<AppsModel> appsModels, OpenPlayStoreAppWithUrlListener appWithUrlListener) {
        this.mContext = context;
        this.appsModels = appsModels;
        this.appWithUrlListener = appWithUrlListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_apps, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Reads the model at the holder's current adapter position. A null entry skips the whole
        // block below, so a recycled row keeps the title, image and tags of whatever it showed
        // before.
        final AppsModel appsModel = appsModels.get(viewHolder.getAdapterPosition());

        if (appsModel != null) {

            // INVISIBLE rather than GONE keeps the marker's space, so titles line up whether or
            // not the app is recommended.
            viewHolder.imvStart.setVisibility(appsModel.getRecommended() ? View.VISIBLE : View.INVISIBLE);

            viewHolder.tvTitle.setText(appsModel.getName());
            viewHolder.tvDesc.setText(appsModel.getDescription());
            // With no context no image request is made, and the view keeps its previous drawable.
            if (mContext != null)
                Glide.with(mContext)
                        .load(appsModel.getThumbnail())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.app_placeholder))
                        .into(viewHolder.imvAppLogo);

            // Each tag collapses with GONE when its flag is false, so only the activities the app
            // supports take up room in the row.
            viewHolder.tvSpeed.setVisibility(appsModel.getIsSpeed() ? View.VISIBLE : View.GONE);
            viewHolder.tvJumps.setVisibility(appsModel.getIsJumps() ? View.VISIBLE : View.GONE);
            viewHolder.tvSideTurns.setVisibility(appsModel.getIsTurns() ? View.VISIBLE : View.GONE);
            viewHolder.tvSquats.setVisibility(appsModel.getIsSquats() ? View.VISIBLE : View.GONE);
        }

        // This runs on every bind, even for null entries. A TextView runs its marquee only while
        // it is selected.
        viewHolder.tvTitle.setHorizontallyScrolling(true);
        viewHolder.tvTitle.setSelected(true);
    }

    @Override
    public int getItemCount() {
        return appsModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTitle, tvDesc, tvSpeed, tvJumps, tvSideTurns, tvSquats;
        Button btnGet;
        ImageView imvAppLogo, imvStart;

        public ViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tvTitle);
            tvDesc = view.findViewById(R.id.tvDesc);
            btnGet = view.findViewById(R.id.btnGet);
            imvAppLogo = view.findViewById(R.id.imvAppLogo);
            tvSpeed = view.findViewById(R.id.tvSpeed);
            tvJumps = view.findViewById(R.id.tvJumps);
            tvSideTurns = view.findViewById(R.id.tvSideTurns);
            tvSquats = view.findViewById(R.id.tvSquats);
            imvStart = view.findViewById(R.id.imvStart);

            // The tags start hidden until onBindViewHolder sets them from the model.
            tvSquats.setVisibility(View.GONE);
            tvJumps.setVisibility(View.GONE);
            tvSideTurns.setVisibility(View.GONE);
            tvSpeed.setVisibility(View.GONE);


            btnGet.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnGet:
                    // Uses the position at click time so a click after the list changes reaches
                    // the current item; a row the list is removing or updating has none.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        break;
                    // The listener receives the whole model, not just a URL, and decides what to
                    // open.
                    appWithUrlListener.openPlayStoreAppUrl(appsModels.get(getAdapterPosition()));
                    break;
            }
        }
    }
}
