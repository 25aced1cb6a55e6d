/*
 * Inventory menu screen. One row opens an inventory link read from server settings, two rows open
 * fixed web links, one opens a fixed video link and one only shows a toast. onCreate loads the
 * stored user data and shows the cached school logo if its file exists. When online, it runs two
 * chained GET requests with the same auth headers: first the inventory-disable setting, then,
 * unless that setting is "1", the inventory-URL setting. The results land in moduleValueStr and
 * inventoryUrl, which the purchase row's click handler reads later. A failed request sends the
 * user straight to the student dashboard; the offline path does so through a blocking alert.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryActivity extends BaseActivity
{

	TextView toolbar_Name;
	Context context;
	ListView dashboardListView;
	Toolbar toolbar;
	String schoolName;
	String userIdString, accessToken;
	String contextId;
	String partUrl;
	Url apiUrl;
	String roleId, categoryId;
	Integer logoId;
	LinearLayout purchaseOrderLayout, fbLoginLayout, linkedinLoginLayout, instagramLoginLayout, youtubeLayout;
	InternetDetector cd;
	Boolean isInternetPresent = false;
	DialogsUtils dialogsUtils, dialogsUtils2;
	/**
	 * moduleValueStr is set by receiveSetting. inventoryUrl stays null until receiveInventoryUrl
	 * succeeds, so it works as the flag for whether the purchase link is ready.
	 */
	String moduleValueStr, inventoryUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory);
		apiUrl = new Url();
		partUrl = apiUrl.volleyApi();
		initialization();
		// Must run before schoolImageDownloadPicker and checkSetting, because the logo file name
		// uses logoId and the request URLs and headers use contextId, accessToken, userIdString
		// and roleId.
		getAppPreferences();
		schoolImageDownloadPicker();

		cd = new InternetDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		dialogsUtils = new DialogsUtils();
		dialogsUtils2 = new DialogsUtils();
		if (isInternetPresent)
		{
			dialogsUtils2.progressDialog(this, "Loading....");
			dialogsUtils2.showDialog();
			checkSetting();
		}
		else
		{
			dialogsUtils2.dismissProgressDialog();
			Toast.makeText(InventoryActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
			// The alert's only button closes this screen and opens the dashboard, so offline the
			// user cannot stay on the inventory menu.
			showAlertDialog("Please make sure internet connection is available");
		}

		// Click listeners are wired whether or not the settings requests were sent; offline, or
		// before the second request succeeds, the purchase row returns without doing anything.
		purchaseOrder();
		fbLogin();
		linkedinLogin();
		instagramLogin();
		youtube();
	}

	private void youtube()
	{
		youtubeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opens a fixed link through ACTION_VIEW, letting the system pick the app that
				// handles it; the LinkedIn and Facebook rows work the same way.
				Uri uri = Uri.parse("https://www.youtube.com/watch?v=example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	private void instagramLogin()
	{
		instagramLoginLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// This row shows only a toast and opens nothing.
				Toast.makeText(getApplicationContext(), "Under Development.", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void linkedinLogin()
	{
		linkedinLoginLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Uri uri = Uri.parse("https://www.linkedin.com/company/example-school/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	private void fbLogin()
	{
		fbLoginLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Uri uri = Uri.parse("https://www.facebook.com/ExampleSchool");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	private void purchaseOrder()
	{
		purchaseOrderLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// the inventory url is loaded asynchronously and may not be available yet
				if (inventoryUrl == null)
				{
					return;
				}
				Uri uri = Uri.parse(inventoryUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// the server's link may lack 'http://', or no installed app may open it
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(InventoryActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private RequestQueue checkSetting()
	{
		// With contextId "12", this asks the settings endpoint for organizationId=12 and
		// moduleValue=disableInventoryModuleSetting.
		String finalURL = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableInventoryModuleSetting";
		Log.d("checkSettingApiUrl", finalURL);
		// Each call gets its own queue, declared final so the listeners below can stop it once
		// this single request has finished.
		final RequestQueue rq = Volley.newRequestQueue(InventoryActivity.this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
				(Request.Method.GET, finalURL, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// Stopping here is possible because the response has already been
							// delivered; the queue carries no other request.
							rq.stop();
							receiveSetting(response);
							// Only the exact value "1" blocks the module. A null moduleValueStr,
							// left by an empty settings object, goes on to fetch the URL, and the
							// constant-first equals keeps that null from throwing.
							if ("1".equals(moduleValueStr))
							{
								Log.d("response", String.valueOf(response));
								showAlertDialog("Seems service is deactivated, please contact to you administrator");
							}
							else
							{
								getInventoryUrl();
							}
							// The loader is dismissed right after the second request is queued, so
							// the URL fetch runs without a visible progress dialog.
							dialogsUtils2.dismissProgressDialog();

							Log.d("response", String.valueOf(response));
						}
						catch (JSONException e)
						{
							dialogsUtils2.dismissProgressDialog();
							e.printStackTrace();
							// A settings body that cannot be read is treated as not disabled, and
							// the URL is still fetched.
							getInventoryUrl();
						}
						catch (ParseException e)
						{
							dialogsUtils2.dismissProgressDialog();
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e("error", error.toString());
						dialogsUtils2.dismissProgressDialog();
						Intent i = null;
						// Both branches open the student dashboard, so the role value does not
						// change where a failed request leads.
						if (roleId.equals("1"))
						{
							i = new Intent(InventoryActivity.this, DashboardActivityStudent.class);
						}
						else
						{
							i = new Intent(InventoryActivity.this, DashboardActivityStudent.class);
						}
						rq.stop();
						startActivity(i);
					}
				}
				)
				{

					@Override
					public Map<String, String> getHeaders()
					{
						// Both requests send the same four headers: the bearer token plus the
						// context, user and role ids from stored preferences.
						Map<String, String> params = new HashMap<String, String>();
						params.put("Authorization", "Bearer " + accessToken);
						params.put("X-contextID", contextId);
						params.put("X-UserId", userIdString);
						params.put("X-RX", roleId);
						return params;

					}
				};
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
		rq.add(jsonObjectRequest);
		return rq;
	}

	private void showAlertDialog(String error)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(InventoryActivity.this);
		builder.setMessage(error)
				.setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						// The screen is finished before the dashboard starts, so pressing Back
						// from the dashboard does not come back to this alert.
						InventoryActivity.this.finish();
						Intent i = null;
						if (roleId.equals("1"))
						{
							i = new Intent(InventoryActivity.this, DashboardActivityStudent.class);
						}
						else
						{
							i = new Intent(InventoryActivity.this, DashboardActivityStudent.class);
						}
						startActivity(i);
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle("Alert");
		alert.show();
	}

	private void receiveSetting(JSONObject response) throws JSONException, ParseException
	{
		// An empty JSON object leaves moduleValueStr unchanged. A non-empty object without
		// "moduleValue" throws JSONException, which the caller handles by fetching the URL anyway.
		JSONObject moduleSetting = new JSONObject(String.valueOf(response));
		if (moduleSetting.length() != 0)
		{
			moduleValueStr = moduleSetting.getString("moduleValue");
			Log.d("moduleValueInt", moduleValueStr);
		}
	}

	private RequestQueue getInventoryUrl()
	{
		String finalURL = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=inventoryUrlSetting";
		Log.d("checkSettingApiUrl", finalURL);
		final RequestQueue rq = Volley.newRequestQueue(InventoryActivity.this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
				(Request.Method.GET, finalURL, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{

							rq.stop();
							// The success path leaves the dialog alone, because checkSetting has
							// already dismissed it.
							receiveInventoryUrl(response);
						}
						catch (JSONException e)
						{
							// After a failure here inventoryUrl stays null, so taps on the
							// purchase row keep doing nothing.
							dialogsUtils2.dismissProgressDialog();
							e.printStackTrace();
						}
						catch (ParseException e)
						{
							dialogsUtils2.dismissProgressDialog();
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e("error", error.toString());
						dialogsUtils2.dismissProgressDialog();
						Intent i = null;
						if (roleId.equals("1"))
						{
							i = new Intent(InventoryActivity.this, DashboardActivityStudent.class);
						}
						else
						{
							i = new Intent(InventoryActivity.this, DashboardActivityStudent.class);
						}
						rq.stop();
						startActivity(i);

					}
				}
				)
				{

					@Override
					public Map<String, String> getHeaders()
					{
						Map<String, String> params = new HashMap<String, String>();
						params.put("Authorization", "Bearer " + accessToken);
						params.put("X-contextID", contextId);
						params.put("X-UserId", userIdString);
						params.put("X-RX", roleId);
						return params;

					}
				};
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
		rq.add(jsonObjectRequest);
		return rq;
	}

	private void receiveInventoryUrl(JSONObject response) throws JSONException, ParseException
	{
		JSONObject moduleSetting = new JSONObject(String.valueOf(response));
		if (moduleSetting.length() != 0)
		{
			inventoryUrl = moduleSetting.getString("moduleValue");
			// An empty value or the text "null" falls back to the fixed default link, so a
			// non-empty settings object always leaves a usable inventoryUrl.
			if (inventoryUrl.equals("") || inventoryUrl.equals("null"))
			{
				inventoryUrl = "https://inventory.example/school/";
			}
			Log.d("inventoryUrl", inventoryUrl);
		}
	}

	private void initialization()
	{
		toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
		toolbar_Name.setText("Inventory");

		purchaseOrderLayout = (LinearLayout) findViewById(R.id.menu_uniform_purchase);
		fbLoginLayout = (LinearLayout) findViewById(R.id.menu_fb_login);
		linkedinLoginLayout = (LinearLayout) findViewById(R.id.menu_linkedin_login);
		instagramLoginLayout = (LinearLayout) findViewById(R.id.menu_instagram_login);
		youtubeLayout = (LinearLayout) findViewById(R.id.menu_youtube);
		dashboardListView = (ListView) findViewById(R.id.dashboard_ui);
	}

	private void getAppPreferences()
	{
		userIdString = AppPreferenceHandler.getUserId(this);
		accessToken = AppPreferenceHandler.getAccessToken(this);
		contextId = AppPreferenceHandler.getContextId(this);
		roleId = AppPreferenceHandler.getRoleId(this);
		schoolName = AppPreferenceHandler.getSchoolName(this);
		logoId = AppPreferenceHandler.getLogoId(this);
		categoryId = AppPreferenceHandler.getCategoryId(this);
	}

	private void schoolImageDownloadPicker()
	{
		String root = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();
		// For logoId 5 the file is Pictures/saved_images/schoolImage5.jpg; a null logoId gives the
		// name schoolImagenull.jpg through string concatenation.
		File myDir = new File(root + "/saved_images");
		String fname = "schoolImage" + logoId + ".jpg";
		File file = new File(myDir, fname);
		if (file.exists())
		{
			String localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/saved_images/" + fname;

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.outHeight = 50;
			o.outWidth = 50;
			// A sample size of 4 decodes every fourth pixel in each direction, so a 400x400 logo
			// becomes 100x100, a sixteenth of the memory.
			o.inSampleSize = 4;
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = null;
			try
			{
				bitmap = BitmapFactory.decodeFile(localPath, o);
				super.setSchoolLogo(bitmap);
			}
			catch (OutOfMemoryError e)
			{
				// retry with purgeable bitmap options
				try
				{
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					// The second attempt runs only after an OutOfMemoryError. It uses purgeable
					// options and the default pixel config.
					o2.inPurgeable = true;
					o2.outHeight = 50;
					o2.outWidth = 50;
					o2.inSampleSize = 4;
					bitmap = BitmapFactory.decodeFile(localPath, o2);
					super.setSchoolLogo(bitmap);
				}
				catch (Exception ex)
				{
					// If the retry also fails, only a log line is written and no logo is set.
					Log.e("error", String.valueOf(ex));
				}
			}

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The toolbar title is written again each time the screen comes back to the front.
		toolbar_Name.setText("Inventory");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem item = menu.findItem(R.id.action_change_password);
		// The leading "*" occupies index 0 and is replaced by the icon through the span over 0..1;
		// the spaces after it separate the icon from the label.
		SpannableStringBuilder builder = new SpannableStringBuilder("*     Change Password");
		builder.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		item.setTitle(builder);

		MenuItem item1 = menu.findItem(R.id.action_logout);
		SpannableStringBuilder builder1 = new SpannableStringBuilder("*     Logout");
		builder1.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		item1.setTitle(builder1);
		return true;
	}
}
