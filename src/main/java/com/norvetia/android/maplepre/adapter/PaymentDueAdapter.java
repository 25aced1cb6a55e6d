/*
 * Builds the rows of a fee-due list. Each row shows a student name, an amount, a due date and an
 * underlined collection label, all read from parallel lists at the same position. Tapping the
 * label reads the row position back from the view's tag and picks that position's list of event
 * maps. It passes that list, with the whole collection list and the height value, to
 * PaymentDueDialog. The adapter itself is the click listener for every label, so the tag is the
 * only link between a tapped label and its row data.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.dialog.PaymentDueDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentDueAdapter extends ArrayAdapter implements View.OnClickListener {


    Context context;
    View itemView, paymentDueView;
    Activity activity;
    LayoutInflater inflater;
    ArrayList<String> dueDateList, stuName, amountList;
    ArrayList<String> collection;
    ArrayList<HashMap<String, String>> someEvents;
    /**
     * Holds one list of key/value maps per row. The adapter's item count comes from this list, so
     * stuName, dueDateList, amountList and collection need at least as many entries, or getView
     * throws IndexOutOfBoundsException.
     */
    ArrayList<ArrayList<HashMap<String, String>>> allEvents;
    FrameLayout paymentFragment;


    int colors[] = {0, 0xCC000000, 0};


    int height;

    public PaymentDueAdapter(Context context, Activity activity, ArrayList<String> stuName, ArrayList<String> dueDateList, ArrayList<String> amountList, ArrayList<String> collection, ArrayList<ArrayList<HashMap<String, String>>> myEvents, int height) {
        super(context, R.layout.fee_due_listview, myEvents);
        this.context = context;
        this.activity = activity;
        this.stuName = stuName;
        this.amountList = amountList;
        this.allEvents = myEvents;
        this.dueDateList = dueDateList;
        this.collection = collection;

        this.height = height;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.fee_due_listview, parent, false);

        paymentDueView = inflater.inflate(R.layout.payment_due_fragment, new FrameLayout(context), false);
        TextView collectionDetails = (TextView) itemView.findViewById(R.id.collection_details);

        TextView studentName = (TextView) itemView.findViewById(R.id.student_name_textview);
        TextView amount = (TextView) itemView.findViewById(R.id.amount_textview);
        TextView dueDate = (TextView) itemView.findViewById(R.id.due_date_textview);
        paymentFragment = (FrameLayout) paymentDueView.findViewById(R.id.payment_due_fragment);
        studentName.setText(stuName.get(position));
        amount.setText(amountList.get(position));
        dueDate.setText(dueDateList.get(position));
        String content = collection.get(position);


        // OR-ing in the underline flag keeps any paint flags already set on the label.
        collectionDetails.setPaintFlags(collectionDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        collectionDetails.setText(content);
        // The position is stored as a boxed Integer and onClick casts it back, so every view wired
        // to this listener must carry an Integer tag.
        collectionDetails.setTag(position);
        collectionDetails.setOnClickListener(this);

        return itemView;
    }


    @Override
    public void onClick(View view) {
        int getPosition = (int) view.getTag();
        System.out.println("PP : " + getPosition);
        // The field is replaced on each tap with the event list for the tapped row.
        someEvents = allEvents.get(getPosition);
        new PaymentDueDialog().showDialog(context, collection, getPosition, someEvents, height);

    }
}
