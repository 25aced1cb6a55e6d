/*
 * Shows gallery albums as cards built from three parallel lists of album names, gallery ids and
 * thumbnail URLs. Each bound card shows its album name and loads its thumbnail through
 * ImageLoader. When tapped, it opens GalleryItemActivity with that album's galleryID and albumName
 * extras. The item count follows imageUrl, so the name and id lists must be at least as long.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.ImageLoader;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.GalleryItemActivity;

import java.util.ArrayList;

public class GalleryAlbumsAdapter extends RecyclerView.Adapter<GalleryAlbumsAdapter.MyViewHolder> {

    private Context mContext;
    public ImageLoader imageLoaderStudent;
    ArrayList<String> albumName;
    ArrayList<String>galId;
    ArrayList<String>imageUrl;




    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public RelativeLayout rl;

        public MyViewHolder(View view) {
            super(view);
            rl = (RelativeLayout)view.findViewById(R.id.rl);
            title = (TextView) view.findViewById(R.id.title);

            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        }
    }


    public GalleryAlbumsAdapter(Context mContext, ArrayList<String>albumName, ArrayList<String>galId, ArrayList<String>imageUrl) {
        this.mContext = mContext;
        this.albumName = albumName;
        this.galId= galId;
        this.imageUrl = imageUrl;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.title.setText(albumName.get(position));
        holder.title.setTag(position);

        // A new ImageLoader on the application context is created on every bind and replaces the
        // one held in the public field.
        imageLoaderStudent = new ImageLoader(
                mContext.getApplicationContext());
        imageLoaderStudent.DisplayImage(
                imageUrl.get(position),
                holder.thumbnail);

        // The listener captures position as bound; it is set again on each bind so a recycled card
        // opens the album it now shows.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity
                // context.
                mContext.startActivity(new Intent(mContext, GalleryItemActivity.class).putExtra("galleryID", galId.get(position))
                        .putExtra("albumName", albumName.get(position)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrl.size();
    }

}
