/*
 * Lists a student's escorts in a RecyclerView, drawing the name, relation, mobile and photo of
 * each row from parallel lists indexed by adapter position. Tapping the photo opens it full size,
 * Edit passes the row's values to StudentScottActivity, and Delete sends a PUT to the escort's
 * endpoint through a request queue shared across instances. A successful delete reopens
 * StudentScottListActivity so that the list is loaded again. The base URL is read from Url during
 * binding and stored in partUrl, which the click handlers and the delete request then reuse.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.activities.PhotoViewActivity;
import com.norvetia.android.maplepre.activities.StudentScottActivity;
import com.norvetia.android.maplepre.activities.StudentScottListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudentScottListAdapter extends RecyclerView.Adapter<StudentScottListAdapter.MyViewHolder> {
    Context context;
    /**
     * These are parallel lists: index i in each describes the same escort. getItemCount uses the
     * size of personNameArray, so the other lists must be at least as long.
     */
    private ArrayList<String> personNameArray,relationArray,mobileArray,studentEscortIdArray;
    /**
     * The credentials are sent as headers on the delete request. partUrl stays null until the
     * first bind.
     */
    String userIdString,accessToken,contextId,roleId,partUrl;
    private ArrayList<Integer> blobIdArray;
    Url apiUrl;
    /**
     * The field is static, so one queue serves every instance of this adapter for the life of the
     * process.
     */
    private static RequestQueue requestQueue;
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scott_list_card, parent , false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // A new Url is built for every bound row. partUrl must be set here before any click
        // handler or delete runs, because they build their URLs from it.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        String name = "Name : "+personNameArray.get(position);
        String mobile = "Mobile : "+mobileArray.get(position);
        String relation = "Relation : "+relationArray.get(position);
        // The blob id is converted once so the edit screen receives it as a string, for example 42
        // becomes "42".
        final String blob = String.valueOf(blobIdArray.get(position));
        holder.name.setText(name);
        holder.relation.setText(relation);
        holder.mobile.setText(mobile);
        // The photo URL is partUrl followed by fileblob/ and the blob id. The avatar drawable
        // shows while the photo loads and if loading fails, and RESULT keeps the resized image in
        // the disk cache.
        Glide.with(context)
                .load(partUrl+"fileblob/"+String.valueOf(blobIdArray.get(position)))
                .placeholder(R.drawable.avt)
                .error(R.drawable.avt)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check only guards against an empty list. The URL it opens is built the same
                // way as the one Glide loads.
                if (blobIdArray.size() != 0) {
                    Intent imageIntent = new Intent(context,PhotoViewActivity.class);
                    imageIntent.putExtra("imageUrl",partUrl+"fileblob/"+String.valueOf(blobIdArray.get(position)));
                    context.startActivity(imageIntent);
                }
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,StudentScottActivity.class);
                intent.putExtra("name",personNameArray.get(position));
                intent.putExtra("mobile",mobileArray.get(position));
                intent.putExtra("relation",relationArray.get(position));
                intent.putExtra("blob",blob);
                intent.putExtra("studentEscortId",studentEscortIdArray.get(position));
                context.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored id must be a decimal integer string, otherwise Integer.parseInt
                // throws NumberFormatException before any request is made.
                int studentEscortId = Integer.parseInt(studentEscortIdArray.get(position));
                deleteCurrentDetails(studentEscortId,position);
            }
        });
    }

    /**
     * Builds a PUT to StudentEscort/{id} with the auth headers, queues it on the shared static
     * queue and returns that queue.
     */
    private RequestQueue deleteCurrentDetails(int studentEscortId, final int position) {
        String studentEscortUrl = partUrl + "StudentEscort/"+studentEscortId ;
        Log.d("visitorExitUrl",studentEscortUrl);
        // One request queue is created on first use and shared by every later delete.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, studentEscortUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The adapter does not remove the row itself. Starting the list activity again is
                // what refreshes the rows.
                Toast.makeText(context,"Deleted",Toast.LENGTH_SHORT).show();
                Log.d("response",response);
                Intent intent = new Intent(context, StudentScottListActivity.class);
                context.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());
                // Every failure, including an HTTP error reply, shows the same connectivity
                // message.
                Toast.makeText(context,"Unable to connect to internet. Please try again later",Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+accessToken);
                headers.put("X-UserId",userIdString);
                headers.put("X-RX",roleId);
                headers.put("X-ContextID",contextId);
                return headers;
            }
        };
        // DefaultRetryPolicy(120000, 3, 2.0F) allows three retries after the first try, and each
        // retry adds twice the current timeout, so the attempts get 120 s, 360 s, 1080 s and 3240
        // s.
        int socketTimeout = 120000;//2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0F);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    public StudentScottListAdapter(StudentScottListActivity studentScottListActivity, ArrayList<String> personNameArray, ArrayList<String> relationArray, ArrayList<String> mobileArray, ArrayList<Integer> blobIdArray, ArrayList<String> studentEscortIdArray, String accessToken, String userIdString, String contextId, String roleId) {
        this.context=studentScottListActivity;
        this.personNameArray=personNameArray;
        this.relationArray=relationArray;
        this.mobileArray=mobileArray;
        this.blobIdArray=blobIdArray;
        this.studentEscortIdArray=studentEscortIdArray;
        this.accessToken=accessToken;
        this.userIdString=userIdString;
        this.contextId=contextId;
        this.roleId=roleId;
    }


    @Override
    public int getItemCount() {
        return personNameArray.size();
    }
    /**
     * Caches the card's views. The edit and delete TextViews act as buttons.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, relation, mobile, edit, delete;
        public ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name =  (TextView) itemView.findViewById(R.id.name);
            relation =  (TextView) itemView.findViewById(R.id.relation);
            mobile =  (TextView) itemView.findViewById(R.id.mobile);
            edit =  (TextView) itemView.findViewById(R.id.edit_scott);
            delete =  (TextView) itemView.findViewById(R.id.delete_scott);
            imageView = (ImageView) itemView.findViewById(R.id.photo);
        }
    }

}
