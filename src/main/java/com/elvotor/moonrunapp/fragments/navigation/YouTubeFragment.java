/*
 * Shows a YouTube player layout in a fragment and implements the player's initialization
 * callbacks. On success it loads a fixed video with no player controls; on failure it shows either
 * the library's recovery dialog or a toast with the error.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.elvotor.moonrunapp.R;

public class YouTubeFragment extends Fragment implements YouTubePlayer.OnInitializedListener
{
    // Static
    public static final String YOUTUBE_VIDEO_CODE = "_oEA18Y8gM0";
    /**
     * Request code given to the recovery dialog so onActivityResult can recognise its result.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    // Views
    private View view;
    private YouTubePlayerView youTubeView;

    public void wireUp() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.youtube_video_player, container, false);

        wireUp();

        return view;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult)
    {
        // Recoverable errors get the library's error dialog, whose result returns to
        // onActivityResult under RECOVERY_DIALOG_REQUEST; any other error is shown as a long
        // toast.
        if (youTubeInitializationResult.isUserRecoverableError())
        {
            youTubeInitializationResult.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
        }
        else
        {
            String error = youTubeInitializationResult.toString();
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
    {
        // A restored player keeps its earlier video and state, so the video is loaded and the
        // chromeless style set only on a fresh initialization.
        if (!wasRestored)
        {
            player.loadVideo(YOUTUBE_VIDEO_CODE);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries initialization with the same key and this fragment as listener, whatever the
        // result code.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this);
        }
    }

    private YouTubePlayer.Provider getYouTubePlayerProvider()
    {
        return null;
    }
}
