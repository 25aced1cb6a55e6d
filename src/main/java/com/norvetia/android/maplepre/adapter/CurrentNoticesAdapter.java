/*
 * Lists current notices, one per row, from four parallel lists of days, months, titles and HTML
 * descriptions matched by index. date_list backs the ArrayAdapter and sets the row count, so the
 * other lists need at least as many entries. Each getView call inflates a new row and fills it,
 * without reusing convertView.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class CurrentNoticesAdapter extends ArrayAdapter
{

    ArrayList<String> dateList,monthList,titleList,descList;
    private Context context;

    public CurrentNoticesAdapter(Context context, ArrayList<String> date_list, ArrayList<String> month_list, ArrayList<String> title_list, ArrayList<String> desc_list)
    {
        // The layout passed here is not used for rows, because getView inflates
        // noticeboard_listview_items itself.
        super(context, R.layout.current_notices_fragment,date_list);
        this.dateList = date_list;
        this.monthList = month_list;
        this.titleList = title_list;
        this.descList = desc_list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.noticeboard_listview_items, parent, false);

        TextView day = (TextView)rowView.findViewById(R.id.textViewDay);
        TextView month = (TextView)rowView.findViewById(R.id.textViewMonth);
        TextView title = (TextView)rowView.findViewById(R.id.textViewTitle);
        TextView desc = (TextView)rowView.findViewById(R.id.textViewDescription);

        day.setText(dateList.get(position));
        month.setText(monthList.get(position));
        title.setText(titleList.get(position));
        // Descriptions hold HTML markup, which is rendered as styled text rather than as raw tags.
        desc.setText(Html.fromHtml(descList.get(position)));

        return rowView;
    }
}
