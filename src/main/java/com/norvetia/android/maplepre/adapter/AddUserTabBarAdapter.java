/*
 * Feeds the pager of AddUserTabBarActivity: page 0 the admins, page 1 the teachers (principal
 * list), page 2 the students (management list). Each fragment reads its list from the activity.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvetia.android.maplepre.fragments.AdminFragment;
import com.norvetia.android.maplepre.fragments.ManagerFragment;
import com.norvetia.android.maplepre.fragments.TeacherFragment;
import com.norvetia.android.maplepre.model.ModelList;

import java.util.ArrayList;

/**
 * Chooses a page by its position: 1 gives TeacherFragment, 2 gives ManagerFragment, and 0 or any
 * other position falls to the default AdminFragment.
 */
public class AddUserTabBarAdapter extends FragmentPagerAdapter {

    Context context;
    /**
     * getCount returns this value, and the pager asks getItem only for positions below it.
     */
    int mNumOfTabs;
    ArrayList<ModelList> modelLists;

    public AddUserTabBarAdapter(Context context, FragmentManager fm, int NumOfTabs, ArrayList<ModelList> modelLists) {
        super(fm);
        this.context = context;
        this.mNumOfTabs = NumOfTabs;
        this.modelLists = modelLists;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position yet, so a new instance is not built on every swipe.
        switch (position) {
            case 1:
                return new TeacherFragment();
            case 2:
                return new ManagerFragment();
            default:
                return new AdminFragment();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
