/*
 * Lists students with a checkbox each and keeps two output lists, selected names and selected ids,
 * in step with the boxes. Rows are recycled through a ViewHolder. The one checkbox listener made
 * with each holder reads the row's current position from the checkbox tag, which getView resets on
 * every bind. Selection state is stored on each CheckModelClass item, so checks survive scrolling
 * and recycling.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.util.ArrayList;

public class DiaryStudentNameAdapter extends ArrayAdapter {
    BaseActivity activity;
    Context context;
    ArrayList<CheckModelClass> stName;
    ArrayList<String>updatedList;
    /**
     * Ids parallel to stName by index; the checked ones are copied into studentIdUpdated.
     */
    ArrayList<String>studentId;
    ArrayList<String>studentIdUpdated;

    private static class ViewHolder {
        TextView text;
        CheckBox checkbox;
    }
    public DiaryStudentNameAdapter(Context context, ArrayList<CheckModelClass> stName, ArrayList<String> updatedList, ArrayList<String> studentId, ArrayList<String> studentIdUpdated) {
        super(context, R.layout.diary_student_name_listview, stName);
        this.context = context;
        this.stName = stName;
        this.updatedList = updatedList;
        this.studentId = studentId;
        this.studentIdUpdated = studentIdUpdated;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.diary_student_name_listview, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read from the tag when the event fires, not captured,
                    // because the same view serves different positions as rows are recycled.
                    int position = (Integer) buttonView.getTag();
                    stName.get(position).setSelected(buttonView.isChecked());
                    if (isChecked) {
                        //when one is already selected so not need to add again
                        if (!studentIdUpdated.contains(studentId.get(position))) {
                            //when user checked name get it and store in arraylist
                            updatedList.add(stName.get(position).getName());
                            studentIdUpdated.add(studentId.get(position));
                        }
                    } else {
                        //when user unchecked name remove it from array
                        updatedList.remove(stName.get(position).getName());
                        studentIdUpdated.remove(studentId.get(position));
                    }
                }
            });
            convertView.setTag(holder);
            convertView.setTag(R.id.text1, holder.text);
            convertView.setTag(R.id.checkbox, holder.checkbox);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag must be set before setChecked. setChecked can fire the listener, which reads
        // this tag; with the old tag, a recycled row would update the wrong student.
        holder.checkbox.setTag(position);
        holder.text.setText(stName.get(position).getName());
        holder.checkbox.setChecked(stName.get(position).isSelected());
        return convertView;
    }
}
