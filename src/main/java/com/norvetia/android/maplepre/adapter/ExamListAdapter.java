/*
 * Lists exam rows, each showing the subject, date, day and time found at the same index of four
 * parallel lists. The row count follows the subject list given to ArrayAdapter, so the date, day
 * and time lists must be at least that long.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class ExamListAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<String> date;
    private ArrayList<String> subject;
    private ArrayList<String> day;
    private ArrayList<String> time;


    public ExamListAdapter(Context context, ArrayList<String> sub, ArrayList<String> date, ArrayList<String> day,ArrayList<String> time) {
        // The layout passed here is only ArrayAdapter's own resource; getView below inflates rows
        // from examination_listview instead.
        super(context, R.layout.examination_fragment, sub);
        this.context = context;
        this.date = date;
        this.subject =sub;
        this.day = day;
        this.time = time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and does not reuse convertView.
        View listVwItem = ((LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.examination_listview, parent,false);

        TextView SubTv = (TextView) listVwItem.findViewById(R.id.exam_subject);
        TextView DateTv = (TextView) listVwItem.findViewById(R.id.exam_date);
        TextView DayTv = (TextView) listVwItem.findViewById(R.id.exam_day);
        TextView TimeTv = (TextView) listVwItem.findViewById(R.id.exam_time);
        SubTv.setText(subject.get(position));
        TimeTv.setText(time.get(position));
        DayTv.setText(day.get(position));
        DateTv.setText(date.get(position));


        return listVwItem;


    }
}
