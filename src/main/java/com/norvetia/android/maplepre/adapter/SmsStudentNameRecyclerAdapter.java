/*
 * Shows students as rows with a name, an admission number and a checkbox, using the same row
 * layout as the employee list. As boxes are ticked, it keeps two caller-owned lists of chosen user
 * ids and SMS numbers aligned by index. The four CheckModelClass lists are parallel and indexed by
 * row position, and the name list sets the row count and holds each row's checked state. Rows
 * whose mobile value is empty or the text "null" cannot be ticked.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.util.ArrayList;

public class SmsStudentNameRecyclerAdapter extends RecyclerView.Adapter<SmsStudentNameRecyclerAdapter.MyViewHolder> {

    BaseActivity activity;
    Context context;
    /**
     * Parallel lists read by position. getName() gives the displayed text, the id and the mobile
     * number.
     */
    ArrayList<CheckModelClass> stName,admissionNumber,smsMobileNum,userIdList;
    ArrayList<String> updatedSmsNumber=new ArrayList<>(),updatedUserId=new ArrayList<>();
    public SmsStudentNameRecyclerAdapter(Context context, ArrayList<CheckModelClass> stName, ArrayList<CheckModelClass> admissionNumber,ArrayList<CheckModelClass> smsMobile,ArrayList<CheckModelClass> UserId,ArrayList<String> UpdatedSmsNumber,ArrayList<String> UpdatedUserId) {

        super();
        this.stName=stName;
        this.admissionNumber=admissionNumber;
        this.context=context;
        this.smsMobileNum=smsMobile;
        this.userIdList=UserId;

        this.updatedSmsNumber=UpdatedSmsNumber;
        this.updatedUserId= UpdatedUserId;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_employeelist,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.studentName.setText(stName.get(position).getName());
        holder.admissionNum.setText(admissionNumber.get(position).getName());

        // The position is stored in the tag so the click handler can read it back, and the tick is
        // restored from the model for the recycled row.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(stName.get(position).isSelected());

        // An empty or "null" mobile value disables the checkbox. getName() must be non-null or
        // equals throws.
        if(smsMobileNum.get(position).getName().equals("null")||smsMobileNum.get(position).getName().equals("")){
            holder.checkBox.setEnabled(false);
        }
        else {
            holder.checkBox.setEnabled(true);
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The position is read from the tag at click time, and every lookup below uses it.
                int pos = (Integer) cb.getTag();

                stName.get(pos).setSelected(cb.isChecked());

                if(cb.isChecked()) {
                    // The pair is skipped only when the id and the number are each already present
                    // somewhere in their lists. For example, with id 7 and number 555 stored, a
                    // row with id 7 and number 556 is still appended.
                    if (!(updatedUserId.contains(userIdList.get(pos).getName()))||!(updatedSmsNumber.contains(smsMobileNum.get(pos).getName())))
                    {
                        // The id and the number are appended together, so index i in each list
                        // refers to the same row's pair, which the removal loop relies on.
                        updatedUserId.add(userIdList.get(pos).getName());
                        updatedSmsNumber.add(smsMobileNum.get(pos).getName());
                    }
                }
                else {
                    // Unchecking removes only the first pair whose id and number both match, from both lists.
                    for (int i = 0; i < updatedUserId.size() && i < updatedSmsNumber.size(); i++) {
                        if (TextUtils.equals(updatedUserId.get(i), userIdList.get(pos).getName())
                                && TextUtils.equals(updatedSmsNumber.get(i), smsMobileNum.get(pos).getName())) {
                            updatedUserId.remove(i);
                            updatedSmsNumber.remove(i);
                            break;
                        }
                    }
                }

           }
        });
    }

    @Override
    public int getItemCount() {
        // The name list alone decides how many rows are shown.
        return stName.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView studentName,admissionNum;
        CheckBox checkBox;
        public MyViewHolder(View itemView) {
            super(itemView);
            studentName=itemView.findViewById(R.id.text1);
            admissionNum=itemView.findViewById(R.id.text2);
            checkBox=itemView.findViewById(R.id.checkbox);

        }
    }
}
