/*
 * Fills a list of notices. Each row shows a day, a month, a title and a description rendered from
 * HTML, all taken from four parallel lists at the same index. The title list is the one handed to
 * ArrayAdapter, so its size sets the row count and the other three lists must be at least as long.
 * Every call inflates a new row, and convertView is ignored.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class NoticeBoardAdapter extends ArrayAdapter {

    ArrayList<String> dateList;
    ArrayList<String> monthList;
    ArrayList<String> titleList;
    ArrayList<String> descList;
    /**
     * Holds only the row most recently built by getView; each call replaces it.
     */
    View itemView;
    LayoutInflater inflater;
    Context context;

    public NoticeBoardAdapter(Context context, ArrayList<String> dateList, ArrayList<String> monthList, ArrayList<String> titleList, ArrayList<String> descList) {
        // The layout passed here is not used for drawing, since getView is overridden and inflates
        // its own row layout.
        super(context, R.layout.examination_fragment, titleList);
        this.context = context;
        this.dateList = dateList;
        this.monthList = monthList;
        this.titleList = titleList;
        this.descList = descList;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.noticeboard_listview_items, parent, false);
        TextView textViewDay = (TextView) itemView.findViewById(R.id.textViewDay);
        TextView textViewMonth = (TextView) itemView.findViewById(R.id.textViewMonth);
        TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        TextView textViewDescription = (TextView) itemView.findViewById(R.id.textViewDescription);
        textViewDay.setText(dateList.get(position));
        textViewMonth.setText(monthList.get(position));
        textViewTitle.setText(titleList.get(position));
        // fromHtml turns markup such as bold tags into styled text, so descriptions show
        // formatting instead of raw tags.
        textViewDescription.setText(Html.fromHtml(descList.get(position)));

        return itemView;
    }
}
