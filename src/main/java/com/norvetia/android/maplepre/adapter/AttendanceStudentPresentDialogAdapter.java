/*
 * Lists students in a dialog, each with an SMS number and a checkbox, and records which ones are
 * ticked. Ticking a row copies that student's user id and number into updatedUserId and
 * updatedSmsNumber at the same index, and unticking puts empty entries there, so those output
 * lists stay aligned with stName and must be at least as long. The selected flag on the stName
 * entry is what each bind restores, so a recycled row shows its own student's state.
 */
package com.norvetia.android.maplepre.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseClassActivity;
import com.norvetia.android.maplepre.activities.TeachersAttendanceActivity;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.util.ArrayList;

public class AttendanceStudentPresentDialogAdapter extends RecyclerView.Adapter<AttendanceStudentPresentDialogAdapter.MyViewHolder> {

    ArrayList<CheckModelClass> stName;
    ArrayList<CheckModelClass> smsMobileNum;
    TeachersAttendanceActivity context;
    BaseClassActivity activity ;
    /**
     * userIdList is read by position alongside stName; the two updated lists are written by
     * position and read by the caller.
     */
    ArrayList<CheckModelClass> userIdList, updatedSmsNumber, updatedUserId;
    public AttendanceStudentPresentDialogAdapter(TeachersAttendanceActivity c, BaseClassActivity activity, ArrayList<CheckModelClass> stName, ArrayList<CheckModelClass> smsMobileNum,
                                                 ArrayList<CheckModelClass> userIdList, ArrayList<CheckModelClass> updatedSmsNumber, ArrayList<CheckModelClass> updatedUserId) {
        this.context = c;
        this.activity = activity;
        this.stName = stName;
        this.smsMobileNum = smsMobileNum;
        this.userIdList = userIdList;
        this.updatedSmsNumber = updatedSmsNumber;
        this.updatedUserId = updatedUserId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_present_recycler_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.studentName.setText(stName.get(position).getName());
        // The tag carries the current position so the shared click handler knows which student was
        // tapped.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(stName.get(position).isSelected());
        // The text "null", an empty string and "-" all count as no number: the row shows "-" and
        // its box can't be ticked.
        if(smsMobileNum.get(position).getName().equals("null") || smsMobileNum.get(position).getName().equals("")
                || smsMobileNum.get(position).getName().equals("-")){
            holder.smsMobileNum.setText("-");
            holder.checkBox.setEnabled(false);
        }else{
            holder.checkBox.setEnabled(true);
            holder.smsMobileNum.setText(smsMobileNum.get(position).getName());
        }
        // A new listener replaces the old one on each bind, so it always reads the tag set just
        // above.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            // Sending Present Student details to Update List
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                int pos = (int) checkBox.getTag();
                if (checkBox.isChecked()) {
                    // set replaces an existing index, so the updated lists must already hold an
                    // entry at pos or it throws.
                    updatedUserId.set(pos, new CheckModelClass(userIdList.get(pos).getName()));
                    updatedSmsNumber.set(pos, new CheckModelClass(smsMobileNum.get(pos).getName()));
                    // When checked, the selected flag is set to true; when unchecked, it takes
                    // the checkbox state, which is false. A rebind therefore shows the box as
                    // it was left.
                    stName.get(pos).setSelected(true);

                } else  {
                    // Empty entries rather than removal keep every later index aligned with
                    // stName.
                    updatedUserId.set(pos, new CheckModelClass(""));
                    updatedSmsNumber.set(pos, new CheckModelClass(""));
                    stName.get(pos).setSelected(checkBox.isChecked());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows stName; smsMobileNum and userIdList are read by the same positions and
        // must be as long.
        return stName.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView studentName;
        TextView smsMobileNum;
        CheckBox checkBox;

        public MyViewHolder(View v) {
            super(v);
            studentName = (TextView) v.findViewById(R.id.text1);
            smsMobileNum = (TextView) v.findViewById(R.id.text2);
            checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        }
    }
}
