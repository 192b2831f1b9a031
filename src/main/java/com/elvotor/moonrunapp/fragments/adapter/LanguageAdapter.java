/*
 * Lists languages by name and flag and puts a check on the one whose index matches the locale
 * manager's current language. A tap reports the row's position to a LauguageChangeCallBack. The
 * adapter does not switch the language itself; the callback decides what a tap does.
 */
package com.elvotor.moonrunapp.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.AppConfig;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.listners.LauguageChangeCallBack;
import com.elvotor.moonrunapp.model.LanguageModel;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private List<LanguageModel> languageModels;
    private Context mContext;
    /**
     * The current language's index is read once in the constructor. Nothing in this class changes
     * it, so the check mark moves only when a new adapter is built with the updated index.
     */
    int languageIndex;
    private LauguageChangeCallBack lauguageChangeCallBack;

    public LanguageAdapter(Context context, List<LanguageModel> languageModels, LauguageChangeCallBack lauguageChangeCallBack) {
        this.mContext = context;
        this.languageModels = languageModels;
        this.lauguageChangeCallBack = lauguageChangeCallBack;
        languageIndex = AppConfig.localeManager.getLanguageIndex();
    }

    @Override
    public LanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_language_switch, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.tvLanguageName.setText(languageModels.get(viewHolder.getAdapterPosition()).getLangName());
        viewHolder.imgFlag.setImageResource(languageModels.get(viewHolder.getAdapterPosition()).getLangFlag());
        // Compares the bind-time position with languageIndex, so the list order must follow the
        // same index scheme the locale manager uses.
        viewHolder.imvCheck.setVisibility(position == languageIndex ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind. Only the name text reacts to taps, not the flag or
        // the check.
        viewHolder.tvLanguageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects moves made after binding.
                lauguageChangeCallBack.onChangeLanguage(viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return languageModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvLanguageName;
        ImageView imvCheck, imgFlag;

        public ViewHolder(View view) {
            super(view);
            tvLanguageName = view.findViewById(R.id.tvLanguageName);
            imvCheck = view.findViewById(R.id.imvCheck);
            imgFlag = view.findViewById(R.id.imgFlag);
        }
    }
}
