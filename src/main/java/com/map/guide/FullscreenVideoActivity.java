/*
 * Plays the video whose URI string comes in the "uriPathVideo" extra, with playback controls that
 * stay on screen, and closes when the fullscreen button is tapped.
 */
package com.map.guide;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

public class FullscreenVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_video);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String uriPathVideo = extras.getString("uriPathVideo");
            Uri uriVideo = Uri.parse(uriPathVideo);
            // show() is redirected to show(0); a timeout of 0 keeps the controller visible until
            // it is hidden explicitly.
            MediaController mediaControllerVideo = new MediaController(this) {
                // Keep the controls visible without a timeout
                @Override
                public void show() {
                    this.show(0);
                }
            };
            final VideoView videoView = (VideoView) findViewById(R.id.video_view);
            videoView.setVideoURI(uriVideo);
            videoView.requestFocus();
            videoView.start();
            mediaControllerVideo.setMediaPlayer(videoView);
            // This calls show(int) directly, so the override above does not apply here.
            mediaControllerVideo.show(5);
            videoView.setMediaController(mediaControllerVideo);
        }

        // The close button is wired even when no extras arrived and no video plays.
        ImageButton imageButton = (ImageButton) findViewById(R.id.fullscreen);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
}
