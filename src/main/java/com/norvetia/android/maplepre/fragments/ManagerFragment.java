/*
 * Shows the manager list from the hosting activity in a RecyclerView, with select-all and
 * select-none actions. The list comes from AddUserTabBarActivity's getManagerModelList, and the
 * actions change the selected flag on those same model objects. Each action updates every item and
 * then asks the adapter once to redraw all rows.
 */
package com.norvetia.android.maplepre.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.AddUserTabBarActivity;
import com.norvetia.android.maplepre.adapter.ManagerFragmentViewAdapter;
import com.norvetia.android.maplepre.model.ManagerModelList;

import java.util.ArrayList;

public class ManagerFragment extends Fragment {


    View view;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private TextView selectAll, selectNone, countList, done;
    ArrayList<ManagerModelList> modelLists;
    private ArrayList<String> updatedList  = new ArrayList<> ();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_manager, container, false);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        selectAll = (TextView)view.findViewById(R.id.c_select_all);
        selectNone = (TextView)view.findViewById(R.id.c_select_none);
        countList = (TextView)view.findViewById(R.id.size_of_list);
        done = (TextView)view.findViewById(R.id.button_ok);

        // The cast throws ClassCastException if the fragment is hosted by another activity; when
        // getActivity() returns null, modelLists stays null and the click handlers would fail on
        // size().
        AddUserTabBarActivity addUserTabBarActivity = (AddUserTabBarActivity) getActivity();
        if (addUserTabBarActivity != null) {
            modelLists = addUserTabBarActivity.getManagerModelList();
        }
        mAdapter = new ManagerFragmentViewAdapter(getContext(), modelLists);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Lets the RecyclerView skip re-measuring itself when item contents change, as they do
        // after each select action.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        //Select all items
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Marks every item selected; the log line prints the whole list once per item.
                for (int x = 0; x<modelLists.size(); x++) {
                    modelLists.get(x).setSelected(true);
                    Log.d("str", String.valueOf(modelLists));

                }

                // A single full refresh after the loop rebinds every row so the checkboxes match
                // the flags.
                mAdapter.notifyDataSetChanged();
            }
        });

        //Unselect all items
        selectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the flag on every item, mirroring select-all.
                for (int x = 0; x< modelLists.size(); x++) {
                    modelLists.get(x).setSelected(false);
                    Log.d("str", String.valueOf(modelLists));
                }
                mAdapter.notifyDataSetChanged();
            }
        });


        return view;
    }

}
