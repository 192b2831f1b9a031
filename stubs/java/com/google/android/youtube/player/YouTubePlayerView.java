// Stand-in for the YouTube Android Player API (YouTubePlayerView): a plain view with a note in it;
// initialize reports SERVICE_MISSING to the listener.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView note = new TextView(context);
        note.setText("YouTube player not available");
        note.setGravity(Gravity.CENTER);
        addView(note, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The failure comes at once, before initialize returns, and the key is ignored, unlike the
        // library, which answers later.
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
