/*
 * Logs out the current account without showing a layout. It deletes the account's row from the
 * local database, then checks whether any stored accounts remain. If none remain, it clears every
 * stored preference and opens login. Otherwise it copies the most recent stored account into
 * preferences and opens that role's dashboard. Offline, nothing is deleted and the user goes back
 * to the dashboard for the stored role. In both cases the progress dialog is shown and dismissed
 * within onCreate, and the activity finishes itself.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.data.DatabaseHelper;
import com.norvetia.android.maplepre.model.UserDetails;

public class LogoutActivity extends BaseActivity
{

	String userIdValueString;
	Boolean isInternetPresent = false;
	InternetDetector cd;
	DialogsUtils dialogsUtils;
	/**
	 * Set only on the path that switches to another stored account.
	 */
	UserDetails lastUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dialogsUtils = new DialogsUtils();
		cd = new InternetDetector(getApplicationContext());
		dialogsUtils.progressDialog(LogoutActivity.this, "Logging Out...");
		dialogsUtils.showDialog();
		userIdValueString = AppPreferenceHandler.getUserId(this);
		String userFullName = AppPreferenceHandler.getUserFullName(this);
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent)
		{
			DatabaseHelper dp = new DatabaseHelper(this);
			// The row to delete is identified by a UserDetails built from the user id alone.
			dp.deleteContact(new UserDetails(userIdValueString));
			// A false result takes the branch that clears every preference and opens login.
			Boolean tableCount = dp.getTableCount();
			// The name shown is the one read before deletion, so it names the account being logged
			// out.
			Toast.makeText(this, "Logged out as " + userFullName, Toast.LENGTH_SHORT).show();

			if (!tableCount)
			{
				Intent i = new Intent(this, LoginActivity.class);
				AppPreferenceHandler.setIsLoggedIn(this, "false");
				// Each string preference is reset to empty and each number to 0, except the
				// assignment module name, which goes back to "Assignment".
				AppPreferenceHandler.setUserId(this, "");
				AppPreferenceHandler.setPassword(this, "");
				AppPreferenceHandler.setUserName(this, "");
				AppPreferenceHandler.setUserFullName(this, "");
				AppPreferenceHandler.setRoleId(this, "");
				AppPreferenceHandler.setContextId(this, "");
				AppPreferenceHandler.setAccessToken(this, "");
				AppPreferenceHandler.setBatchIdStr(this, "");
				AppPreferenceHandler.setBatchIdInt(this, 0);
				AppPreferenceHandler.setSchoolName(this, "");
				AppPreferenceHandler.setLogoId(this, 0);
				AppPreferenceHandler.setAssignmentModuleName(this, "Assignment");
				startActivity(i);
			}
			else
			{
				// switch to the most recently stored account
				lastUser = dp.getLastEntry();
				AppPreferenceHandler.setIsLoggedIn(this, "true");
				AppPreferenceHandler.setUserId(this, lastUser.getUserId());
				AppPreferenceHandler.setPassword(this, lastUser.getPassword());
				AppPreferenceHandler.setUserName(this, lastUser.getUserName());
				AppPreferenceHandler.setUserFullName(this, lastUser.getUserFullName());
				AppPreferenceHandler.setRoleId(this, lastUser.getRoleId());
				AppPreferenceHandler.setContextId(this, lastUser.getContextId());
				AppPreferenceHandler.setAccessToken(this, lastUser.getAccessToken());
				AppPreferenceHandler.setBatchIdStr(this, lastUser.getBatchId());
				// A batch id that is not numeric throws NumberFormatException here, ending
				// onCreate before the school name, logo and module name are written.
				AppPreferenceHandler.setBatchIdInt(this, Integer.parseInt(lastUser.getBatchId()));
				AppPreferenceHandler.setSchoolName(this, lastUser.getSchoolname());
				AppPreferenceHandler.setLogoId(this, lastUser.getLogoId());
				AppPreferenceHandler.setAssignmentModuleName(this, lastUser.getAssignmentModuleName());
				// A role other than "1", "2" or "3" starts nothing.
				if (lastUser.getRoleId().equals("1"))
				{
					Intent i = new Intent(this, DashboardActivityStudent.class);
					startActivity(i);
				}
				// These are separate ifs rather than else-ifs, but at most one can match, because
				// the role values differ.
				if (lastUser.getRoleId().equals("2"))
				{
					Intent i = new Intent(this, DashboardActivityStudent.class);
					startActivity(i);
				}
				if (lastUser.getRoleId().equals("3"))
				{
					Intent i = new Intent(this, DashboardActivityAdmin.class);
					startActivity(i);
				}

			}
			// finish removes this screen, so pressing Back from the opened screen does not run the
			// logout again.
			dialogsUtils.dismissProgressDialog();
			finish();
		}
		else
		{
			Toast.makeText(LogoutActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
			// Role "3" returns to the admin dashboard and any other role to the student dashboard.
			Intent i = new Intent(LogoutActivity.this, AppPreferenceHandler.getRoleId(this).equals("3") ? DashboardActivityAdmin.class : DashboardActivityStudent.class);
			startActivity(i);
			dialogsUtils.dismissProgressDialog();
			finish();
		}
	}

}
