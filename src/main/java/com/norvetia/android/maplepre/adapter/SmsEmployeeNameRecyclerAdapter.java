/*
 * Shows employees as rows with a name, a second text and a checkbox. As boxes are ticked, it keeps
 * two caller-supplied string lists of chosen SMS numbers and user ids in step. The four
 * CheckModelClass lists are read by the same index, so they must run parallel and be at least as
 * long as the name list, which sets the row count. The selection lists are the caller's own
 * references, so the caller sees each add and remove directly. Ticking appends an id and a number
 * at the same index, and unticking removes the first matching pair.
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

public class SmsEmployeeNameRecyclerAdapter extends RecyclerView.Adapter<SmsEmployeeNameRecyclerAdapter.MyViewHolder> {
    BaseActivity activity;
    Context context;
    /**
     * Parallel lists indexed by adapter position. Only getName() is read from the number, mobile
     * and id entries, while the name entries also carry the checked state.
     */
    ArrayList<CheckModelClass> employeeName,employeeNumber,smsMobileNum,employeeId;
    /**
     * These empty lists are replaced in the constructor by the caller's lists, which receive the
     * selection.
     */
    ArrayList<String> updatedSmsNumber=new ArrayList<>(),updatedUserId=new ArrayList<>();

    public SmsEmployeeNameRecyclerAdapter(Context context, ArrayList<CheckModelClass> name, ArrayList<CheckModelClass> number,ArrayList<CheckModelClass> smsMobile,ArrayList<CheckModelClass> empId,ArrayList<String> UpdatedSmsNumber,ArrayList<String> UpdatedUserId) {
        super();
        this.context=context;
        this.employeeName = name;
        this.employeeNumber=number;
        this.smsMobileNum=smsMobile;
        this.employeeId=empId;
        this.updatedSmsNumber=UpdatedSmsNumber;
        this.updatedUserId= UpdatedUserId;

    }

    @Override
    public SmsEmployeeNameRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_employeelist,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.EmployeeName.setText(employeeName.get(position).getName());
        holder.EmployeeNumber.setText(employeeNumber.get(position).getName());

        // The tag holds the row position. The checked state comes from the model, not from the
        // recycled view, so a reused row shows the tick of its new position.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(employeeName.get(position).isSelected());

        // A mobile value equal to the text "null" or to an empty string disables the box, so rows
        // without an SMS number cannot be chosen. getName() must not return null here, or equals
        // throws.
        if(smsMobileNum.get(position).getName().equals("null")||smsMobileNum.get(position).getName().equals("")){
            holder.checkBox.setEnabled(false);
        }
        else {
            holder.checkBox.setEnabled(true);
        }
        // A new listener is set on every bind and replaces the one left from the row's earlier
        // position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int pos = (Integer) cb.getTag();

                // The tick is stored on the name model so it survives scrolling and rebinding.
                employeeName.get(position).setSelected(cb.isChecked());

                if(cb.isChecked()) {
                    // The pair is added unless both the id and the number are already present
                    // somewhere in their lists. For example, if id A with number 1 is stored and a
                    // row with id A and number 2 is ticked, it is still added because 2 is
                    // missing.
                    if (!(updatedUserId.contains(employeeId.get(position).getName()))||!(updatedSmsNumber.contains(smsMobileNum.get(position).getName())))
                    {
                        updatedSmsNumber.add(smsMobileNum.get(position).getName());
                        updatedUserId.add(employeeId.get(position).getName());
                    }
                }
                else {
                    // Only the first index holding both this number and this id is removed, so one
                    // uncheck removes one copy of a duplicated pair.
                    for (int i = 0; i < updatedUserId.size(); i++) {
                        if (TextUtils.equals(updatedUserId.get(i), employeeId.get(position).getName())
                                && TextUtils.equals(updatedSmsNumber.get(i), smsMobileNum.get(position).getName())) {
                            updatedSmsNumber.remove(i);
                            updatedUserId.remove(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the name list alone.
        return employeeName.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView EmployeeName,EmployeeNumber;
        CheckBox checkBox;
        public MyViewHolder(View itemView) {

            super(itemView);
            EmployeeName=itemView.findViewById(R.id.text1);
            EmployeeNumber=itemView.findViewById(R.id.text2);
            checkBox=itemView.findViewById(R.id.checkbox);
        }
    }
}
