/*
 * Shows gallery thumbnails in a RecyclerView and opens a slider screen from any of them. Each bind
 * loads the imageUrl entry at that position through ImageLoader. A tap passes the entire imageUrl
 * list, not the tapped index, to TeachersGallerySlider, or shows a toast when blobIds is empty.
 * The lists are held by reference from GalleryItemViewActivity, and the row count follows
 * imageUrl.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvetia.android.maplepre.ImageLoader;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.GalleryItemViewActivity;
import com.norvetia.android.maplepre.activities.TeachersGallerySlider;

import java.util.ArrayList;

public class GalleryItemViewAdapter extends RecyclerView.Adapter<GalleryItemViewAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<String> imageUrl;
    /**
     * Only its emptiness is checked here; it decides between opening the slider and showing the
     * toast.
     */
    private ArrayList<String> blobIds;
    ImageLoader imageLoaderStudent;
    FragmentManager fragmentManager;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public GalleryItemViewAdapter(GalleryItemViewActivity context, FragmentManager fragmentManager, ArrayList<String> imageUrl, ArrayList<String> blobIds) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.blobIds = blobIds;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_gallery_thumbnail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        imageLoaderStudent=new ImageLoader(context);
            imageLoaderStudent.DisplayImage(imageUrl.get(position), holder.thumbnail);


        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(blobIds.size()!=0) {
                    Intent intent = new Intent(context, TeachersGallerySlider.class);
                    Bundle b = new Bundle();
                    // ArrayList is Serializable, so the whole list travels in the Intent under the
                    // key url; with five images, every tap sends all five.
                    b.putSerializable("url", imageUrl);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }else {
                    // Shown instead of the slider whenever blobIds has no entries, even if
                    // imageUrl still has rows.
                    Toast.makeText(context,R.string.add_some_images,Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return imageUrl.size();
    }


}
