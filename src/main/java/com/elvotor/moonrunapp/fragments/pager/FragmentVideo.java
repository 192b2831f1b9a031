/*
 * Plays a looping video from the app's own resources as a background, taking the clip's resource
 * id from the fragment arguments. onCreateView builds an android.resource URI from
 * WelcomeActivity.PACKAGE_NAME and that id, starts playback and turns on looping once the player
 * is prepared. onPause and onResume pause and restart it along with the fragment's lifecycle.
 */
package com.elvotor.moonrunapp.fragments.pager;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.WelcomeActivity;

public class FragmentVideo extends Fragment {

    VideoView mVideoView;
    int videoID;
    int txtID;

    /**
     * Only videoID is stored, in the arguments so that it outlives a recreation; txtID is accepted
     * but never set on the fragment.
     */
    public static FragmentVideo newInstance(int videoID, int txtID) {

       FragmentVideo detailFragment = new FragmentVideo();
       Bundle arguments = new Bundle();
       arguments.putInt("videoID", videoID);
       detailFragment.setArguments(arguments);

       return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_layout, container, false);
        mVideoView = rootView.findViewById(R.id.bgVideoView);
        videoID = getArguments().getInt("videoID");
        String uriPath = "android.resource://" + WelcomeActivity.PACKAGE_NAME + "/" + videoID;

        Uri uri = Uri.parse(uriPath);
        mVideoView.setVideoURI(uri);
        mVideoView.start();
        // Looping is set on the MediaPlayer handed to onPrepared, which the VideoView creates
        // during preparation.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null)
            mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before the view exists; start resumes playback after the
        // pause in onPause.
        if (mVideoView != null) {
            mVideoView.refreshDrawableState();
            mVideoView.start();
        }
    }
}
