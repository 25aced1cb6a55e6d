/*
 * Renders fee payment history rows from parallel lists that share a row position: date, total and
 * paid fee, collection name, payment mode and note. The date shown is the row's own date unless a
 * cheque number equals the row's note. A download control builds a StudentAppPdfReceipt URL from
 * that row's guid, student id, schedule id and batch id. It passes the URL, with the position and
 * collection name, to DownloadFeeHistoryReciept.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;

import java.util.ArrayList;

public class PaymentHistoryAdapter extends ArrayAdapter {

    private Context context;
    Url apiUrl;
    String partUrl;
    private Activity activity;
    int height;
    private ArrayList<String> date, totFee, paidFee, collection, mode, note;
    ArrayList<String> checkDate, checkNumber;
    String moduleValue;
    private ArrayList<String> guId, scheduleId;
    private ArrayList<String> batchIdArrayAll, studentIdArrayAll;
    String stringUserId, batchId;

    public PaymentHistoryAdapter(Context context, Activity activity, ArrayList<String> date,
                                 ArrayList<String> totFee, ArrayList<String> paidFee, ArrayList<String> collection,
                                 ArrayList<String> mode, ArrayList<String> note, int height, ArrayList<String> checkDate, ArrayList<String> checkNumber,
                                 String moduleValue, ArrayList<String> guId, ArrayList<String> scheduleId,
                                 String stringUserId, String batchId,
                                 ArrayList<String> studentIdArrayAll, ArrayList<String> batchIdArrayAll) {

        // The row count follows paidFee, so every other per-row list must hold at least as many
        // entries, including guId, scheduleId, studentIdArrayAll and batchIdArrayAll.
        super(context, R.layout.fee_due_listview, paidFee);

        this.context = context;
        this.activity = activity;
        this.date = date;
        this.totFee = totFee;
        this.paidFee = paidFee;
        this.collection = collection;
        this.mode = mode;
        this.note = note;


        this.height = height;
        this.checkDate = checkDate;
        this.checkNumber = checkNumber;
        this.moduleValue = moduleValue;
        this.guId = guId;
        this.scheduleId = scheduleId;
        this.batchId = batchId;
        this.stringUserId = stringUserId;
        this.studentIdArrayAll = studentIdArrayAll;
        this.batchIdArrayAll = batchIdArrayAll;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.fee_history_listview, parent, false);
        TextView dateText = (TextView) rowView.findViewById(R.id.fee_sub_date);
        TextView totFeeText = (TextView) rowView.findViewById(R.id.total_fee);
        TextView paidFeeText = (TextView) rowView.findViewById(R.id.fee_paid);
        TextView modeText = (TextView) rowView.findViewById(R.id.payment_mode);
        TextView noteText = (TextView) rowView.findViewById(R.id.payment_note);
        TextView collectionText = (TextView) rowView.findViewById(R.id.collection_name);

        LinearLayout downloadPdfLayout = (LinearLayout) rowView.findViewById(R.id.download_pdf_layout);
        TextView downloadPdfBtn = (TextView) rowView.findViewById(R.id.download_pdf);

        // A cheque whose number matches this row's note shows the cheque date instead
        dateText.setText(date.get(position));
        // checkNumber and checkDate are parallel lists. A match at index i picks checkDate at i
        // and ends the search, and null numbers are skipped. For example, note "C42" with
        // checkNumber ["C10", "C42"] shows checkDate[1]. With no match the row's own date stays.
        if (!checkNumber.isEmpty()) {
            for (int i = 0; i < checkNumber.size(); i++) {
                if (checkNumber.get(i) != null) {
                    if (checkNumber.get(i).equals(note.get(position))) {
                        dateText.setText(checkDate.get(i));
                        break;
                    } else {
                        // Each miss resets the text to the row date, which is the same value set
                        // before the loop.
                        dateText.setText(date.get(position));
                    }
                }
            }
        } else {
            dateText.setText(date.get(position));
        }


        // The row's download action is only visible when moduleValue is "1".
        totFeeText.setText(totFee.get(position).toString());
        paidFeeText.setText(paidFee.get(position));
        collectionText.setText(collection.get(position));
        modeText.setText(mode.get(position));
        noteText.setText(note.get(position));

        downloadPdfBtn.setTag(position);
        collectionText.setTag(position);
        // Nothing here sets the layout back to hidden, so for any other moduleValue its visibility
        // comes from fee_history_listview.
        if ("1".equals(this.moduleValue)) {
            downloadPdfLayout.setVisibility(View.VISIBLE);
        }
        downloadPdfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the tag set on this button, so the click acts on the row
                // the button was bound to.
                int getPosition = (int) view.getTag();

                apiUrl = new Url();
                partUrl = apiUrl.volleyApi();
                // For example, guid "g1", student "5", schedule "9" and batch "2" give base +
                // "StudentAppPdfReceipt?guid=g1&userId=5&scheduleId=9&batchId=2". userId is taken
                // from studentIdArrayAll, not stringUserId.
                String url = partUrl + "StudentAppPdfReceipt?guid=" + guId.get(getPosition) + "&userId=" + studentIdArrayAll.get(getPosition) + "&scheduleId=" + scheduleId.get(getPosition) + "&batchId=" + batchIdArrayAll.get(getPosition);
                new DownloadFeeHistoryReciept(context, getPosition, collection.get(getPosition)).execute(url);

            }
        });

        return rowView;
    }

}
