/*
 * Shows a gesture tutorial with three panels, each with a title and description: swipe right,
 * double tap and swipe left. The icons in the right and left panels slide sideways on repeat. The
 * view is built in onCreateView and wired once, and the Got it button reports to a listener the
 * host sets through setOnGestureViewListener.
 */
package com.elvotor.moonrunapp.race.ready;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;

public class GestureTutorialFragment extends Fragment {

    private View mView;

    private static final int DURATION = 1500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container nothing is inflated, and no wiring or animation starts.
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.fragment_gesture_tutorial, container, false);

        onWireUpUI();

        return mView;
    }

    private void onWireUpUI() {

        mView.findViewById(R.id.btnGotIT).setOnClickListener(view -> {

            // With no listener set the button does nothing, so the listener must be in place
            // before the user taps.
            if(onGestureViewListener != null){
                onGestureViewListener.onGotItClick();
            }
        });

        HolderGestureView holderLeft = new HolderGestureView(mView.findViewById(R.id.layoutLeftGesture));
        HolderGestureView holderRight = new HolderGestureView(mView.findViewById(R.id.layoutRightGesture));
        HolderGestureView holderMiddle = new HolderGestureView(mView.findViewById(R.id.layoutMiddleGesture));

        holderRight.setTitleAndDescription(R.string.swipe_right_here, R.string.to_increase_ghost_speed);
        holderMiddle.setTitleAndDescription(R.string.text_double_tap, R.string.to_rotate_data_option);
        holderLeft.setTitleAndDescription(R.string.swipe_left_here, R.string.to_decrease_ghost_speed);

        // Only the side panels animate; the double-tap panel in the middle gets text only.
        addRightAnimation(holderRight);
        addLeftAnimation(holderLeft);
    }

    /**
     * Looks up the title, description and icon views inside one panel's layout; all three panels
     * use the same child ids.
     */
    private class HolderGestureView {

        TextView tvTopGestureName;
        TextView tvTopGestureDesc;
        ImageView imvGesture;

        HolderGestureView(View view){
            tvTopGestureName = view.findViewById(R.id.tvTopGestureName);
            tvTopGestureDesc = view.findViewById(R.id.tvTopGestureDesc);
            imvGesture = view.findViewById(R.id.imvGesture);
        }

        void setTitleAndDescription(int titleId, int descId) {

            tvTopGestureName.setText(titleId);
            tvTopGestureDesc.setText(descId);
        }
    }

    private void addRightAnimation(HolderGestureView holderRight) {

        // Slides the icon 100 pixels to the right; with the default restart mode, each repeat
        // jumps back to the start and slides again.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0f,
                100f,
                0f,
                0f);
        // At 1500 ms per run and 5000 repeats, the slide lasts 5001 × 1.5 s, about 7501 s or just
        // over two hours, before stopping.
        translateAnimation.setDuration(DURATION);
        // repeat animation (0=once, value=how many time)
        translateAnimation.setRepeatCount(5000);

        // the view does not keep the last frame of the animation
        translateAnimation.setFillAfter(false);
        holderRight.imvGesture.startAnimation(translateAnimation);
    }

    private void addLeftAnimation(HolderGestureView holderLeft) {

        // Mirror of addRightAnimation, moving the icon 100 pixels to the left.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0f,
                -100f,
                0f,
                0f);
        translateAnimation.setDuration(DURATION);
        // repeat animation (0=once, value=how many time)
        translateAnimation.setRepeatCount(5000);

        // the view does not keep the last frame of the animation
        translateAnimation.setFillAfter(false);
        holderLeft.imvGesture.startAnimation(translateAnimation);
    }

    private OnGestureViewListener onGestureViewListener;

    public void setOnGestureViewListener(OnGestureViewListener onGestureViewListener) {
        this.onGestureViewListener = onGestureViewListener;
    }

    public interface OnGestureViewListener {
        void onGotItClick();
    }
}
