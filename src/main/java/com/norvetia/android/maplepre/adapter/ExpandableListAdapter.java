/*
 * Backs an expandable list of calendar entries grouped under header strings. Each header in
 * _listDataHeader is the key to its list of CalendarModalClass entries in _listDataChild. Both the
 * child count and every child field are read through that key. The first group is styled as
 * holidays, with its own header colour, row background and dark text, and every other group gets
 * the event colours. Child rows show each entry's date, month and reason text.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.model.CalendarModalClass;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The order of this list is the group order; each header must be a key in _listDataChild,
     * since a missing key makes get return null and the chained call throw.
     */
    private ArrayList<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, ArrayList<CalendarModalClass>> _listDataChild;
    ArrayList<String> events;
    private Context context;

    public ExpandableListAdapter(Context context, ArrayList<String> listDataHeader,
                                 HashMap<String, ArrayList<CalendarModalClass>> listChildData) {

        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    /**
     * Leaves context and both data sources null.
     */
    public ExpandableListAdapter() {

    }


    @Override
    public ArrayList getChild(int groupPosition, int childPosititon) {
        events = new ArrayList<>();
        events.add(_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosititon).getdate());
        events.add(_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosititon).getMonth());
        events.add(_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosititon).getReason());
        return events;
    }

   @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups because each group counts from zero; hasStableIds returns
        // false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    if (convertView == null) {
        LayoutInflater inf = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inf.inflate(R.layout.attendance_activity_list_view, null);
    }
        LinearLayout listHeader = (LinearLayout) convertView.findViewById(R.id.ll_attendance_activity_list_view);
        TextView listDate = (TextView) convertView.findViewById(R.id.attendance_date);
        TextView listMonth = (TextView) convertView.findViewById(R.id.attendance_month);
        TextView listReason = (TextView) convertView.findViewById(R.id.attendance_reason);
        // Both branches set the background and the date and month colours because a recycled row
        // may come from the other kind of group; the reason text colour stays as the layout sets
        // it.
        if(groupPosition == 0) {
            // Context.getDrawable needs API level 21 or later.
            listHeader.setBackground(context.getDrawable(R.drawable.calendar_holiday_bg_new_ui));
            listDate.setTextColor(context.getResources().getColor(R.color.text_dark));
            listMonth.setTextColor(context.getResources().getColor(R.color.text_dark));
        }else {
            listHeader.setBackground(context.getDrawable(R.drawable.calendar_event_bg_new_ui));
            listDate.setTextColor(context.getResources().getColor(R.color.text_light));
            listMonth.setTextColor(context.getResources().getColor(R.color.text_light));
        }
        // Each text comes from a private helper that repeats the header-to-list lookup for the
        // same child.
        listDate.setText(getDate(groupPosition, childPosition));
        listMonth.setText(getMonth(groupPosition, childPosition));
        listReason.setText(getReason(groupPosition, childPosition));
        getDate(groupPosition, childPosition);
        getMonth(groupPosition, childPosition);
        getReason(groupPosition, childPosition);

    return convertView;
}
    /**
     * The three helpers each read one field from the same entry that getChild puts in its list, so
     * they follow the same lookup rules.
     */
    private String getDate(int groupPosition, int childPosition){
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).getdate();
    }
    private String getMonth(int groupPosition, int childPosition){
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).getMonth();
    }
    private String getReason(int groupPosition, int childPosition){
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).getReason();
    }



    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of the header's list; an empty list gives a group that expands to
        // no rows.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.list_group, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Group 0 uses the holiday colour, matching the holiday background its child rows get in
        // getChildView.
        if(groupPosition==0) {
            lblListHeader.setTextColor(context.getResources().getColor(R.color.holiday_color));
        }else {
            lblListHeader.setTextColor(context.getResources().getColor(R.color.event_bg_color));
        }
        // A null typeface with BOLD applies bold to the default font family.
        lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }
}
