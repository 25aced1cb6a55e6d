/*
 * Shows a message in a title-less, cancelable popup built from the message_popup_view layout,
 * closed by its dismiss button or by the back key.
 */
package com.norvetia.android.maplepre.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

public class IncorrectLoginDialog {

    public void showDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout mainlayout = new LinearLayout(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing mainlayout as the parent with attachToRoot false lets the layout's root
        // parameters resolve without attaching the view to it.
        View view = li.inflate(R.layout.message_popup_view, mainlayout, false);
        ((TextView) view.findViewById(R.id.message_textview)).setText(message);
        dialog.setContentView(view);

        // The button is looked up through the dialog, so this must come after setContentView.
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
