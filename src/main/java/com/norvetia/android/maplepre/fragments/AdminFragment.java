/*
 * Shows a selectable list of users taken from the hosting AddUserTabBarActivity and lets the user
 * mark all, mark none, or collect the chosen names. onCreateView inflates the layout and reads the
 * activity's ModelList collection into modelLists. It passes that list to
 * AdminFragmentViewAdapter, shown in a vertical RecyclerView. The select-all and select-none
 * handlers change the selected flag on the objects in modelLists and then ask the adapter to
 * redraw. The done handler copies the first names of the selected items into updatedList.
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
import com.norvetia.android.maplepre.adapter.AdminFragmentViewAdapter;
import com.norvetia.android.maplepre.model.ModelList;

import java.util.ArrayList;
import java.util.List;

public class AdminFragment extends Fragment {

    View view;

    //RecyclerViews
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    private List<ModelList> mModelList;

    private TextView selectAll, selectNone, countList, done;

    ArrayList<String> userId, name;
    /**
     * Built up front so the done handler can clear and refill it on every click without a null
     * check.
     */
    private ArrayList<String> updatedList = new ArrayList<>();
    ArrayList<ModelList> modelLists;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_admin, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        selectAll = (TextView) view.findViewById(R.id.c_select_all);
        selectNone = (TextView) view.findViewById(R.id.c_select_none);
        countList = (TextView) view.findViewById(R.id.size_of_list);
        done = (TextView) view.findViewById(R.id.button_ok);

        // getActivity() returns null when the fragment is not attached; in that case modelLists
        // stays null.
        AddUserTabBarActivity mainActivity = (AddUserTabBarActivity)getActivity();
        // Check if it valid instance
        if (mainActivity != null) {
            modelLists = mainActivity.getmModelList();
        }

        mAdapter = new AdminFragmentViewAdapter(getContext(), mModelList, modelLists);

        //Using LinearLayoutManger
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // re-measuring itself on updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    //select all
                // The whole list is logged after each item is flagged, so a list of n items
                // produces n log lines per click.
                for(int i = 0; i < modelLists.size() ; i++){
                    modelLists.get(i).setSelected(true);
                    String str = String.valueOf(modelLists);
                    Log.d("str", str);
                }
                // Rebinds every visible row so the selection state drawn on screen follows the
                // flags that were just changed.
                mAdapter.notifyDataSetChanged();
            }
        });

        selectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < modelLists.size(); i++){
                    modelLists.get(i).setSelected(false);
                    String str = String.valueOf(modelLists);
                    Log.d("str", str);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps repeated clicks from piling up names: with A and B
                // selected, two clicks still leave exactly [A, B].
                updatedList.clear();
                for(int i = 0; i < modelLists.size() ; i++){
                    if(modelLists.get(i).isSelected()){
                        String str = modelLists.get(i).getFirstName();
                        updatedList.add(modelLists.get(i).getFirstName());
                        Log.d("str", str);
                    }
                }
            }
        });
        return view;
    }

}
