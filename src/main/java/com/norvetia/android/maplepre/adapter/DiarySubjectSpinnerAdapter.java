/*
 * Supplies the rows of a subject spinner, with names and ids in parallel lists. The closed spinner
 * and every drop-down row inflate a new row from the same layout and show the name at that
 * position. In the drop-down only, the entry at position 0 is hidden, so it can appear as the
 * current value but cannot be chosen from the list.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;

import java.util.ArrayList;

public class DiarySubjectSpinnerAdapter extends ArrayAdapter {
    TextView subject;
    BaseActivity activity;
    Context context;
    LayoutInflater inflater;
    ArrayList<String> subName;
    /**
     * Kept in step with subName by index; no method here reads it.
     */
    ArrayList<String>subjectId;
    public DiarySubjectSpinnerAdapter(Activity activity, ArrayList<String> subName, ArrayList<String> subjectId) {
        // Layout for spinner
        super(activity, R.layout.diary_subject_name_spinner, subName);
        // The activity serves as the context used for inflation.
        this.context = activity;
        this.subName = subName;
        this.subjectId = subjectId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.diary_subject_name_spinner, parent, false);
        subject = (TextView) row.findViewById(R.id.text1);
        //hiding first position object
        subject.setTag(position);
        String name = subName.get(position);
        // For example, with three names, the drop-down shows only the second and third, while the
        // closed spinner can still display the first.
        if (position == 0){
            subject.setVisibility(View.GONE);
        }
        subject.setText(name);
        return row;
    }

    /**
     * convertView is never reused, so setTag and setText always act on a freshly inflated view.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.diary_subject_name_spinner, parent, false);
        subject = (TextView) row.findViewById(R.id.text1);
        subject.setTag(position);
        String name = subName.get(position);
        subject.setText(name);
        return row;
    }
}
