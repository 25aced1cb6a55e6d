/*
 * Displays one circular per list row by pairing five parallel lists by index: dates, months,
 * titles, HTML descriptions and a list of blob ids for each row. getView builds each row from
 * these lists and tags the row's download button with its position. The adapter is itself the
 * button's click listener, so onClick reads that tag back to find which row's blob ids to fetch.
 * The date list sets the row count, so every other list needs at least as many entries.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;

import java.util.ArrayList;

public class CircularAdapter extends ArrayAdapter implements View.OnClickListener
{

    /**
     * Parallel lists indexed by row position; the date list is also the backing list given to
     * ArrayAdapter.
     */
    ArrayList<String> startdateList,monthCircularList,titleCircularList,contentList;
    /**
     * One inner list per row; an empty inner list means the row has no attachment.
     */
    ArrayList<ArrayList<String>> blobId;
    private Context context;


    Url apiUrl;
    String partUrl;

    public CircularAdapter(Context context, ArrayList<String> date_list, ArrayList<String> month_list, ArrayList<String> title_list, ArrayList<String> desc_list,ArrayList<ArrayList<String>> blobId)
    {
        // The layout passed here is not used for rows, because getView inflates its own row
        // layout.
        super(context, R.layout.circulars_fragment,date_list);
        this.startdateList = date_list;
        this.monthCircularList = month_list;
        this.titleCircularList = title_list;
        this.contentList = desc_list;
        this.context = context;
        this.blobId = blobId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so nothing from a
        // recycled row carries over.
        View rowView = inflater.inflate(R.layout.noticeboard_listview_circular_items, parent, false);

        TextView day = (TextView)rowView.findViewById(R.id.textViewDay);
        TextView month_circular = (TextView)rowView.findViewById(R.id.textViewMonth);
        TextView title_circular = (TextView)rowView.findViewById(R.id.textViewTitle);
        TextView desc_circular = (TextView)rowView.findViewById(R.id.textViewDescription);
        Button circularBtn = (Button)rowView.findViewById(R.id.circular_download_button);

        day.setText(startdateList.get(position));
        month_circular.setText(monthCircularList.get(position));
        title_circular.setText(titleCircularList.get(position));
        // ORs the underline flag into the existing flags, so any other paint flags on the button
        // are kept.
        circularBtn.setPaintFlags(circularBtn.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        // Descriptions hold HTML markup, which is rendered as styled text rather than shown raw.
        desc_circular.setText(Html.fromHtml(contentList.get(position)));

        if(blobId.get(position).isEmpty())
            circularBtn.setVisibility(View.GONE);
        else
            circularBtn.setVisibility(View.VISIBLE);

        // The position is stored as a boxed Integer, and onClick unboxes it with a cast.
        circularBtn.setTag(position);

        circularBtn.setOnClickListener(this);

        return rowView;
    }

    @Override
    public void onClick(View v)
    {
        int position = (int) v.getTag();


        apiUrl = new Url();
        // Each URL is the volleyApi base followed by "fileblob/" and the id, e.g. id "42" gives
        // the base plus fileblob/42.
        partUrl = apiUrl.volleyApi();
        // One download for each blob id of the row, in list order.
        for (String id : blobId.get(position)) {
            new DownloadCircularFromUrl(context).execute(partUrl+"fileblob/"+id);
        }


    }
}
