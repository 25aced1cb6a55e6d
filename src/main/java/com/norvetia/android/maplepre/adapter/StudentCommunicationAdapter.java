/*
 * Shows inbox messages as cards with the sender name, a date, a time string, the message text and
 * the sender's picture, and opens MessageThreadActivity for the tapped card. Seven caller lists
 * are read by the same adapter position. The message list sets the row count, so the others must
 * be at least as long. Each bind fetches the base API URL from Url, and for a real image id it
 * loads the picture through Picasso from the base URL plus "fileblob/" plus the id.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetia.android.maplepre.ImageLoader;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.activities.MessageThreadActivity;
import com.norvetia.android.maplepre.activities.StudentCommunicationActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StudentCommunicationAdapter extends RecyclerView.Adapter<StudentCommunicationAdapter.MyViewHolder>{

    String blobId="";
    Context context;
    /**
     * Parallel per-message lists, all indexed by adapter position.
     */
    private ArrayList<String> sentOnDateArray, sentByNameArray,messageIdArray,messageArray,userIdArray,profileImageIdOfSenderArray,sentOnTimeArray;
    String partUrl;
    private ImageLoader imageLoaderTeacher;
    Url apiUrl;

    public StudentCommunicationAdapter(StudentCommunicationActivity context, ArrayList<String> sentByNameArray, ArrayList<String> sentOnDateArray, ArrayList<String> messageIdArray, ArrayList<String> profileImageIdOfSenderArray, ArrayList<String> messageArray,
                                       ArrayList<String> userIdArray, ArrayList<String> sentOnTimeArray) {
        super();
        this.context=context;
        this.sentByNameArray = sentByNameArray;
        this.sentOnDateArray = sentOnDateArray;
        this.messageArray = messageArray;
        this.messageIdArray = messageIdArray;
        this.userIdArray = userIdArray;
        this.profileImageIdOfSenderArray = profileImageIdOfSenderArray;
        this.sentOnTimeArray=sentOnTimeArray;
    }

    @NonNull
    @Override
    public StudentCommunicationAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_message_card_view,parent,false);
        return new StudentCommunicationAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StudentCommunicationAdapter.MyViewHolder holder, final int position) {

        // The base URL is fetched again on every bind and kept in the field partUrl.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        imageLoaderTeacher=new ImageLoader(context.getApplicationContext());
        holder.textViewName.setText(sentByNameArray.get(position));
        holder.textViewTime.setText(sentOnDateArray.get(position));
        // textViewCount is filled with the time string from sentOnTimeArray.
        holder.textViewCount.setText(sentOnTimeArray.get(position));
        holder.textViewMessage.setText(messageArray.get(position));
        // An id that is an empty string or "0" means there is no picture, and any other value is
        // fetched as a blob. The id must be non-null or equals throws.
        if(!profileImageIdOfSenderArray.get(position).equals("")&&!profileImageIdOfSenderArray.get(position).equals("0"))
        {
            // fit() sizes the image to the view's bounds and centerCrop() fills them. The same
            // error icon shows while loading and on failure.
            Picasso.with(context)
                    .load(partUrl+"fileblob/"+profileImageIdOfSenderArray.get(position))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_error_black_24dp)
                    .error(R.drawable.ic_error_black_24dp)
                    .into(holder.imageViewIcon);
        }
        else
        {
            // This branch cancels any pending load, clears an image loaded earlier into a
            // recycled view, and sets the background.
            Picasso.with(context).cancelRequest(holder.imageViewIcon);
            holder.imageViewIcon.setImageDrawable(null);
            holder.imageViewIcon.setBackgroundResource(R.drawable.avatar);
        }
        // The listener captures this bind's position. The extras give the thread screen the
        // message id, the sender name and the user id from userIdArray.
        holder.msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context, MessageThreadActivity.class);
                i.putExtra("messageId",messageIdArray.get(position));
                i.putExtra("sentByName",sentByNameArray.get(position));
                i.putExtra("toUserID",userIdArray.get(position));
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from the message list.
        return messageArray.size();
    }
   public  class MyViewHolder extends RecyclerView.ViewHolder{
        TextView textViewName,textViewMessage,textViewTime,textViewCount;
        ImageView imageViewIcon;
        CardView msg;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewName=itemView.findViewById(R.id.textViewName);
            // The message text goes into the view with id textViewVersion.
            textViewMessage=itemView.findViewById(R.id.textViewVersion);
            textViewTime=itemView.findViewById(R.id.textViewTime);
            textViewCount=itemView.findViewById(R.id.textViewCount);
            imageViewIcon=itemView.findViewById(R.id.imageViewIcon);
            msg=itemView.findViewById(R.id.card_view);
        }
    }
}
