/*
 * Lists referrals in a RecyclerView, one card per index showing name, mobile, email, relation,
 * date-time and referrer. The six lists are parallel, and the name list sets the item count, so
 * every other list needs at least as many entries or binding throws.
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

public class TeacherReferralListingAdapter extends RecyclerView.Adapter<TeacherReferralListingAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<String> nameArray, mobileArray, emailArray, relationArray, dateTimeArray, referredByArray;


    /**
     * The lists are held by reference, not copied, so the caller's later changes appear once the
     * adapter is notified.
     */
    public TeacherReferralListingAdapter(Context teacherReferralListingActivity, ArrayList<String> nameArray, ArrayList<String> mobileArray, ArrayList<String> emailArray, ArrayList<String> relationArray, ArrayList<String> dateTimeArray, ArrayList<String> referredByArray) {
        this.context = teacherReferralListingActivity;
        this.nameArray = nameArray;
        this.mobileArray = mobileArray;
        this.emailArray = emailArray;
        this.relationArray = relationArray;
        this.dateTimeArray = dateTimeArray;
        this.referredByArray = referredByArray;


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_refferal_listing_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Each field at position i comes from index i of its own list; position 0 shows
        // nameArray.get(0) alongside mobileArray.get(0) and so on.
        holder.name.setText(nameArray.get(position));
        holder.mobile.setText(mobileArray.get(position));
        holder.email.setText(emailArray.get(position));
        holder.relation.setText(relationArray.get(position));
        holder.date.setText(dateTimeArray.get(position));
        holder.referredBy.setText(referredByArray.get(position));
    }

    @Override
    public int getItemCount() {
        // Only the name list decides how many cards exist; extra entries in the other lists are
        // never shown.
        return nameArray.size();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, mobile, email, relation,date,referredBy;

        public MyViewHolder(@NonNull View itemView) {

            super(itemView);
            // Views are found once per holder, so each bind only sets text.
            name=(TextView)itemView.findViewById(R.id.refferal_name);
            mobile=(TextView)itemView.findViewById(R.id.refferal_mobile);
            email=(TextView)itemView.findViewById(R.id.refferal_email);
            relation=(TextView)itemView.findViewById(R.id.refferal_relation);
            date=(TextView)itemView.findViewById(R.id.refferal_date_time);
            referredBy=(TextView)itemView.findViewById(R.id.refferal_referred_by);

        }
    }
}
