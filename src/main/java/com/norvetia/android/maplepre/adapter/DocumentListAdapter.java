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
import com.norvetia.android.maplepre.activities.StudentDocumentUploadActivity;

import java.util.ArrayList;

/**
 * Binds one card per document, reading row data by position from parallel lists that must all have
 * the same order and at least as many entries as blobIdArray.
 */
public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> blobIdArray;
    ArrayList<String> titleArray;
    ArrayList<String> timeArray;
    ArrayList<String> documentTypeArray;
    ArrayList<String> documentIdArray;
    ArrayList<String> contentTypeArray;
    Url apiUrl;
    String partUrl;

    /**
     * Create a constructor to take the document lists from StudentDocumentUploadActivity
     * @param cont
     * @param blobId
     * @param title
     * @param time
     * @param documentType
     */
    public DocumentListAdapter(StudentDocumentUploadActivity cont, ArrayList<String> blobId, ArrayList<String> title, ArrayList<String> time,
                               ArrayList<String> documentType, ArrayList<String> documentId, ArrayList<String> contentType) {
        // The lists are kept by reference, so changes made to them by the caller show in the next
        // bind.
        this.context = cont;
        this.blobIdArray = blobId;
        this.titleArray = title;
        this.timeArray = time;
        this.documentTypeArray = documentType;
        this.documentIdArray = documentId;
        this.contentTypeArray = contentType;


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_card, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {

        // Rebuilt on every bind, and the click listeners below read partUrl from this field when
        // clicked, not from a value captured at bind time.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        /* merge the strings */
        String time = "Time : " + timeArray.get(position);
        String title = "Title : " + titleArray.get(position);

        myViewHolder.title.setText(title);
        myViewHolder.time.setText(time);

        /* load the image into image view using the url  & blobId */
        Glide.with(context)
                .load(partUrl + "fileblob/" + blobIdArray.get(position))
                .placeholder(R.drawable.avt)
                .error(R.drawable.avt)
                .priority(Priority.IMMEDIATE)  /* load immediately without time delay */
                .diskCacheStrategy(DiskCacheStrategy.RESULT) /* Caching Image */
                .into(myViewHolder.imageView);

        /* On click set onClickListener to show image in a bigger view */
        myViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only guards against an empty list; the position captured at bind time can be out
                // of date after items change.
                if (blobIdArray.size() != 0) {

                    /* Go to PhotoViewActivity to show the image in the bigger Screen*/
                    /* Passing the image blobId through the intent */
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    intent.putExtra("imageUrl", (partUrl + "fileblob/" + blobIdArray.get(position)));
                    context.startActivity(intent);

                }
            }
        });

        /* On download image button click, the document will be saved in the local storage */
        myViewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's current adapter position at click time instead of the bound
                // position; it is NO_POSITION (-1) if the item was removed, which would make get()
                // throw.
                int mPosition = myViewHolder.getAdapterPosition();
                String downloadLink = partUrl + "fileblob/" + blobIdArray.get(mPosition);
                /* Download and save the image document in the local storage, using DownloadDocuments */
                new DownloadDocuments(context).execute(downloadLink);


            }
        });

    }

    /* return the size of the list to layout */
    @Override
    public int getItemCount() {
        // The row count comes from blobIdArray only, so a shorter title, time or other list throws
        // on bind.
        return blobIdArray.size();
    }

    /**
     * ViewHolder created by onCreateViewHolder(), holding the views of one document_list_card
     * So that you do not have to continuously  call findViewById on each item during scrolling
     * During scrolling, resources are bound to the ViewHolder and then immediately reused
     */

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * status is never assigned here and stays null; delete is found but gets no listener in
         * this adapter.
         */
        public TextView title, time, status, download, delete;
        public ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.doc_title);
            time = itemView.findViewById(R.id.doc_time);
            delete = itemView.findViewById(R.id.doc_delete);
            download = itemView.findViewById(R.id.doc_download);
            imageView = itemView.findViewById(R.id.photo);

        }
    }
}
