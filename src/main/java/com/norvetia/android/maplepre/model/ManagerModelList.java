package com.norvetia.android.maplepre.model;

// A user of the "Student" tab of AddUserTabBarActivity (JSON "managementList" item)
public class ManagerModelList extends ModelList {
}
