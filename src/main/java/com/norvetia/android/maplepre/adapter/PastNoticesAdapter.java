/*
 * Builds rows for a list of past notices. Each row gets a day, a month, a title and an
 * HTML-rendered description from four parallel lists at the same index, and every row is inflated
 * fresh. Here the date list is handed to ArrayAdapter, so its size sets the row count, and the
 * month, title and description lists must be at least as long.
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

public class PastNoticesAdapter extends ArrayAdapter {

    ArrayList<String> dateList;
    ArrayList<String> monthList;
    ArrayList<String> titleList;
    ArrayList<String> descList;
    private Context context;

    public PastNoticesAdapter(Context context, ArrayList<String> dateList, ArrayList<String> monthList, ArrayList<String> titleList, ArrayList<String> descList) {
        // The past_notices_fragment layout is only passed to the constructor; rows are drawn from
        // noticeboard_listview_items in getView.
        super(context, R.layout.past_notices_fragment, dateList);
        this.context = context;
        this.dateList = dateList;
        this.monthList = monthList;
        this.titleList = titleList;
        this.descList = descList;

    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row instead of reusing one that has
        // scrolled away.
        View itemView = inflater.inflate(R.layout.noticeboard_listview_items, parent, false);
        TextView textViewDay = (TextView) itemView.findViewById(R.id.textViewDay);
        TextView textViewMonth = (TextView) itemView.findViewById(R.id.textViewMonth);
        TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        TextView textViewDescription = (TextView) itemView.findViewById(R.id.textViewDescription);

        textViewDay.setText(dateList.get(position));
        textViewMonth.setText(monthList.get(position));
        textViewTitle.setText(titleList.get(position));
        // Html.fromHtml parses the description as markup, so tags in the text appear as formatting
        // rather than as literal characters.
        textViewDescription.setText(Html.fromHtml(descList.get(position)));

        return itemView;
    }
}
