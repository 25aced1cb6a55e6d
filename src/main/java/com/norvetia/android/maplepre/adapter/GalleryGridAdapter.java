/*
 * Shows picked image bitmaps in a RecyclerView grid, each with a cross icon that drops that image.
 * imgBitmap and photo are parallel lists shared by reference with AddAlbumImages, so a removal
 * here also shrinks the caller's lists of bitmaps and URI strings at the same index.
 */
package com.norvetia.android.maplepre.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.AddAlbumImages;
import com.norvetia.android.maplepre.model.BitmapModelClass;

import java.util.ArrayList;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.SimpleViewHolder> {


    AddAlbumImages context;
    ArrayList<BitmapModelClass> imgBitmap;
    ArrayList<String> photo;


    public GalleryGridAdapter(AddAlbumImages addAlbumImages, ArrayList<BitmapModelClass> photos, ArrayList<String> mArrayUri) {

        this.context = addAlbumImages;
        this.imgBitmap = photos;
        this.photo = mArrayUri;


    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.teachers_gallery_grid_adapter, viewGroup, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        holder.imageView.setImageBitmap(imgBitmap.get(position).getBitmap());


        holder.cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both lists lose the same index so they stay parallel; with three images, tapping
                // the cross on index 1 leaves two, and the old index 2 becomes index 1.
                imgBitmap.remove(position);
                photo.remove(position);
                // A full refresh rebinds every visible row, so each cross listener captures its
                // new position after the shift.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return imgBitmap.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain indexes, so they change whenever an earlier item is removed.
        return position;
    }


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, cross;

        public SimpleViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.grid_image);
            cross = (ImageView) view.findViewById(R.id.cross);

        }


    }
}
