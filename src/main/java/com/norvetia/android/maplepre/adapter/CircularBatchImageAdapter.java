/*
 * Shows a grid of picked images, each with a cross for removing it. The activity passes in three
 * parallel lists by reference: bitmaps, base64 strings and blob ids. Clicking a cross removes the
 * entry at that index from all three lists and refreshes the grid, so the activity sees the
 * removal in its own lists. The item count comes from the bitmap list alone, so the other two
 * lists need at least as many entries.
 */
package com.norvetia.android.maplepre.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.TeachersCircularActivity;
import com.norvetia.android.maplepre.model.BitmapModelClass;

import java.util.ArrayList;

public class CircularBatchImageAdapter extends RecyclerView.Adapter<CircularBatchImageAdapter.SimpleViewHolder> {
    private TeachersCircularActivity context;
    ArrayList<BitmapModelClass> imgBitmap;
    /**
     * Kept in step with imgBitmap by index, so the same position in each list refers to the same
     * image.
     */
    ArrayList<String> base64Array,blobIds;






    public CircularBatchImageAdapter(TeachersCircularActivity context, ArrayList<BitmapModelClass>img , ArrayList<String>base64Array,ArrayList<String>blobIds)
    {

        this.context = context;
        this.imgBitmap = img;
        this.base64Array=base64Array;
        this.blobIds = blobIds;

    }

    /**
     * Caches the image and cross views so that binding does not repeat the lookups.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, cross;


        public SimpleViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.grid_image);
            cross = (ImageView) view.findViewById(R.id.cross);

        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.diary_images_grid_single, parent, false);
        return new CircularBatchImageAdapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final CircularBatchImageAdapter.SimpleViewHolder holder,final int position) {



        holder.imageView.setImageBitmap(imgBitmap.get(position).getBitmap());
        holder.cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removing the same index from all three lists keeps them aligned;
                // notifyDataSetChanged then rebinds the rows, so the remaining cross listeners
                // capture their new positions.
                imgBitmap.remove(position);
                base64Array.remove(position);
                blobIds.remove(position);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return imgBitmap.size();
    }

    /**
     * The id is just the position, so an item's id shifts when an earlier item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


}
