/*
 * Shows a message that no batch is allotted, with a single button. The button dismisses the dialog
 * and, when type is 1 and the context is an Activity, also finishes that activity. Any other type
 * only dismisses.
 */
package com.norvetia.android.maplepre.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

// Tells the teacher that no batch is allotted; type 1 (a whole screen) closes the screen on OK,
// type 2 (a tab or form) only closes the message
public class EmptyBatchDialog {

    public void showDialog(final Context context, final int type) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps are ignored, so the button is the only way to close the dialog and
        // the only path to finishing the screen.
        dialog.setCancelable(false);

        LinearLayout mainlayout = new LinearLayout(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway LinearLayout only supplies layout params for inflation.
        View view = li.inflate(R.layout.message_popup_view, mainlayout, false);
        ((TextView) view.findViewById(R.id.message_textview)).setText(R.string.no_batch_allotted);
        dialog.setContentView(view);

        Button dismiss = (Button) dialog.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If the context is not an Activity, type 1 only dismisses, because there is no
                // screen to finish.
                if (type == 1 && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        dialog.show();
    }
}
