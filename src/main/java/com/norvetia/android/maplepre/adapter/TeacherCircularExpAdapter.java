/*
 * Backs an expandable list of circulars. Each header shows a title and date and expands into one
 * child row with title, content and an attachment link. Headers come from groups, child text from
 * ch_list and attachment blob ids from circular_list, all read at the same group position. Headers
 * whose added-by value equals the current user id are drawn in bold black. Tapping the attachment
 * text starts one DownloadCircularFromUrl task per blob id, each against the API base URL plus
 * fileblob/ and the id.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.model.CircularChild;
import com.norvetia.android.maplepre.model.TeacherCircularListGroup;
import com.norvetia.android.maplepre.model.TeacherCircularListModel;

import java.util.ArrayList;
import java.util.List;

public class TeacherCircularExpAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<TeacherCircularListGroup> groups;
    private ArrayList<CircularChild> ch_list;
    private ArrayList<TeacherCircularListModel> circular_list = new ArrayList<>();
    List<TeacherCircularListModel> getReverseSortedList;
    private String partUrl, finalUrl;
    private Url apiUrl;
    String userIdString;

    ArrayList<ArrayList<String>> bId = new ArrayList<>();
    String currentList = "";
    private ColorStateList titleDefaultColors, dateDefaultColors;

    /**
     * userIdString is compared with equals on every header bind, so it must not be null; the lists
     * are kept by reference and must be index-aligned with groups.
     */
    public TeacherCircularExpAdapter(Context context, ArrayList<TeacherCircularListGroup> groups, ArrayList<CircularChild> ch_list, ArrayList<TeacherCircularListModel> circular_list, String userIdString) {
        this.context = context;
        this.circular_list = circular_list;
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
        // childPosition is ignored; with one child per group, group 4 expands into ch_list.get(4).
        return ch_list.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TeacherCircularListGroup group = (TeacherCircularListGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent means the root layout params of the header layout are not applied.
            convertView = inf.inflate(R.layout.circular_list_group_item, null);
            titleDefaultColors = ((TextView) convertView.findViewById(R.id.circular_list_title)).getTextColors();
            dateDefaultColors = ((TextView) convertView.findViewById(R.id.circular_list_date)).getTextColors();
        }
        TextView title = (TextView) convertView.findViewById(R.id.circular_list_title);
        TextView temp_date = (TextView) convertView.findViewById(R.id.circular_list_date);

        // Ownership test: a header whose getAddedBy() equals the user id (for example both "17")
        // gets a black bold title and date, while any other header gets the layout's colours and a normal style.
        if (userIdString.equals(group.getAddedBy())) {
            title.setText(group.getTitle());
            temp_date.setText(group.getDate());
            title.setTextColor(Color.parseColor("#000000"));
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            temp_date.setTextColor(Color.parseColor("#000000"));
            temp_date.setTypeface(temp_date.getTypeface(), Typeface.BOLD);
        } else {
            title.setText(group.getTitle());
            temp_date.setText(group.getDate());
            title.setTextColor(titleDefaultColors);
            title.setTypeface(Typeface.create(title.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            temp_date.setTextColor(dateDefaultColors);
            temp_date.setTypeface(Typeface.create(temp_date.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean arg2, View convertView, ViewGroup parent) {

        final CircularChild child = (CircularChild) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.circular_list_child_item, parent, false);
        }
        ImageView dwnloadIcon = (ImageView) convertView.findViewById(R.id.download_icon_circular);
        TextView title = (TextView) convertView.findViewById(R.id.circular_list_title);
        TextView content = (TextView) convertView.findViewById(R.id.circular_list_content);
        TextView circularDownload = (TextView) convertView.findViewById(R.id.circular_list_download);
        TextView noCircularDownload = (TextView) convertView.findViewById(R.id.no_circular_list_download);
        LinearLayout circularAttachment = (LinearLayout) convertView.findViewById(R.id.circular_list_attachments);


        // Only the circular_list entry at groupPosition is read; the loop passes over the rest.
        for (int i = 0; i < circular_list.size(); i++) {
            if (i == groupPosition) {
                ArrayList<String> currentList = circular_list.get(i).getBlobIdList();
                Log.d("currentList", String.valueOf(currentList));
                // Here an attachment counts as present whenever the blob id list has any entry at
                // all; an empty list hides the download text and shows the no-download text
                // instead.
                if (currentList.isEmpty()) {
                    circularDownload.setVisibility(View.GONE);
                    dwnloadIcon.setVisibility(View.GONE);
                    noCircularDownload.setVisibility(View.VISIBLE);

                } else {
                    noCircularDownload.setVisibility(View.GONE);
                    circularDownload.setVisibility(View.VISIBLE);
                    dwnloadIcon.setVisibility(View.GONE);

                }

            }
        }

        // The click sits on the download text and is set again on each bind, so it uses this
        // bind's groupPosition.
        circularDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (int i = 0; i < circular_list.size(); i++) {

                    if (i == groupPosition) {
                        ArrayList<String> currentList = circular_list.get(i).getBlobIdList();

                        // One task per id, in list order: two blob ids start two independent
                        // downloads.
                        for (int j = 0; j < currentList.size(); j++) {
                            String idString = currentList.get(j);
                            apiUrl = new Url();
                            partUrl = apiUrl.volleyApi();
                            finalUrl = partUrl + "fileblob/" + idString;
                            new DownloadCircularFromUrl(context).execute(finalUrl);
                        }
                    }
                }

            }
        });
        title.setText(child.getTitle());
        content.setText(child.getContent());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, matching getChild's one-entry-per-group lookup.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids are both the group position, and hasStableIds declares them stable.
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;

    }
}
