/*
 * Shows a pick-list of students and records the choice in caller-owned lists. Names go into
 * updatedList and ids into studentIdUpdated, kept in step by position. Select all and select none
 * update every row's selected flag and both result lists, then refresh the adapter. OK joins the
 * chosen names into a short summary, writes it to a TextView in the calling activity and closes
 * the dialog.
 */
package com.norvetia.android.maplepre.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.adapter.DiaryStudentNameAdapter;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.util.ArrayList;

public class StudentNameDialog {
    DiaryStudentNameAdapter listViewAdapter;
    TextView txtView;
    String item="";
    public void showDialog(final Context context, final ArrayList<CheckModelClass> stName, final int height, final ArrayList<String> updatedList,final ArrayList<String> studentId,final ArrayList<String> studentIdUpdated) {
        ListView listView;
        // The TextView is looked up in the activity's layout, not the dialog's, so context must be
        // an Activity that contains it.
        txtView=(TextView)((Activity)context).findViewById(R.id.student_name_textview);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.diary_student_name_list_popup,
                new LinearLayout(context), false);
        listView = (ListView) layout.findViewById(R.id.list);
        Button okButton = (Button) layout.findViewById(R.id.button_ok);
        TextView selectAll=(TextView)layout.findViewById(R.id.textview_selectall);
        TextView selectNone=(TextView)layout.findViewById(R.id.textview_selectnone);




        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Sets the height in *pixels*
        params.height = height-300;
        listView.setLayoutParams(params);
        listView.setLayoutParams(params);


        listViewAdapter = new DiaryStudentNameAdapter(context, stName,updatedList,studentId,studentIdUpdated);
        listView.setAdapter(listViewAdapter);


        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int j=0;j<stName.size();j++){

                    stName.get(j).setSelected(true);
                    // The id check keeps repeated select-all clicks from adding duplicates. Each
                    // name is added together with its id, so both lists keep the same order and
                    // length.
                    if (!studentIdUpdated.contains(studentId.get(j))){
                        updatedList.add(stName.get(j).getName());
                        studentIdUpdated.add(studentId.get(j));

                    }
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        selectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int j=0;j<stName.size();j++){
                    stName.get(j).setSelected(false);
                    // remove(Object) drops the first matching entry and ignores values that are
                    // not present, so select none also works when nothing was selected.
                    updatedList.remove(stName.get(j).getName());
                    studentIdUpdated.remove(studentId.get(j));
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        dialog.setContentView(layout);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item = "";
                // The loop runs over the id list but reads the name list, relying on both having
                // the same length. For example, ["Ann","Bob"] becomes "Ann, Bob", with no comma
                // after the last name.
                for (int j  = 0;j<studentIdUpdated.size();j++) {
                    item +=  updatedList.get(j);
                    if (j!=updatedList.size()-1){
                        item +=  ", ";
                    }

                }
                // The text is cut to 25 characters and "..." is added, giving 28 characters at
                // most. item is a field and is cleared before the names are appended.
                if (item.length() > 25) {
                    item = item.substring(0, 25) + "...";
                    txtView.setText(item);
                }
                else {
                    txtView.setText(item);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
