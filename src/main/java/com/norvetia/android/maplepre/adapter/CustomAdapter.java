/*
 * Adapts a list of GroupInfo into an expandable list. Group rows show GroupInfo.getName in the
 * platform one-line expandable layout. Child rows come from that group's getProductList, are cast
 * to ChildInfo and show getName in the platform simple list layout. A view is inflated only when
 * no recycled view is handed in.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.model.ChildInfo;
import com.norvetia.android.maplepre.model.GroupInfo;

import java.util.ArrayList;

/**
 * Expandable list of the About us screen: each group is a heading, each child a block of text.
 */
public class CustomAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Each group's product list holds its children, and getChildView needs those entries to be
     * ChildInfo.
     */
    private ArrayList<GroupInfo> deptList;

    public CustomAdapter(Context context, ArrayList<GroupInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
    }

    @Override
    public int getGroupCount() {
        return deptList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return deptList.get(groupPosition).getProductList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return deptList.get(groupPosition).getProductList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just the positions, so group 2 has id 2. Child ids repeat across groups, so
        // child 0 of each group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupInfo headerInfo = (GroupInfo) getGroup(groupPosition);
        // Both platform layouts expose android.R.id.text1, which is why the same lookup works for
        // reused views.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView heading = (TextView) convertView.findViewById(android.R.id.text1);
        heading.setText(headerInfo.getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildInfo detailInfo = (ChildInfo) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(detailInfo.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes child rows clickable so the list's child-click listener receives
        // taps.
        return true;
    }
}
