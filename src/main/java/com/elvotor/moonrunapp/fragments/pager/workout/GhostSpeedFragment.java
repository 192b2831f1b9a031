/*
 * Base fragment for workout pages that offers a ghost speed choice through two fixed rows, "None"
 * and "World Record". wireUp wraps each row in a ViewHolder, and both rows start hidden.
 * setHorizontalRecyclerViewSpeed shows them, showing the world-record row only if the subclass
 * allows it. onDistanceValueChange shows or hides that row depending on whether the subclass
 * reports a world record for the current distance. Tapping a row selects it and clears the other;
 * it then either shows viewWorldRecord with fresh text or zeroes speed and hides it.
 */
package com.elvotor.moonrunapp.fragments.pager.workout;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.model.WorldRecord;

abstract public class GhostSpeedFragment extends Fragment {

    private static final String WORLD_RECORD = "World Record";
    private static final String NONE = "None";
    public View mView;
    RecyclerView recycleViewSpeed;
    double speed;
    private ViewHolder viewHolderNoneSpeed;
    private ViewHolder viewHolderWorldRecord;
    View viewWorldRecord;

    public abstract WorldRecord isWorldRecordOnDistance();

    public abstract boolean isAllowDisplayWorldRecording();

    /**
     * Requires mView to be set first; both rows start unselected, with black text on white.
     */
    public void wireUp() {

        View rowWorldRecord = mView.findViewById(R.id.rowWorldRecord);
        View rowNoneSpeed = mView.findViewById(R.id.rowNoneSpeed);
        viewHolderWorldRecord = new ViewHolder(rowWorldRecord);
        viewHolderWorldRecord.setValue(WORLD_RECORD, false);
        viewHolderNoneSpeed = new ViewHolder(rowNoneSpeed);
        viewHolderNoneSpeed.setValue(NONE, false);
    }

    void setHorizontalRecyclerViewSpeed() {
        viewHolderNoneSpeed.show();
        if (isAllowDisplayWorldRecording()) {
            viewHolderWorldRecord.show();
        }
    }

    /**
     * A null value does nothing. Choosing NONE zeroes speed before the shared branch redraws the
     * speed text, so setTextSpeed sees 0.
     */
    private void onUpdateSpeedInputView(String value) {
        if (value != null) {
            switch (value) {
                case WORLD_RECORD:
                    updateWorldRecordText();
                    viewWorldRecord.setVisibility(View.VISIBLE);
                    viewHolderWorldRecord.setSelected(true);
                    viewHolderNoneSpeed.setSelected(false);
                    break;
                case NONE:
                    speed = 0.00;
                    viewHolderWorldRecord.setSelected(false);
                    viewHolderNoneSpeed.setSelected(true);
                    // falls through
                default:
                    setTextSpeed();
                    viewWorldRecord.setVisibility(View.INVISIBLE);
                    break;
            }

        }
    }

    abstract public void updateWorldRecordText();

    abstract public void setTextSpeed();

    /**
     * Any value above zero deselects both rows. Zero, negative values and NaN return early and
     * leave the rows as they are.
     */
    void manualCustom(double value) {
        if (!(value > 0)) {
            return;
        }
        viewHolderNoneSpeed.setSelected(false);
        viewHolderWorldRecord.setSelected(false);
    }

    /**
     * When the world-record row was selected and the new distance still has a record, its text is
     * refreshed. When there is no record, the row is hidden but keeps its selected flag.
     */
    void onDistanceValueChange() {
        if (isWorldRecordOnDistance() != null) {
            viewHolderWorldRecord.show();
            if (viewHolderWorldRecord.isSelected()) {
                viewHolderNoneSpeed.setSelected(false);
                viewWorldRecord.setVisibility(View.VISIBLE);
                updateWorldRecordText();
            }
        } else {
            viewHolderWorldRecord.hide();
            viewWorldRecord.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wraps one row: a labelled TextView, a selected flag and a click that routes back to
     * onUpdateSpeedInputView. Selection changes only the colors, white on translucent black when
     * selected and black on white otherwise.
     */
    public class ViewHolder implements View.OnClickListener {
        boolean selected = false;
        View itemView;
        TextView textView;

        ViewHolder(View v) {
            itemView = v;
            textView = v.findViewById(R.id.radioTextView);
            itemView.setOnClickListener(this);
            itemView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The row is identified by its label: a label containing "none", ignoring case, counts
            // as NONE, and every other label as WORLD_RECORD.
            onUpdateSpeedInputView(textView.getText().toString().toLowerCase().contains(NONE.toLowerCase()) ? NONE : WORLD_RECORD);
        }

        void setValue(String value, boolean selected) {
            textView.setText(value);
            if (selected) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(Color.parseColor("#70000000"));
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.WHITE);
            }
        }

        void show() {
            itemView.setVisibility(View.VISIBLE);
        }

        boolean isSelected() {
            return selected;
        }

        /**
         * Setting the same label again redraws the colors for the new state.
         */
        void setSelected(boolean selected) {
            this.selected = selected;
            setValue(textView.getText().toString(), selected);
        }

        void hide() {
            itemView.setVisibility(View.GONE);
        }
    }
}
