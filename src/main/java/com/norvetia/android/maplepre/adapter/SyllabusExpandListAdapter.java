/*
 * Backs an expandable list of syllabus entries. Each group header shows a title and date and
 * expands into exactly one child row with title, content and attachment controls. Three lists are
 * read at the same group position: groups feeds the header, ch_list the child text and syllabus
 * the attachment blob ids. The child view uses the blob ids to decide whether the download link
 * shows, and tapping the download icon starts one DownloadSyllabusFromURL task per blob id, each
 * against the API base URL plus fileblob/ and the id.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.model.Child;
import com.norvetia.android.maplepre.model.SyllabusGroup;
import com.norvetia.android.maplepre.model.SyllabusModel;

import java.util.ArrayList;
import java.util.List;

public class SyllabusExpandListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<SyllabusGroup> groups;
    private ArrayList<Child> ch_list;
    private ArrayList<SyllabusModel> syllabus = new ArrayList<>();
    List<SyllabusModel> getReverseSortedList;
    private String partUrl, finalUrl;
    private Url apiUrl;

    ArrayList<ArrayList<String>> bId = new ArrayList<>();
    private ArrayList<String> currentList;

    /**
     * The three lists are kept by reference, not copied, and must stay aligned by index, so
     * ch_list and syllabus need at least as many entries as groups or child lookups throw out of
     * range.
     */
    public SyllabusExpandListAdapter(Context context, ArrayList<SyllabusGroup> groups, ArrayList<Child> ch_list, ArrayList<SyllabusModel> syllabus) {
        this.context = context;
        this.syllabus = syllabus;
        this.groups = groups;
        this.ch_list = ch_list;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because every group has a single child; the child for group 2
        // is ch_list.get(2).
        return ch_list.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the group position itself, which hasStableIds reports as stable; group 3's
        // child has id 3.
        return groupPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean arg2, View convertView,
                             ViewGroup parent) {


        final Child child = (Child) getChild(groupPosition, childPosition);
        // Reuses the recycled row when the list supplies one and inflates otherwise, passing
        // parent only for layout params without attaching.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.syllabus_child_item, parent, false);
        }

        ImageView dwnloadIcon = (ImageView) convertView.findViewById(R.id.download_icon_syllabus);
        TextView title = (TextView) convertView.findViewById(R.id.syllabus_title);
        TextView content = (TextView) convertView.findViewById(R.id.syllabus_content);
        TextView syllabusDownload = (TextView) convertView.findViewById(R.id.syllabus_download);
        TextView noSyllabusDownload = (TextView) convertView.findViewById(R.id.no_syllabus_download);
        LinearLayout syllabusAttachment = (LinearLayout) convertView.findViewById(R.id.syllabus_attachments);


        // Only the syllabus entry at groupPosition affects the view: any real blob id shows the
        // link and icon; otherwise, including an empty list, the no-download text is shown.
        syllabusDownload.setVisibility(View.GONE);
        dwnloadIcon.setVisibility(View.GONE);
        noSyllabusDownload.setVisibility(View.VISIBLE);
        for (int i = 0; i < syllabus.size(); i++) {
            currentList = syllabus.get(i).getBlobIdList();

            for (int j = 0; j < currentList.size(); j++) {
                if (i == groupPosition) {
                    // An id counts as a real attachment unless it is empty or the literal text
                    // null or [].
                    if (!(currentList.get(j).equals("")) && !(currentList.get(j).equals("null")) && !(currentList.get(j).equals("[]"))) {
                        noSyllabusDownload.setVisibility(View.GONE);
                        syllabusDownload.setVisibility(View.VISIBLE);
                        dwnloadIcon.setVisibility(View.VISIBLE);
                    }

                }

            }
        }

        // The listener is replaced on every bind so it captures this bind's groupPosition, not the
        // one the recycled view was first bound to.
        dwnloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (int i = 0; i < syllabus.size(); i++) {

                    if (i == groupPosition) {
                        ArrayList<String> currentList = syllabus.get(i).getBlobIdList();

                        // Each blob id becomes its own request, so an entry with three ids starts
                        // three separate download tasks; ids that are missing, empty or the literal
                        // text null or [] are skipped.
                        for (int j = 0; j < currentList.size(); j++) {
                            String idString = currentList.get(j);
                            if (idString == null || idString.equals("") || idString.equals("null") || idString.equals("[]")) {
                                continue;
                            }
                            apiUrl = new Url();
                            partUrl = apiUrl.volleyApi();
                            // With a base URL B, id 42 gives B + fileblob/42.
                            finalUrl = partUrl + "fileblob/" + idString;
                            new DownloadSyllabusFromURL(context).execute(finalUrl);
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
        // Fixed at one, so every group expands into the single ch_list entry at its own position.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final SyllabusGroup group = (SyllabusGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout params of the group layout are not
            // applied.
            convertView = inf.inflate(R.layout.syllabus_group_item, null);


        }


        TextView title = (TextView) convertView.findViewById(R.id.syllabus_title);
        TextView temp_date = (TextView) convertView.findViewById(R.id.syllabus_date);

        title.setText(group.getTitle());
        temp_date.setText(group.getDate());

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
