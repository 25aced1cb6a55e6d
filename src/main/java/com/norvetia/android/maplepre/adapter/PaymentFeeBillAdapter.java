/*
 * Builds fee demand slip rows, each showing a collection name and a due date from parallel lists,
 * with a download button. The button's tag holds its row position. On a tap the adapter looks up
 * that position's schedule id and collection name. It then builds a StudentDemandGenerate request
 * URL from the base returned by Url.volleyApi(), the batch id, the schedule id and the user id.
 * That URL is passed to DownloadFeeBillReciept.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;

import java.util.ArrayList;

public class PaymentFeeBillAdapter extends ArrayAdapter implements View.OnClickListener {


    Context context;
    View itemView;
    Activity activity;
    LayoutInflater inflater;
    TextView scheduleCollection, dueDate;
    Button downloadBtn;
    ArrayList<String> collection;
    ArrayList<String> scheduleId;
    ArrayList<String> dueDateList;
    String batchId, stringUserId;


    Url apiUrl;
    String partUrl;


    int height;

    public PaymentFeeBillAdapter(Context context, Activity activity, ArrayList<String> scheduleId, ArrayList<String> dueDateList, ArrayList<String> scheduleCollection, int height, String batchId, String stringUserId) {
        // The item count follows scheduleId, so dueDateList and scheduleCollection must be at
        // least as long.
        super(context, R.layout.fee_demand_slip_listview, scheduleId);
        this.context = context;
        this.activity = activity;
        this.collection = scheduleCollection;
        this.scheduleId = scheduleId;
        this.dueDateList = dueDateList;
        this.height = height;
        this.batchId = batchId;
        this.stringUserId = stringUserId;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.fee_demand_slip_listview, parent, false);

        scheduleCollection = (TextView) itemView.findViewById(R.id.text1);
        dueDate = (TextView) itemView.findViewById(R.id.text2);
        downloadBtn = (Button) itemView.findViewById(R.id.download_button);
        // Only the download button gets a click listener, and this adapter does not read the tags
        // on the two text views.
        scheduleCollection.setTag(position);
        dueDate.setTag(position);
        downloadBtn.setTag(position);

        String content = collection.get(position);
        scheduleCollection.setText(content);
        String duedate = dueDateList.get(position);
        dueDate.setText(duedate);


        downloadBtn.setOnClickListener(this);


        return itemView;
    }

    @Override
    public void onClick(View view) {
        int getPosition = (int) view.getTag();
        String scheduleId = this.scheduleId.get(getPosition);
        String collectionName = collection.get(getPosition);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        // For example, a base of "B/" with batchId "7", schedule "12" and user "3" gives
        // "B/StudentDemandGenerate?batchId=7&scheduleId=12&userId=3". Each value is inserted as
        // is.
        String url = partUrl + "StudentDemandGenerate?batchId=" + this.batchId + "&scheduleId=" + scheduleId + "&userId=" + this.stringUserId;
        new DownloadFeeBillReciept(context, scheduleId, collectionName).execute(url);


    }
}
