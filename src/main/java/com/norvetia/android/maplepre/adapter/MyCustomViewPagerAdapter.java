/*
 * Backs a ViewPager of images. Each page inflates a slide with an image and a share button, loads
 * the image at its list position with Picasso, and attaches the page to the pager container. The
 * page view itself is returned as the pager key, which is why isViewFromObject compares by
 * identity and destroyItem removes that same object. Sharing copies the displayed bitmap into the
 * device media store and offers the resulting content URI to any app that accepts an image send
 * intent.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvetia.android.maplepre.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyCustomViewPagerAdapter extends PagerAdapter {

    LayoutInflater layoutInflater;
    Context context;
    ArrayList<String> images;
    /**
     * Each entry is passed straight to Picasso's load, so it is treated as an image location. The
     * list size sets the page count.
     */
    private List<String> blobId;

    public MyCustomViewPagerAdapter(Context context, ArrayList<String> blobId) {
        this.context = context;
        this.blobId = blobId;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return blobId.size();
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.adapter_teachers_gallery_slider, container, false);
        ImageView sliderImageView = (ImageView) view.findViewById(R.id.slidingImageView1);
        ImageView shareImageView = (ImageView) view.findViewById(R.id.share_image1);

        Picasso.with(context).load(blobId.get(position)).into(sliderImageView);

        // The pager expects instantiateItem to add the view to the container itself; a page
        // returned without being added would not appear.
        container.addView(view);

        sliderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDrawable stays null until Picasso has delivered the image, and the null check
                // below covers that case.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) sliderImageView.getDrawable();

                // The image may still be loading
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // insertImage stores the bitmap in the shared image collection and returns its
                    // content URI as a string, which gives the receiving app something it can
                    // read.
                    String imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Share image on campus app", null);
                    if (imageUri == null) {
                        Toast.makeText(context, "Unable to share image", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Uri uri = Uri.parse(imageUri);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(Intent.createChooser(intent, "Share Image"));
                } else {
                    Toast.makeText(context, "Please wait...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast assumes the root of the inflated slide layout is a RelativeLayout; any other
        // root type would throw here.
        container.removeView((RelativeLayout) object);
    }
}
