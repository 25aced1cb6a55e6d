/*
 * Shows one card per person in a RecyclerView, filling each card from four parallel lists read at
 * the same position. Name, relation and mobile appear as labelled text, and the photo is fetched
 * by blob id. The row count comes from personNameArray, so the other three lists must hold at
 * least as many entries. Each bind rebuilds the base URL into partUrl, and the photo's click
 * handler reuses it to open the full image in PhotoViewActivity.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.activities.PhotoViewActivity;
import com.norvetia.android.maplepre.activities.TeacherScottListActivity;

import java.util.ArrayList;

public class TeacherScottListAdapter extends RecyclerView.Adapter<TeacherScottListAdapter.MyViewHolder> {

    /**
     * Used both by Glide and to start PhotoViewActivity, although the constructor only accepts the
     * list activity.
     */
    Context context;
    /**
     * The four lists are kept by reference, so changes the caller makes later show up on the next
     * bind. Entries at the same index describe one person.
     */
    ArrayList<String> personNameArray;
    ArrayList<String> relationArray;
    ArrayList<String> mobileArray;
    ArrayList<Integer> blobIdArray;
    String partUrl;
    Url apiUrl;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView relation,mobile;
        public ImageView imageView;

        public MyViewHolder(@NonNull View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            relation = (TextView) view.findViewById(R.id.relation);
            mobile = (TextView) view.findViewById(R.id.mobile);
            imageView = (ImageView) view.findViewById(R.id.photo);

        }
    }
    public TeacherScottListAdapter(TeacherScottListActivity context, ArrayList<String> personNameArray, ArrayList<String>relationArray, ArrayList<String>mobileArray, ArrayList<Integer> blobIdArray ) {
        this.context = context;
        this.personNameArray = personNameArray;
        this.relationArray = relationArray;
        this.mobileArray=mobileArray;
        this.blobIdArray = blobIdArray;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.teacher_scott_list_card, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Rebuilt on every bind and stored in a shared field. The click listener reads partUrl
        // when tapped, so it gets the value from the latest bind of any row.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        String name = "Name : " + personNameArray.get(position);
        String mobile = "Mobile : " + mobileArray.get(position);

        String relation = "Relation : " + relationArray.get(position);

        holder.name.setText(name);
        holder.relation.setText(relation);
        holder.mobile.setText(mobile);

        // The image URL is partUrl + "fileblob/" + the blob id, so id 42 gives partUrl followed by
        // "fileblob/42". The avt drawable shows while loading and on failure, and RESULT caches
        // the decoded, resized image on disk rather than the source.
        Glide.with(context)
                .load(partUrl + "fileblob/" + blobIdArray.get(position))
                .placeholder(R.drawable.avt)
                .error(R.drawable.avt)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This only checks that the blob list is not empty. The position used is the one
                // captured at bind time.
                if (blobIdArray.size() != 0) {
                    Intent i = new Intent(context, PhotoViewActivity.class);
                    i.putExtra("imageUrl", partUrl + "fileblob/" + blobIdArray.get(position));
                    context.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the name list alone, so a shorter relation, mobile or blob list fails
        // in onBindViewHolder.
        return personNameArray.size();
    }
}
