/*
 * Shows gallery albums as cards with a thumbnail and a title, and lets the user open an album or
 * delete it from an overflow popup menu. Albums live in three parallel lists (names, gallery ids,
 * image URLs) read by position, and the row count follows imageUrl. Tapping the thumbnail or the
 * card saves the album name in preferences and opens TeachersGalleryItemActivity with the gallery
 * id. The delete path goes popup menu, then MyMenuItemClickListener, then deleteAlbum, which sends
 * an authorised DELETE. A 204 reply removes the album from all three lists on the main thread
 * through the shared handler, and a 403 reply shows a message instead.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.activities.TeachersGalleryItemActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachersGalleryAlbumAdapter extends RecyclerView.Adapter<TeachersGalleryAlbumAdapter.MyViewHolder> {

    private Context mContext;
    int userId;
    ArrayList<String>albumName;
    ArrayList<String>galId;
    ArrayList<String>imageUrl;
    String partUrl;
    String albumId;
    String accessToken,contextId,stringUserId,roleId;
    ProgressDialog pDialog;
    /**
     * A new loader is created on every bind and replaces this field.
     */
    public ImageLoader imageLoaderTeacher;
    /**
     * Delete callbacks post through this handler so that list changes, adapter notifications and
     * toasts run on the thread that created the view holders.
     */
    private Handler handler;
    Url apiUrl;
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumbnail, overflow;
        public RelativeLayout rl;

        public MyViewHolder(View view) {
            super(view);
            rl=(RelativeLayout)view.findViewById(R.id.rl);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            overflow = (ImageView) view.findViewById(R.id.overflow);
            // Each new holder overwrites the shared handler. Holders are all created on the same
            // thread, so the looper it posts to does not change.
            handler = new Handler();
        }
    }


    /**
     * The lists are kept by reference, and deleteAlbum removes entries from them directly, so the
     * caller's lists shrink too. The token and ids are only used as headers on the delete request.
     */
    public TeachersGalleryAlbumAdapter(Context mContext, ArrayList<String> albumName,ArrayList<String>galId,ArrayList<String>imageUrl,String accessToken, String contextId, String stringUserId, String roleId) {
        this.mContext = mContext;
        this.albumName = albumName;
        this.galId=galId;
        this.imageUrl=imageUrl;
        this.accessToken = accessToken;
        this.contextId = contextId;
        this.stringUserId = stringUserId;
        this.roleId = roleId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_teachers_album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final  int position) {

        imageLoaderTeacher=new ImageLoader(mContext.getApplicationContext());


        imageLoaderTeacher.DisplayImage(imageUrl.get(position), holder.thumbnail);

        holder.title.setText(albumName.get(position));

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPreferenceHandler.setAlbumName(mContext,albumName.get(position));

                // NEW_TASK is added because mContext is only known as a Context, and starting an
                // activity from a non-activity context requires that flag.
                mContext.startActivity(new Intent(mContext,
                        TeachersGalleryItemActivity.class).putExtra("galleryID", galId.get(position)).putExtra("albumName", albumName.get(position)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }

        });



        // Tapping anywhere on the card does the same as tapping the thumbnail.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPreferenceHandler.setAlbumName(mContext,albumName.get(position));

                mContext.startActivity(new Intent(mContext,
                        TeachersGalleryItemActivity.class).putExtra("galleryID", galId.get(position)).putExtra("albumName", albumName.get(position)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        });


        // overflow click listener
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed here is the one captured at bind time. The delete looks the
                // album up by its id when the reply arrives.
                showPopupMenu(holder.overflow, galId.get(position),position);

                int adapterPosistion = holder.getAdapterPosition();
            }

        });

    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, String album, int position) {

        // The popup is anchored to the overflow icon and inflated from menu_teachers_album. Its
        // listener carries the album id and the bind-time position.
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_teachers_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(album,position));
        popup.show();

    }

    /**
     * Holds the album id and position for one popup. Only action_delete starts a request, and
     * every item click is reported as handled by returning true.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        String album;
        int pos;
        public MyMenuItemClickListener(String album, int pos) {
            this.album = album;
            this.pos=pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:

                    try {
                        // deleteAlbum declares checked exceptions, so they are caught here and
                        // only printed, and the menu still closes.
                        deleteAlbum(album, pos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println(e);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        System.out.println(e);
                    } catch (AuthFailureError e) {
                        e.printStackTrace();
                    }
                    return true;
                default:
            }
            return true;
        }
    }

    /**
     * Builds the URL as partUrl + "Gallery/" + albumId, so id "7" gives partUrl followed by
     * "Gallery/7". It sends the request on a new queue made for this one call and returns that
     * queue, which the listeners stop once a reply or an error arrives.
     */
    private RequestQueue deleteAlbum(final String albumId, final int position) throws JSONException, ParseException, AuthFailureError {

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        String url=partUrl+"Gallery/"+albumId;

        final RequestQueue mQueue = Volley.newRequestQueue(mContext);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.DELETE, url,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stopping the queue ends its dispatcher threads, since the queue serves
                        // only this request.
                        mQueue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                Log.e("error", error.toString());
                System.out.println(error);
                // networkResponse is null when no HTTP reply arrived, for example on a timeout or
                // with no connection. So only a server reply with status 403 leads to the
                // first_delete_album message.
                if (error.networkResponse != null) {
                    int statuscode = error.networkResponse.statusCode;
                    if (statuscode == 403) {

                        // The toast is posted through handler so that it is shown on the thread
                        // that owns that handler.
                        Runnable runnable = new Runnable() {
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {


                                        Toast toast=Toast.makeText(mContext, R.string.first_delete_album,
                                                Toast.LENGTH_SHORT);
                                        toast.show();

                                    }
                                });

                            }
                        };
                        Thread mythread = new Thread(runnable);
                        mythread.start();
                    }
                }}}) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // parseNetworkResponse runs on a Volley worker thread, so the removal for a 204
                // reply is handed to handler rather than done here.
                if (response.statusCode == 204) {


                    Runnable runnable = new Runnable() {
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {


                                    // The album is looked up by id, not by the stored position,
                                    // because earlier deletions may have shifted indexes. If the
                                    // id is already gone, nothing changes.
                                    int index = galId.indexOf(albumId);
                                    if (index < 0) {
                                        return;
                                    }
                                    // All three lists must lose the same index so that they stay
                                    // aligned.
                                    albumName.remove(index);
                                    galId.remove(index);
                                    imageUrl.remove(index);
                                    notifyItemRemoved(index);
                                    // The rows after the removed one are refreshed so their
                                    // positions update. The count is the rows from the removed
                                    // index to the end, for example 3 rows after deleting index 1 of 5.
                                    notifyItemRangeChanged(index, imageUrl.size() - index);

                                    Toast toast=Toast.makeText(mContext, R.string.album_deleted,
                                            Toast.LENGTH_SHORT);
                                    toast.show();

                                }
                            });

                        }
                    };
                    Thread mythread = new Thread(runnable);
                    mythread.start();

                }

                // JsonObjectRequest still parses the reply afterwards. Whether the album is
                // removed depends only on the status code checked above.
                return super.parseNetworkResponse(response);

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Sends the bearer token plus the user id, context id and role id passed to the
                // constructor.
                headers.put("Authorization","Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX",roleId);

                return headers;
            }
        };

        // The first attempt times out after 120000 ms, with up to 3 retries. Volley adds the
        // timeout times 2 to itself on each retry, giving 120 s, 360 s, 1080 s and 3240 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                2 * 60 * 1000, 3, 2));

        mQueue.add(jsonObjReq);

        return  mQueue;

    }


    @Override
    public int getItemCount() {
        // The count follows imageUrl, so albumName and galId must be at least as long.
        return imageUrl.size();
    }
}
