/*
 * Lists the PrincipalModelList items obtained from the host AddUserTabBarActivity in a
 * RecyclerView through TeacherFragmentViewAdapter, with select all and select none controls. Both
 * controls call setSelected on each item of modelLists, the list the adapter was built with. They
 * then call notifyDataSetChanged so the rows redraw with the new state.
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
import com.norvetia.android.maplepre.adapter.TeacherFragmentViewAdapter;
import com.norvetia.android.maplepre.model.PrincipalModelList;

import java.util.ArrayList;

public class TeacherFragment extends Fragment {
    View view;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private TextView selectAll, selectNone, countList, done;
    ArrayList<PrincipalModelList> modelLists;
    private ArrayList<String> updatedList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teacher, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        selectAll = view.findViewById(R.id.c_select_all);
        selectNone = view.findViewById(R.id.c_select_none);
        countList = view.findViewById(R.id.size_of_list);
        done=view.findViewById(R.id.button_ok);

        // The host must be an AddUserTabBarActivity, or this cast throws. When the fragment has no
        // activity, modelLists stays null and the adapter is given null.
        AddUserTabBarActivity addUserTabBarActivity = (AddUserTabBarActivity) getActivity();
        if (addUserTabBarActivity != null) {
            modelLists = addUserTabBarActivity.getPrincipalModelList();
        }

        mAdapter = new TeacherFragmentViewAdapter(getContext(), modelLists);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // setHasFixedSize tells the RecyclerView that item changes do not alter its own size,
        // letting it skip relayout of the list container.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks each item selected, then refreshes the whole list once after the loop.
                // Each pass also logs the full list.
                for (int i = 0; i < modelLists.size(); i++) {
                    modelLists.get(i).setSelected(true);
                    Log.d("str", String.valueOf(modelLists));
                }
                mAdapter.notifyDataSetChanged();
            }
        });


        selectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as select all, but clears each item's selection flag before the single
                // refresh.
                for (int i = 0; i < modelLists.size(); i++) {
                    modelLists.get(i).setSelected(false);
                    Log.d("str", String.valueOf(modelLists));
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }
}
