/*
 * Shows a grid of image thumbnails for a diary fragment and lets each image be deleted with its
 * cross icon. Three lists run in parallel: bitmaps for display, base64 strings, and blob ids, all
 * indexed by the same position. They are held by reference from the caller, so a deletion here
 * also shortens the caller's lists. The item count comes from the bitmap list alone.
 */
package com.norvetia.android.maplepre.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.fragments.DiaryFragment;
import com.norvetia.android.maplepre.model.BitmapModelClass;

import java.util.ArrayList;

public class DiaryGridAdapter extends RecyclerView.Adapter<DiaryGridAdapter.SimpleViewHolder>{
    private DiaryFragment context;
    ArrayList<BitmapModelClass> imgBitmap;
    ArrayList<String> base64Array;
    /**
     * Must stay the same length as imgBitmap and base64Array, because a delete removes one entry
     * from each list at the same index.
     */
    ArrayList<String>blobId;

    public DiaryGridAdapter(DiaryFragment context, ArrayList<BitmapModelClass> imgBitmap, ArrayList<String> base64Array, ArrayList<String> blobId) {
        super();
        this.context = context;
        this.imgBitmap = imgBitmap;
        this.base64Array = base64Array;
        this.blobId = blobId;
    }


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView cross;

        public SimpleViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.grid_image);
            cross = (ImageView) view.findViewById(R.id.cross);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the fragment's activity, so the fragment must be attached whenever the
        // RecyclerView asks for a holder.
        View view = LayoutInflater.from(context.getActivity()).inflate(R.layout.diary_images_grid_single, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        holder.imageView.setImageBitmap(imgBitmap.get(position).getBitmap());

        //click on cross to delete images
        holder.cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three lists are trimmed at the same index so their entries keep lining up.
                // notifyDataSetChanged then rebinds every row, which gives each cross listener its
                // new position.
                imgBitmap.remove(position);
                base64Array.remove(position);
                blobId.remove(position);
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
        return position;
    }

}
