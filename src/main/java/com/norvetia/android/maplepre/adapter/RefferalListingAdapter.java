/*
 * Binds referral records to RecyclerView cards. For each position it reads a name, mobile number,
 * email, relation and date-time from five parallel lists. It writes them into the text views that
 * MyViewHolder looks up once, when a card is created. The item count comes from nameArray alone,
 * so the other four lists must be at least as long.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class RefferalListingAdapter extends RecyclerView.Adapter<RefferalListingAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> nameArray, mobileArray, emailArray, relationArray, dateTimeArray;

    public RefferalListingAdapter(Context context, ArrayList<String> nameArray, ArrayList<String> mobileArray, ArrayList<String> emailArray, ArrayList<String> relationArray, ArrayList<String> dateTimeArray) {
        this.context = context;
        this.nameArray = nameArray;
        this.mobileArray = mobileArray;
        this.emailArray = emailArray;
        this.relationArray = relationArray;
        this.dateTimeArray = dateTimeArray;
    }

    /**
     * Caches the five text views so that binding a recycled card does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mobile, name, email, relation, date;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.refferal_name);
            mobile = (TextView) itemView.findViewById(R.id.refferal_mobile);
            email = (TextView) itemView.findViewById(R.id.refferal_email);
            relation = (TextView) itemView.findViewById(R.id.refferal_relation);
            date = (TextView) itemView.findViewById(R.id.refferal_date_time);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but with attachToRoot false gives the card the RecyclerView's
        // layout params and leaves attaching the card to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.refferal_listing_card, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        // Every field is overwritten on each bind, so a recycled card never keeps text from its
        // previous position.
        holder.name.setText(nameArray.get(i));
        holder.mobile.setText(mobileArray.get(i));
        holder.email.setText(emailArray.get(i));
        holder.relation.setText(relationArray.get(i));
        holder.date.setText(dateTimeArray.get(i));

    }

    @Override
    public int getItemCount() {
        return nameArray.size();
    }


}
