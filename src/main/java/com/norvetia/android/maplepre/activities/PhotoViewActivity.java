/*
 * Shows one image full screen from the URL in the "imageUrl" intent extra and hides the progress
 * bar once Picasso finishes or fails. Two actions work from that state: download hands the same
 * extra, which every caller builds as the server's fileblob path plus the blob id, to
 * DownloadGalleryAlbum, and share copies the bitmap now in the ImageView into the media store and
 * offers it through a chooser.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.adapter.DownloadGalleryAlbum;
import com.squareup.picasso.Picasso;

/**
 * Full screen photo view activity
 */
public class PhotoViewActivity extends AppCompatActivity {
    /**
     * Public key for an intent extra; onCreate reads the "imageUrl" extra instead.
     */
    public static final String EXTRA_SPACE_PHOTO = "PhotoViewActivity.SPACE_PHOTO";
    private ImageView mImageView;
    ProgressBar progressBar;
    ImageView shareImageView, download;
    String imageUrl, partUrl;
    Url apiUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        apiUrl = new Url();
        partUrl=apiUrl.volleyApi();

        mImageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        shareImageView = (ImageView) findViewById(R.id.share_file);
        download = (ImageView) findViewById(R.id.download);

        imageUrl = getIntent().getStringExtra("imageUrl");
        Log.d("url", String.valueOf(imageUrl));

        // The progress bar is hidden on success and on error alike, so a failed load leaves an
        // empty image and no spinner.
        Picasso.with(this)
                .load(imageUrl)
                .into(mImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

        //download image in gallery
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra is already the whole fileblob address.
                DownloadGalleryAlbum downloadGalleryAlbum = new DownloadGalleryAlbum(PhotoViewActivity.this);
                downloadGalleryAlbum.execute(imageUrl);
            }
        });

        //sharing image
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getDrawable returns null until an image has been set, so a tap before loading
                // ends only shows a wait message.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // insertImage writes a copy into the device media store and returns its
                    // content URI as a string, which the share intent passes as EXTRA_STREAM.
                    String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Share image on sample app", null);
                    if (imagePath == null) {
                        Toast.makeText(getApplicationContext(), "Unable to share image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri imageUri = Uri.parse(imagePath);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                } else {
                    Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
