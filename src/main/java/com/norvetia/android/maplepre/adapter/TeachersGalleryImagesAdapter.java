/*
 * Binds gallery thumbnails from four index-aligned lists (picture ids, image URLs, video flags and
 * video links) and marks video entries with a play icon. Tapping a thumbnail opens
 * PhotoViewActivity with the image URL, or VideoPlayerActivity with the video link at the same
 * index. Tapping the cross shows a blocking progress dialog and sends an authenticated DELETE. On
 * a 204 status the row is removed from all four lists on the handler's thread, and the dialog is
 * dismissed there or in the error listener. A static touch listener turns taps and long presses on
 * RecyclerView children into ClickListener callbacks.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.ImageLoader;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.activities.PhotoViewActivity;
import com.norvetia.android.maplepre.activities.VideoPlayerActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor keeps the caller's list references without copying them, so a delete also
 * shortens the caller's lists.
 */
public class TeachersGalleryImagesAdapter extends RecyclerView.Adapter<TeachersGalleryImagesAdapter.MyViewHolder> {
    /**
     * Replaced by a new ImageLoader on every bind; it is public, so callers can read the most
     * recent one.
     */
    public ImageLoader imageLoaderTeacher;
    /**
     * partUrl is filled in by deleteImages; the other three values, with roleId, are sent as
     * request headers on each delete.
     */
    String partUrl, accessToken, contextId,stringUserId;
    Url apiUrl;
    ArrayList<String> galleryPictureId,videoLinkArray;
    ArrayList<Boolean> isVideoArray;
    private Context context;
    /**
     * One dialog is shared by all rows. It is created on a cross tap and dismissed either by the
     * error listener or by the posted 204 update.
     */
    ProgressDialog pDialog;
    String roleId;
    ArrayList<String> imageUrl;
    /**
     * Assigned in every MyViewHolder constructor, so it is tied to the looper of the thread that
     * builds holders; deleteImages posts its list changes through it.
     */
    private Handler handler;

    /**
     * All four lists must have the same length and be aligned by index. getItemCount uses
     * imageUrl's size, so a shorter list elsewhere throws IndexOutOfBoundsException during
     * binding.
     */
    public TeachersGalleryImagesAdapter(Context context, String accessToken, String contextId, String stringUserId,
                                        ArrayList<String> galleryPictureId, String roleId,ArrayList<String> imageUrl,
                                        ArrayList<Boolean> isVideoArray,ArrayList<String> videoLinkArray) {
        this.context = context;
        this.accessToken = accessToken;
        this.contextId = contextId;
        this.stringUserId = stringUserId;
        this.galleryPictureId = galleryPictureId;
        this.roleId = roleId;
        this.imageUrl = imageUrl;
        this.isVideoArray = isVideoArray;
        this.videoLinkArray = videoLinkArray;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_teachers_thumbnail, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        imageLoaderTeacher=new ImageLoader(context.getApplicationContext());

        // Both branches load the same thumbnail; only the overlay differs. Clearing it for images
        // matters because holders are recycled, and an image row may reuse a holder that showed
        // the play icon.
        final boolean isVideo = isVideoArray.get(position);
        if (!isVideo) {
            imageLoaderTeacher.DisplayImage(imageUrl.get(position), holder.thumbnail);
            holder.imgOrVideo.setImageDrawable(null);
        }else {
            imageLoaderTeacher.DisplayImage(imageUrl.get(position), holder.thumbnail);
            holder.imgOrVideo.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVideo) {
                // Guards against an empty list before indexing; the video branch has no such
                // check.
                if (imageUrl.size() != 0) {
                    Intent in = new Intent(context, PhotoViewActivity.class);
                    in.putExtra("imageUrl", imageUrl.get(position));
                    Log.d("url", String.valueOf(imageUrl));
                    context.startActivity(in);
                }

            }else {
                    String url=imageUrl.get(position);
                    // The player gets the entry from videoLinkArray, not the thumbnail URL, so
                    // that list must stay aligned with imageUrl.
                    String linkVideo=videoLinkArray.get(position);
                    Log.d("url",linkVideo);
                    Intent in = new Intent(context, VideoPlayerActivity.class);
                    in.putExtra("url", linkVideo);
                    context.startActivity(in);
                }
            }
        });


        holder.cross.setOnClickListener(new View.OnClickListener() {
            // Read once, when this listener is built during binding. The picture id below comes
            // from the bind-time position instead.
            int pos = holder.getAdapterPosition();
            @Override
            public void onClick(View view) {
                try {

                    // The dialog is made non-cancelable so it stays on screen until a reply
                    // arrives.
                    pDialog = new ProgressDialog(context);
                    pDialog.setMessage("Deleting Image....");
                    pDialog.show();
                    pDialog.setCancelable(false);
                    deleteImages(galleryPictureId.get(position),pos);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Sends DELETE to "<base>GalleryPicture/<id>" on a fresh request queue, stopped when the reply
     * arrives. The local lists change only when the response status is 204.
     */
    private RequestQueue deleteImages(String pictureGalleryId, final int position) throws JSONException, ParseException {
        // With a picture id of "42", the target is the volleyApi() base followed by
        // "GalleryPicture/42".
        apiUrl= new Url();
        partUrl = apiUrl.volleyApi();
        String url = partUrl + "GalleryPicture/" + pictureGalleryId;

        // Each delete gets its own queue, and both listeners stop it once the single request has
        // finished.
        final RequestQueue queue = Volley.newRequestQueue(context);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // This only stops the queue and logs. List removal happens in
                // parseNetworkResponse, where the status code is available.
                queue.stop();
                Log.d("response",String.valueOf(response));

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("error", error.toString());
                // The error path dismisses the dialog without touching the lists, so the row stays
                // visible.
                pDialog.dismiss();

            }
        })
        {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on its network thread, not the main thread, so the lists and
                // adapter are not changed here directly.
                int statusCode = response.statusCode;

                System.out.println("1212 : " + statusCode);
                if (statusCode == 204)
                {
                    // The helper thread only posts to the handler; the removal itself runs on the
                    // handler's looper.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // UI updates go through the main-thread handler
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // All four parallel lists are trimmed here so later rows
                                    // keep their matching type and video link.
                                    galleryPictureId.remove(position);
                                    imageUrl.remove(position);
                                    isVideoArray.remove(position);
                                    videoLinkArray.remove(position);
                                    // notifyItemRemoved animates the removal, then
                                    // notifyDataSetChanged rebinds every row. That gives the click
                                    // listeners, which capture bind-time positions, indices that
                                    // match the shortened lists.
                                    notifyItemRemoved(position);
                                    Toast.makeText(context, R.string.image_deleted_successfully, Toast.LENGTH_SHORT).show();
                                    pDialog.dismiss();
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    };
                    new Thread(r).start();
                }
                // The parent parser still runs, so the body, not the 204 check above, decides
                // whether onResponse or onErrorResponse is called.
                return super.parseNetworkResponse(response);

            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);

                return params;
            }
        };
        // The timeout starts at 120000 ms. Each of up to 3 retries adds the current timeout times
        // 2.0, so the second attempt waits 360000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        queue.add(jsonRequest);

        // The queue is returned, but the click listener ignores it.
        return queue;
    }



    @Override
    public int getItemCount() {
        // The row count comes from imageUrl alone.
        return imageUrl.size();
    }

    /**
     * Callback used by RecyclerTouchListener to report a tap or long press on a child view, with
     * that child's adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, cross,imgOrVideo;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            cross = (ImageView) view.findViewById(R.id.cross);
            imgOrVideo = (ImageView) view.findViewById(R.id.img_or_video);
            // Each new holder overwrites the adapter's shared handler with one bound to the
            // current thread.
            handler=new Handler();
        }
    }


    /**
     * Watches touches on a RecyclerView without consuming them and maps gestures over a child to
     * ClickListener calls.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true on tap-up makes gestureDetector.onTouchEvent report a single
                    // tap, and that result is what triggers onClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press over empty space finds no child and is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Short-circuiting means the detector only sees events over a child with a listener
            // set, so gestures that start over empty space are not tracked.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false means the RecyclerView never claims the gesture. Scrolling and the
            // children's own click listeners still get it, and onTouchEvent below is never called
            // for this listener.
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
