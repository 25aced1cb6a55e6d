/*
 * Displays gallery thumbnails that may be photos or videos, and routes taps to a full-screen
 * viewer, a video player or a download. imageUrl, blobIds, isVideoArray and videoLinkArray are
 * indexed together, one entry per row, and the row count follows imageUrl. Each bind loads the
 * thumbnail through ImageLoader, picks the overlay icon from the video flag, and attaches
 * listeners that branch on that same flag. A nested RecyclerTouchListener turns raw touches on the
 * list into row-level tap and long-press callbacks through the ClickListener interface.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvetia.android.maplepre.ImageLoader;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.activities.PhotoViewActivity;
import com.norvetia.android.maplepre.activities.VideoPlayerActivity;

import java.util.ArrayList;

public class GalleryImagesAdapter extends RecyclerView.Adapter<GalleryImagesAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<String> imageUrl;
    private ArrayList<String> blobIds;
    ImageLoader imageLoaderStudent;
    Url apiUrl;
    /**
     * Server base address, read again from Url.volleyApi() on each bind and used as the prefix of
     * download links.
     */
    String  partUrl;
    FragmentManager fragmentManager;
    ArrayList<Boolean> isVideoArray;
    ArrayList<String> videoLinkArray;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail,download,imgOrVideo;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            download = (ImageView) view.findViewById(R.id.download);
            imgOrVideo=(ImageView) view.findViewById(R.id.img_or_video);
        }
    }

    public GalleryImagesAdapter(Context context, FragmentManager fragmentManager, ArrayList<String> imageUrl, ArrayList<String> blobIds, ArrayList<Boolean> isVideoArray, ArrayList<String> videoLinkArray) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.fragmentManager = fragmentManager;
        this.blobIds=blobIds;
        this.isVideoArray=isVideoArray;
        this.videoLinkArray=videoLinkArray;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        apiUrl=new Url();
        partUrl=apiUrl.volleyApi();
        imageLoaderStudent=new ImageLoader(context);

        // The flag is read once and captured as final, so both listeners below act on the row's
        // type as it was at bind time.
        final boolean isVideo=isVideoArray.get(position);

        // Both branches load the same thumbnail; only the overlay icon differs. Each branch clears
        // the other kind's icon, so a recycled row keeps neither.
        if (!isVideo) {
            imageLoaderStudent.DisplayImage(imageUrl.get(position), holder.thumbnail);
            holder.download.setImageResource(R.drawable.ic_file_download_black_24dp);
            holder.imgOrVideo.setImageDrawable(null);
        } else {
            imageLoaderStudent.DisplayImage(imageUrl.get(position), holder.thumbnail);
            holder.imgOrVideo.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
            holder.download.setImageDrawable(null);


        }



        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (!isVideo) {
                    // With no blob ids, a tap on a photo does nothing.
                    if(blobIds.size()!=0) {
                        Intent intent = new Intent(context, PhotoViewActivity.class);
                        // Only the tapped photo's URL is passed to the viewer.
                        intent.putExtra("imageUrl", imageUrl.get(position));
                        Log.d("url", imageUrl + "");
                        context.startActivity(intent);
                    }

                }
                else{
                    String imageUrl = GalleryImagesAdapter.this.imageUrl.get(position);
                    // Videos are played from their own link, not from the thumbnail URL.
                    String videoLink=videoLinkArray.get(position);
                    Log.d("url",videoLink);
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("url",videoLink);
                    context.startActivity(intent);
                }
            }
        });

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            // Video rows show no download icon, and a tap here is ignored for them.
            if(!isVideo){
                // This reads the row's current index at click time rather than the bound one, so
                // it stays correct if rows have shifted since binding.
                int position = holder.getAdapterPosition();


                // A blob id of 42, for example, gives the base address followed by fileblob/42.
                String getImgUrl= partUrl+"fileblob/"+blobIds.get(position);

                new DownloadGalleryAlbum(context).execute(getImgUrl);

            }

            }

        });




    }

    @Override
    public int getItemCount() {
        return imageUrl.size();
    }

    /**
     * On Click listener Interface
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Wraps a GestureDetector so taps and long presses anywhere on a row are reported along with
     * that row's position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector's onTouchEvent report a completed tap,
                    // which is what triggers onClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        // Long presses are delivered from the detector's own callback rather than
                        // from onInterceptTouchEvent.
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector is fed only when a row is under the finger and a listener is set, and
            // onClick fires when it reports a single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never claims the gesture, so the row's own views, such as the
            // thumbnail and download icon, still receive their clicks.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
