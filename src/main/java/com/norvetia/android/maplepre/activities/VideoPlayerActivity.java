/*
 * Plays the video at the link in the intent extra "url" in a VideoView and starts playback right
 * away in onCreate. A MediaController gives play, pause and seek controls.
 */
package com.norvetia.android.maplepre.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvetia.android.maplepre.R;

/**
 * Plays the gallery video whose link arrives in the extra "url", with the platform's media
 * controls.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring positions the controller over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
