package com.norvetia.android.maplepre.model;

// A user of the "Teacher" tab of AddUserTabBarActivity (JSON "principalList" item)
public class PrincipalModelList extends ModelList {
}
