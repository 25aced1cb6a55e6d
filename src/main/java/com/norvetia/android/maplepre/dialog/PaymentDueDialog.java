/*
 * Builds a title-less dialog from payment_due_dialog. The name at position in collectionNames
 * heads it, and each rowItems map becomes one "name : amount" line. The lines are measured before
 * display to decide whether the scroll area needs a height cap.
 */
package com.norvetia.android.maplepre.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;
import java.util.HashMap;

// Shows the particulars of one fee due: the collection's name, then each particular with its amount.
// A long list scrolls within half of the screen's height.
public class PaymentDueDialog {

    public void showDialog(Context context, ArrayList<String> collectionNames, int position, ArrayList<HashMap<String, String>> rowItems, int screenHeight) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout mainlayout = new LinearLayout(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.payment_due_dialog, mainlayout, false);
        ((TextView) view.findViewById(R.id.payment_due_collection)).setText(collectionNames.get(position));

        LinearLayout particulars = (LinearLayout) view.findViewById(R.id.payment_due_particulars);
        // A map without "name" or "amount" shows the text "null" in that place, since string
        // concatenation prints a missing value as null.
        for (HashMap<String, String> row : rowItems) {
            TextView particular = new TextView(context);
            particular.setPadding(16, 8, 16, 8);
            particular.setText(row.get("name") + " : " + row.get("amount"));
            particulars.addView(particular);
        }

        ScrollView scroll = (ScrollView) view.findViewById(R.id.payment_due_scroll);
        // Measuring with no limit gives the full height of all lines before the view is attached.
        particulars.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // E.g. a screenHeight of 1600 caps the scroll at 800 when the lines need 1100; a
        // screenHeight of 0 or less keeps the layout's own height.
        if (screenHeight > 0 && particulars.getMeasuredHeight() > screenHeight / 2) {
            scroll.getLayoutParams().height = screenHeight / 2;
        }

        Button dismiss = (Button) view.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // This is set after show, so the created window spans the full width and wraps its content
        // height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
