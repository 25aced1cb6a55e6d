/*
 * Backs an expandable list of assignments in which each group shows a name and date and holds
 * exactly one child view. The child view shows title, content and submission date from ch_list. It
 * uses the assignments entry at the same group index for the attachment views, the download click
 * and the submit click. Download starts one task per usable blob id against a fileblob URL built
 * from Url.volleyApi(). Submit collects that assignment's id, title, content and subject and opens
 * AssignmentActivity.showDialog with the batch and organisation ids from the constructor. The
 * groups list sets the group count, so ch_list needs an entry for each group.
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
import com.norvetia.android.maplepre.activities.AssignmentActivity;
import com.norvetia.android.maplepre.model.AssignmentModel;
import com.norvetia.android.maplepre.model.Child;
import com.norvetia.android.maplepre.model.Group;

import java.util.ArrayList;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter{

    private Context context;
    private ArrayList<Group> groups;
    /**
     * One Child per group, read by group position since getChildrenCount is fixed at 1.
     */
    private ArrayList<Child> ch_list;
    /**
     * Indexed in parallel with groups; the loops below act only on the entry whose index equals
     * groupPosition, so a shorter list leaves that group without attachments or submit data.
     */
    ArrayList<AssignmentModel> assignments = new ArrayList<>();
    String batchId, orgId;
    ArrayList<ArrayList<String>> bId = new ArrayList<>();
    /**
     * Scratch reference reused by getChildView for each assignment's blob list in turn.
     */
    ArrayList<String>currentList;
    private String partUrl, finalUrl;
    private Url apiUrl;
    List<AssignmentModel> getReverseSortedList;

    public ExpandListAdapter(Context context, ArrayList<Group> groups,
                             ArrayList<Child> children, ArrayList<AssignmentModel> assignments, String getbatchID, String orgId) {

        this.context = context;
        this.assignments = assignments;
        this.groups = groups;
        this.ch_list = children;
        batchId = getbatchID;
        this.orgId = orgId;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has a single child.
        return ch_list.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns the group position as the id; with one child per group this is unique across
        // groups, which fits hasStableIds returning true.
        return groupPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Child child = (Child) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.child_item, parent,
                    false);
        }

        TextView assignmentContent = (TextView) convertView
                .findViewById(R.id.assignment_content);

       TextView assignmentdownload = (TextView)convertView.findViewById(R.id.assignment_download) ;
        TextView assignNoDownload = (TextView) convertView.findViewById(R.id.no_Assignment_download);
        ImageView download = (ImageView) convertView.findViewById(R.id.download_icon_assignment);
        ImageView submit = (ImageView) convertView.findViewById(R.id.submit_icon);
        LinearLayout links = (LinearLayout)convertView.findViewById(R.id.attachments);

        TextView assignmentTitle = (TextView) convertView
                .findViewById(R.id.assignment_title);
        TextView assignmentSubmit = (TextView) convertView
                .findViewById(R.id.assignment_submit);
        TextView dateSub = (TextView) convertView
                .findViewById(R.id.tv_submissionDate);

        // Only the entry at groupPosition affects the views; a blob id of "null" or "[]" counts as
        // no attachment. Any other id shows the download view; otherwise, including an empty
        // list, the no-attachment view is shown.
        assignmentdownload.setVisibility(View.GONE);
        // The reset matters because convertView may be recycled from another group whose download
        // text was visible.
        download.setVisibility(View.GONE);
        assignNoDownload.setVisibility(View.VISIBLE);
        for (int i = 0; i < assignments.size(); i++) {
            currentList = assignments.get(i).getBlobIdList();

            for (int j=0; j<currentList.size();j++) {

                if (i == groupPosition) {
                    if (!currentList.get(j).equals("null")  && !currentList.get(j).equals("[]")) {
                        assignNoDownload.setVisibility(View.GONE);
                        assignmentdownload.setVisibility(View.VISIBLE);
                        download.setVisibility(View.GONE);

                    }else if (assignmentdownload.getVisibility() != View.VISIBLE) {
                    assignmentdownload.setVisibility(View.GONE);
                        download.setVisibility(View.GONE);
                    assignNoDownload.setVisibility(View.VISIBLE);
                }

                }
            }
        }

        // Listeners are set again on every bind so a recycled view acts for the group it now
        // shows.
        assignmentdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts one download per blob id of this group's assignment, skipping "null" and
                // "[]".
                for (int i = 0; i < assignments.size(); i++) {

                    if (i == groupPosition) {
                        ArrayList<String> currentBlobList = assignments.get(i).getBlobIdList();
                        for (int j=0; j<currentBlobList.size();j++) {
                            String  currentBlobId = currentBlobList.get(j);
                            if (currentBlobId.equals("null") || currentBlobId.equals("[]")) {
                                continue;
                            }
                            apiUrl = new Url();
                            partUrl = apiUrl.volleyApi();

                            // For blob id b12 the URL is the volleyApi() base followed by
                            // fileblob/b12.
                            finalUrl = partUrl+"fileblob/"+currentBlobId;
                            // Each usable id starts its own download task, so an assignment with
                            // three usable ids starts three.
                            new DownloadFileFromURL(context).execute(finalUrl);

                        }

                    }
                }
            }
        });

        assignmentTitle.setText(child.getTitle());
        assignmentContent.setText(child.getContent());
        dateSub.setText(child.getSubmissionDate());

        // Builds the dialog from the assignments entry at groupPosition, not from the Child shown
        // in this view.
        assignmentSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These stay empty if no assignment has index groupPosition, and are then passed
                // to the dialog as they are.
                String subName = "";
                String assignID = "";
                String assignTitle = "";
                String assignContent = "";

                for (int i = 0; i < assignments.size(); i++) {

                    if (i == groupPosition) {
                        assignID = assignments.get(i).getAssignmentId();
                        assignTitle = assignments.get(i).getTitle();
                        assignContent = assignments.get(i).getContent();
                        subName = assignments.get(i).getSubjectNameArray();
                    }

                }

                new AssignmentActivity().showDialog(context, assignTitle, assignContent, subName, batchId, orgId, assignID);

            }
        });

        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        //Child List contains only one item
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Group group = (Group) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout params are not generated for the root of
            // group_item from a parent here.
            convertView = inf.inflate(R.layout.group_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.group_name);
        TextView dateAssi = (TextView) convertView.findViewById(R.id.assign_date);

        tv.setText(group.getName());
            dateAssi.setText(group.getDate());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
