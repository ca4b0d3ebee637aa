/*
 * Streams one video from a url. The progress bar stays up until the player reports it is prepared,
 * then playback starts at once. A playback error shows a toast and closes the screen.
 */
package iq.alkafeel.smartschools.student.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.utils.Tools;

/**
 * Plays the video at the extra url (an article's video) with the standard media controls.
 */
public class VideoPlayerActitvty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.st_activity_video_player);
        final VideoView videoView = findViewById(R.id.st_video_player_video);
        final ProgressBar progress = findViewById(R.id.st_video_player_progress);

        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the control bar over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Tools.toast(VideoPlayerActitvty.this, getString(R.string.st_video_player_failed));
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not report completion.
                return true;
            }
        });
        // Setting the URI starts preparation, which is why both listeners are registered before
        // this call.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
    }
}
