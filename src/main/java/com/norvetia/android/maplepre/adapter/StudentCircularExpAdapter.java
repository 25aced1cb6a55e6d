/*
 * Backs an expandable list of circulars. Each group row shows a title and a date, and each group
 * has one child showing a title, the content and either a download control or a no-document label.
 * The groups, children and circular models are caller lists matched by position, so group i uses
 * groups, ch_list and circular_list at index i. Tapping the download control builds one file-blob
 * URL for each blob id of that circular, from the base URL given by Url, and hands each URL to
 * DownloadCircularFromUrl.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.activities.StudentCircularListActivity;
import com.norvetia.android.maplepre.model.CircularChild;
import com.norvetia.android.maplepre.model.TeacherCircularListGroup;
import com.norvetia.android.maplepre.model.TeacherCircularListModel;

import java.util.ArrayList;
import java.util.List;

public class StudentCircularExpAdapter extends BaseExpandableListAdapter {

    private ArrayList<TeacherCircularListModel> circular_list=new ArrayList<>();
    private ArrayList<TeacherCircularListGroup> groups;
    private ArrayList<CircularChild> ch_list;
    List<TeacherCircularListModel> getReverseSortedList;
    private Context context;
    String userIdString;
    private Url apiUrl;
    private String partUrl;
    private String finalUrl;
    ArrayList<ArrayList<String>> bId=new ArrayList<>();
    String currentList="";
    public StudentCircularExpAdapter(StudentCircularListActivity studentCircularListActivity, ArrayList<TeacherCircularListGroup> groups,
                                     ArrayList<CircularChild> children, ArrayList<TeacherCircularListModel> circularList, String userIdString) {
        this.context = studentCircularListActivity;
        this.circular_list=circularList;
        this.groups =groups;
        this.ch_list =children;
        this.userIdString=userIdString;
    }
    @Override
    public int getGroupCount() {
        // One group per entry in the caller's group list.
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are the positions themselves, so they change if groups are inserted or
        // reordered.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getChildrenCount(int i) {
        // Each group has exactly one child.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // The child index is ignored, and the child comes from ch_list at the group index, so
        // ch_list must be at least as long as groups.
        return ch_list.get(i);
    }

    @Override
    public long getChildId(int i, int i1) {
        return i;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        TeacherCircularListGroup group = (TeacherCircularListGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters on the group layout's root are not
            // applied.
            convertView = inf.inflate(R.layout.student_circular_list_group_item, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.circular_list_title);
        TextView date = (TextView) convertView.findViewById(R.id.circular_list_date);

        title.setText(group.getTitle());
        date.setText(group.getDate());

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        CircularChild childItem = (CircularChild) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.student_circular_list_child_item, viewGroup, false);
        }
        // Views are looked up again on each call because convertView may be a recycled child from
        // another group.
        TextView title = (TextView) convertView.findViewById(R.id.circular_list_title);
        TextView content = (TextView) convertView.findViewById(R.id.circular_list_content);
        TextView download_icon = (TextView) convertView.findViewById(R.id.circular_list_download);
        TextView no_doc_tv = (TextView) convertView.findViewById(R.id.no_circular_list_download);
        LinearLayout ly=(LinearLayout)convertView.findViewById(R.id.circular_list_attachments);
        // Only the circular at groupPosition is inspected. If circular_list is shorter than
        // groups, neither branch runs and the reused view keeps its previous visibility.
        for(int i=0;i<circular_list.size();i++) {
            if (i == groupPosition) {
                ArrayList<String> bId = circular_list.get(i).getBlobIdList();
                Log.d("currentList",String.valueOf(bId));
                // An empty blob list shows the no-document label. getBlobIdList() must not return
                // null.
                if (bId.isEmpty()) {
                    download_icon.setVisibility(View.GONE);
                    no_doc_tv.setVisibility(View.VISIBLE);
                } else {
                    no_doc_tv.setVisibility(View.GONE);
                    download_icon.setVisibility(View.VISIBLE);

                }
            }
        }

        // A new listener is attached on each call and captures this groupPosition.
        download_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int j = 0; j< circular_list.size(); j++) {
                    if (j == groupPosition) {
                        ArrayList<String> blob = circular_list.get(j).getBlobIdList();
                        // Each blob id starts its own download, so a circular with three ids
                        // starts three. An id abc yields the base URL followed by "fileblob/abc".
                        for (int i = 0; i < blob.size(); i++) {
                            String subLink=blob.get(i);
                            //fetch urls
                            apiUrl = new Url();
                            // apiUrl, partUrl and finalUrl are adapter fields, so after the loop
                            // they hold the last URL built.
                            partUrl = apiUrl.volleyApi();
                            finalUrl=partUrl+"fileblob/"+subLink;
                            new DownloadCircularFromUrl(context).execute(finalUrl);
                        }
                    }
                }
            }
        });

        title.setText(childItem.getTitle());
        content.setText(childItem.getContent());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so the list view can deliver child clicks.
        return true;
    }
}
