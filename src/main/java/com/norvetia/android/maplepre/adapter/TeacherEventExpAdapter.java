/*
 * Backs an expandable list of events. Each header shows a title and date and expands into one
 * child row with the event's title, start and end dates and a type label. Headers come from groups
 * and child rows from ch_list, both read at the same group position. The type label is derived
 * from a numeric code string held by the child.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.model.EventChild;
import com.norvetia.android.maplepre.model.TeacherEventListGroup;
import com.norvetia.android.maplepre.model.TeacherEventListModel;

import java.util.ArrayList;
import java.util.List;

public class TeacherEventExpAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<TeacherEventListGroup> groups;
    private ArrayList<EventChild> ch_list;

    private ArrayList<TeacherEventListModel> eventList = new ArrayList<>();
    List<TeacherEventListModel> getReverseSortedList;
    private String partUrl, finalUrl;
    private Url apiUrl;
    private String userIdString;

    ArrayList<ArrayList<String>> bId = new ArrayList<>();
    String currentList = "";

    /**
     * The lists are kept by reference; ch_list needs an entry for every group position because
     * getChild indexes it by group.
     */
    public TeacherEventExpAdapter(Context context, ArrayList<TeacherEventListGroup> groups, ArrayList<EventChild> ch_list, ArrayList<TeacherEventListModel> eventList, String userIdString) {
        this.context = context;
        this.eventList = eventList;
        this.groups = groups;
        this.ch_list = ch_list;
        this.userIdString = userIdString;
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored; group 1 expands into ch_list.get(1).
        return ch_list.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id equals the group position and is reported stable by hasStableIds.
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        TeacherEventListGroup group = (TeacherEventListGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.event_list_group_item, null);
        }
        // The header is filled through the circular_list_title and circular_list_date ids, so the
        // event group layout must define views with those ids or this lookup returns null.
        TextView title = (TextView) convertView.findViewById(R.id.circular_list_title);
        TextView temp_date = (TextView) convertView.findViewById(R.id.circular_list_date);

        title.setText(group.getTitle());
        temp_date.setText(group.getDate());

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean arg2, View convertView, ViewGroup parent) {

        final EventChild child = (EventChild) getChild(groupPosition, childPosition);
        // Inflates only when no recycled row is offered, passing parent for layout params without
        // attaching.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.event_list_child_item, parent, false);
        }
        TextView eventTitle = (TextView) convertView.findViewById(R.id.event_list_title);
        TextView eventStartDate = (TextView) convertView.findViewById(R.id.event_list_start_date);
        TextView eventEndDate = (TextView) convertView.findViewById(R.id.event_list_end_date);
        TextView eventType = (TextView) convertView.findViewById(R.id.event_list_event_type);

        eventTitle.setText(child.getTitle());
        eventStartDate.setText(child.getStartDate());
        eventEndDate.setText(child.getEndDate());
        // Type codes map to labels: "1" gives Personal, "2" Organisation and "3" Teacher and
        // Employees. Any other code leaves the label as it was, and a null code throws.
        if (child.getEventType().equals("1")) {
            eventType.setText("Personal");
        } else if (child.getEventType().equals("2")) {
            eventType.setText("Organisation");
        }else if (child.getEventType().equals("3")) {
            eventType.setText("Teacher and Employees");
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, the ch_list entry at the group's position.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Child rows report as not selectable, so the list does not treat them as selectable
        // items.
        return false;
    }
}
