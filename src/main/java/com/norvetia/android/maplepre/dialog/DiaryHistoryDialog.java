/*
 * Shows a read-only popup with a title, body text and a dismiss button that closes it.
 */
package com.norvetia.android.maplepre.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

public class DiaryHistoryDialog {

    int newVar = 10;

    /**
     * Each call builds and shows a new Dialog, so repeated calls open separate popups.
     */
    public void showDialog(Context context, String content, String Title) {
       final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout mainlayout = new LinearLayout(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against a parent that is not attached keeps the root's layout parameters
        // without adding the view to it.
        View view = li.inflate(R.layout.diary_history_popup_view, mainlayout, false);


        TextView contenttv = (TextView) view.findViewById(R.id.content_textview);
        TextView titletv = (TextView) view.findViewById(R.id.title_textview);

        contenttv.setText(content);
        titletv.setText(Title);

        dialog.setContentView(view);

        // The button is looked up on the dialog after setContentView; before that call the dialog
        // has no content view to search.
        Button dissmisbt = (Button) dialog.findViewById(R.id.dismiss);
        dissmisbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        System.out.print(newVar);

    }
}
