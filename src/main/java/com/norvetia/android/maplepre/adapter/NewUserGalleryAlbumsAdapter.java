/*
 * Lists gallery albums as cards, each showing an album name and a thumbnail, backed by three
 * parallel lists indexed by position: album names, gallery ids and image URLs. The count comes
 * from the URL list, so the name and id lists must be at least as long. Tapping a card opens
 * GalleryItemViewActivity with that album's gallery id and name as extras.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.ImageLoader;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.GalleryItemViewActivity;
import com.norvetia.android.maplepre.activities.NewUserGalleryActivity;

import java.util.ArrayList;

public class NewUserGalleryAlbumsAdapter extends RecyclerView.Adapter<NewUserGalleryAlbumsAdapter.MyViewHolder> {

    /**
     * Public and overwritten on each bind, so it refers only to the loader created for the most
     * recently bound row.
     */
    public ImageLoader imageLoaderStudent;
    ArrayList<String> galId;
    ArrayList<String> imageUrl;
    ArrayList<String> albumName;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, countImg;
        public ImageView thumbnail;
        public RelativeLayout relativeLayout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            countImg = (TextView) view.findViewById(R.id.count_img);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.rl);
        }
    }

    /**
     * Takes the activity but stores it as a plain Context, which both launches the album screen
     * and provides the application context for image loading.
     */
    public NewUserGalleryAlbumsAdapter(NewUserGalleryActivity mContext, ArrayList<String> albumName, ArrayList<String> galId, ArrayList<String> imageUrl) {
        this.mContext = mContext;
        this.albumName = albumName;
        this.galId = galId;
        this.imageUrl = imageUrl;
    }

    @NonNull
    @Override
    public NewUserGalleryAlbumsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_gallery_album_card, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewUserGalleryAlbumsAdapter.MyViewHolder holder, final int position) {
        holder.title.setText(albumName.get(position));
        holder.title.setTag(position);
        // A new ImageLoader is built for every bind, from the application context rather than from
        // the activity.
        imageLoaderStudent = new ImageLoader(mContext.getApplicationContext());
        imageLoaderStudent.DisplayImage(imageUrl.get(position), holder.thumbnail);
        // The click listener captures the index at bind time. If the lists change without a
        // rebind, a tap uses that old index.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras travel by key, so the receiving screen gets the album only under
                // "galleryID" and "albumName". FLAG_ACTIVITY_NEW_TASK lets the launch work from a
                // non-activity context.
                mContext.startActivity(new Intent(mContext, GalleryItemViewActivity.class)
                        .putExtra("galleryID", galId.get(position))
                        .putExtra("albumName", albumName.get(position))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrl.size();
    }
}
