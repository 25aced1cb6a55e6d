/*
 * Entry screen that routes by the stored role id: "1" and "2" open the student dashboard, "3" the
 * admin dashboard, and anything else opens login. It starts the next screen without finishing
 * itself.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;

import com.norvetia.android.maplepre.Util.AppPreferenceHandler;

public class MainActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntent().getExtras();
		// route by stored role; unknown role goes to login
		String roleIdStr = AppPreferenceHandler.getRoleId(this);
		if (roleIdStr.equals("1"))
		{
			Intent i = new Intent(this, DashboardActivityStudent.class);
			startActivity(i);
		}
		else if (roleIdStr.equals("2"))
		{
			Intent i = new Intent(this, DashboardActivityStudent.class);
			startActivity(i);
		}
		else if (roleIdStr.equals("3"))
		{
			Intent i = new Intent(this, DashboardActivityAdmin.class);
			startActivity(i);
		}
		else
		{
			// This branch also covers the empty role that logout stores when no account remains.
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}


}
