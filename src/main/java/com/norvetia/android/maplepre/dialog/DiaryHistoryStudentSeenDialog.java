/*
 * Builds and shows a dialog that lists student names with the dates and times passed in, using a
 * RecyclerView and DiaryStudentSeenAdapter. A "none seen" message appears only when the name list
 * is empty. The window is sized to nine tenths of the given width, and the dismiss button or a
 * touch outside closes it.
 */
package com.norvetia.android.maplepre.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.adapter.DiaryStudentSeenAdapter;

import java.util.ArrayList;

// Lists the students who have opened an assignment, with the date and time they last saw it
public class DiaryHistoryStudentSeenDialog {

    public void showDialog(Context context, ArrayList<String> stName, int height, int width, ArrayList<String> dateArray, ArrayList<String> timeArray) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout mainlayout = new LinearLayout(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway LinearLayout only supplies layout params; attachToRoot is false, so the
        // view is not added to it.
        View view = li.inflate(R.layout.diary_history_student_seen_popup, mainlayout, false);
        TextView noSeen = (TextView) view.findViewById(R.id.no_seen_textview);
        // An empty name list shows the message above an empty list.
        noSeen.setVisibility(stName.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter takes the times before the dates
        recyclerView.setAdapter(new DiaryStudentSeenAdapter(context, null, stName, timeArray, dateArray));
        dialog.setContentView(view);
        // With integer maths the multiply comes first, so a width of 1080 gives 1080 * 9 / 10 =
        // 972 px. The call comes after setContentView so that the window has its content when
        // sized.
        dialog.getWindow().setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Searching the dialog works here only because setContentView has already run.
        Button dismiss = (Button) dialog.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
