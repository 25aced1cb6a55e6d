/*
 * Shows per-subject present and absent counts for the stored admission number, for one batch and
 * one date. On creation it reads the stored credentials and checks connectivity, then requests the
 * batch list. When that list arrives, the first batch is selected, its attendance for today is
 * requested and the spinner is filled. Later picks from the spinner or the calendar dialog request
 * attendance again, using the shared fields selectedBatchId and newFormatedDate. Each response is
 * parsed into parallel lists that feed an adapter. A cached school logo is also decoded for the
 * base activity's toolbar.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.CollegeAttendanceBatchSpinnerListAdapter;
import com.norvetia.android.maplepre.adapter.CollegeAttendanceListAdapter;
import com.norvetia.android.maplepre.fragments.CaldroidSampleCustomFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceCollegeActivity extends BaseActivity{

	TextView toolbarName;
	TextView collegeAttendanceTv;
	LinearLayout calendarLayout;
	Spinner batchSpinner;
	ListView listView;


	CollegeAttendanceBatchSpinnerListAdapter spinnerViewAdapter;
	CollegeAttendanceListAdapter collegeAttendanceListAdapter;

	InternetDetector cd;
	DialogsUtils dialogsUtils;
	Url apiUrl;

	String partUrl;
	String accessToken;
	String userIdString;
	String roleId;
	String contextId;
	/**
	 * Starts empty, so a date picked before the batch list arrives sends an empty batchId.
	 */
	String selectedBatchId="";
	/**
	 * Display form of the chosen date, pattern dd-MMM-yyyy; newFormatedDate holds the same day as
	 * yyyy-MM-dd and is the value sent as absentDate.
	 */
	String formattedDate;
	String newFormatedDate;
	String schoolName;


	/**
	 * allBatchId and allBatch are parallel: index i of one matches index i of the other, and a
	 * spinner position indexes allBatchId directly.
	 */
	ArrayList<String> allBatchId = new ArrayList<String>();
	ArrayList<String> allBatch = new ArrayList<String>();
	/**
	 * Parallel per-subject lists: row i of the attendance list is built from subjectName,
	 * presentCount and absentCount at index i.
	 */
	ArrayList<String> subjectName = new ArrayList<String>();
	ArrayList<String> absentCount = new ArrayList<String>();
	ArrayList<String> presentCount = new ArrayList<String>();
	Boolean isInternetPresent = false;

	Integer logoId;
	
	private CaldroidFragment caldroidFragment;

	private RequestQueue attendanceQueue;

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_college_activity);

		// Both date fields start at today, so the first attendance request asks for the current
		// day.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		formattedDate = sdf.format(cal.getTime());
		cal.getTime();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		newFormatedDate=  sdf1.format(cal.getTime());		

		// The preferences must be loaded before any request, because the request headers and the
		// URL read these fields.
		getAppPregerences();
		initializationUi();
		dialogsUtils = new DialogsUtils();
		apiUrl = new Url();
		partUrl = apiUrl.volleyApi();
		cd = new InternetDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// When offline, no request is made and the dashboard is started, but this activity is not
		// finished.
		if (isInternetPresent) 
		{
			// The progress dialog opened here is closed by receiveBatch when there are no batches,
			// by either error listener, or after an attendance response is parsed.
			dialogsUtils.showProgressDialogs(AttendanceCollegeActivity.this,"Loading Attendance....");
			dialogsUtils.showDialog();
			getBatch();

		}else
		{
			Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(AttendanceCollegeActivity.this,DashboardActivityStudent.class));
		}

		super.setSchoolName(schoolName);
		String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

		File f = new File(filepath+"/saved_images");
		// The file name comes from the stored logo id: for example, logo id 7 gives
		// schoolImage7.jpg under Pictures/saved_images.
		String logoFileName="schoolImage"+logoId+".jpg";
		File file = new File(f,logoFileName);
		if (file.exists()) 
		{
			logoFileName ="schoolImage"+logoId+".jpg";
			String path=Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/saved_images/"+logoFileName;

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// outHeight and outWidth are outputs of decoding, so only inSampleSize shrinks the
			// image: with a value of 4, a 400x400 file decodes to 100x100, which is one sixteenth
			// of the pixels.
			bmOptions.outHeight = 50;
			bmOptions.outWidth = 50;
			bmOptions.inSampleSize = 4;
			bmOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
			try
			{
				// decodeFile returns null when the file cannot be decoded, and that null is passed
				// on to setSchoolLogo.
				Bitmap	bitmap = BitmapFactory.decodeFile(path, bmOptions);
				System.out.println("0000 : "+bitmap);
				super.setSchoolLogo(bitmap);
			}catch (OutOfMemoryError e) 
			{
				try
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.outHeight = 50;
					options.outWidth = 50;
					options.inSampleSize = 4;

					Bitmap bitmap = BitmapFactory.decodeFile(path, options);
					super.setSchoolLogo(bitmap);
				}

				catch (Exception d)
				{
					Log.e("error", d.toString());
				}
			} 

		}
		// A date pick updates both date fields and the visible label, closes the dialog, shows
		// progress and refetches attendance for the current batch.
		final CaldroidListener listener = new CaldroidListener() 
		{
			@Override
			public void onSelectDate(Date date, View view) 
			{
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				formattedDate = sdf.format(date);
				collegeAttendanceTv.setText(sdf.format(date));
				caldroidFragment.dismiss();
				newFormatedDate="";
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				newFormatedDate=  sdf1.format(date);
				dialogsUtils.showProgressDialogs(AttendanceCollegeActivity.this,"Loading Attendance....");
				dialogsUtils.showDialog();
				getAttendance(selectedBatchId,newFormatedDate);

			}

			@Override
			public void onChangeMonth(int month, int year) 
			{

			}

			@Override
			public void onLongClickDate(Date date, View view) 
			{

			}

			@Override
			public void onCaldroidViewCreated() 
			{

			}
		};

		calendarLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{


				// A new dialog fragment is built on each click. The savedInstanceState captured
				// from onCreate restores the dialog's state only when the activity was recreated;
				// otherwise the fragment gets empty arguments.
				caldroidFragment = new CaldroidSampleCustomFragment();
				// Setup listener
				caldroidFragment.setCaldroidListener(listener);
				if (savedInstanceState != null) 
				{
					caldroidFragment.restoreDialogStatesFromKey(
							getSupportFragmentManager(), savedInstanceState,
							"DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
					Bundle args = caldroidFragment.getArguments();
					if (args == null) {
						args = new Bundle();
						caldroidFragment.setArguments(args);
					}
				}else 
				{

					Bundle args = new Bundle();
					caldroidFragment.setArguments(args);
				}

				caldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");


			}
		});




		batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// Setting the adapter in receiveBatch normally fires this listener for position 0,
				// so the first batch can be requested again. Requests from this path do not open
				// the progress dialog.
				selectedBatchId = allBatchId.get(position);
				getAttendance(selectedBatchId,newFormatedDate);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	//getBatch from server
	public RequestQueue getBatch() 
	{
		// A new RequestQueue is created on every call, and it is returned to the caller.
		String url = partUrl+"SubjectAttendance";
		RequestQueue rq = Volley.newRequestQueue(this);

		StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					receiveBatch(response);
				} catch (JSONException e) {
					e.printStackTrace();
					dialogsUtils.dismissProgressDialog();
				}

				Log.d("response", response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("error", error.toString());
				dialogsUtils.dismissProgressDialog();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("Authorization", "Bearer "+accessToken);

				params.put("X-RX",roleId);
				params.put("X-UserId",userIdString);
				params.put("X-ContextId",contextId);
				return params;
			}

		};
		// The timeout is 120000 ms with up to 3 retries and a backoff multiplier of 2. Each retry
		// adds the timeout times 2, so the timeouts run 120 s, then 360 s, then 1080 s.
		sr.setRetryPolicy(new DefaultRetryPolicy(120000,
				3, 2));

		rq.add(sr);
		return rq;

	}
	private void receiveBatch(String response) throws JSONException
	{
		// The lists are replaced rather than cleared, so an adapter built earlier keeps its old
		// list references.
		allBatch = new ArrayList<String>();
		allBatchId = new ArrayList<String>();

		JSONArray jsonarrayid = new JSONArray(response);
		if (jsonarrayid.length() != 0) 
		{
			for (int i = 0; i < jsonarrayid.length(); i++)
			{
				JSONObject jsonobject = jsonarrayid.getJSONObject(i);

				// getString throws JSONException when a key is missing, which stops the parse
				// partway through with the lists partly filled.
				allBatch.add(jsonobject.getString("batchName"));
				allBatchId.add(jsonobject.getString("batchId"));

			}
			if(allBatchId.size()!=0)
			{
				// The first batch becomes the default, and its attendance is requested before the
				// spinner adapter is set.
				selectedBatchId = allBatchId.get(0);
				getAttendance(selectedBatchId,newFormatedDate);

			}else 
			{
				dialogsUtils.dismissProgressDialog();

			}


			// The spinner adapter is given both lists so that its positions line up with
			// allBatchId.
			spinnerViewAdapter = new CollegeAttendanceBatchSpinnerListAdapter (AttendanceCollegeActivity.this,allBatch,allBatchId);
			batchSpinner.setAdapter(spinnerViewAdapter);	

		} else 
		{
			Toast.makeText(AttendanceCollegeActivity.this, "No batch present", Toast.LENGTH_LONG).show();
			dialogsUtils.dismissProgressDialog();

		}

	}

	//get attendance from server

	private RequestQueue getAttendance(String bathcId,String newFormatedDate_) 
	{
		// For example, batchId 12 and a date in yyyy-MM-dd form give
		// AttendanceApp?batchId=12&admissionNumber=<stored number>&absentDate=<date>. The trailing
		// underscore on the parameter keeps it separate from the field of the same name.
		String url = partUrl+"AttendanceApp?"+"batchId="+bathcId+"&"+"admissionNumber="+AppPreferenceHandler.getAdmissionNumber(this)+"&"
				+"absentDate="+newFormatedDate_;
		if (attendanceQueue == null) {
			attendanceQueue = Volley.newRequestQueue(this);
		}
		RequestQueue rq = attendanceQueue;

		StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() 
		{

			@Override
			public void onResponse(String response) 
			{

				try 
				{
					receiveAttendance(response);
					// This runs after parsing, so the dialog closes both when rows were found and
					// when the array was empty.
					dialogsUtils.dismissProgressDialog();
				} catch (JSONException e) 
				{
					e.printStackTrace();
					dialogsUtils.dismissProgressDialog();
				}

				Log.d("response", response);
			}
		}, new Response.ErrorListener() 
		{

			@Override
			public void onErrorResponse(VolleyError error) 
			{
				Log.e("error", error.toString());
				dialogsUtils.dismissProgressDialog();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() 
			{
				Map<String, String> params = new HashMap<String, String>();

				params.put("Authorization", "Bearer "+accessToken);

				params.put("X-RX",roleId);
				params.put("X-UserId",userIdString);
				params.put("X-ContextId",contextId);
				return params;
			}

		};
		sr.setRetryPolicy(new DefaultRetryPolicy(120000,
				3, 2));

		rq.add(sr);
		return rq;

	}

	private void receiveAttendance(String response) throws JSONException
	{
		// Fresh lists are built on each response, so rows from an earlier date or batch never mix
		// with the new ones.
		subjectName = new ArrayList<String>();
		presentCount= new ArrayList<String>();
		absentCount= new ArrayList<String>();

		JSONArray jsonarrayid = new JSONArray(response);
		if (jsonarrayid.length() != 0) 
		{
			for (int i = 0; i < jsonarrayid.length(); i++)
			{
				JSONObject jsonobject = jsonarrayid.getJSONObject(i);

				subjectName.add(jsonobject.getString("subjectName"));
				presentCount.add(jsonobject.getString("presentCount"));
				absentCount.add(jsonobject.getString("absentCount"));

			}

			// The list is shown only when the array has rows. An empty array hides it and shows a
			// toast instead, so stale rows are never left visible.
			listView.setVisibility(View.VISIBLE);
			collegeAttendanceListAdapter = new CollegeAttendanceListAdapter(AttendanceCollegeActivity.this, subjectName,presentCount,absentCount);
			listView.setAdapter(collegeAttendanceListAdapter);


		} else 
		{

			Toast.makeText(AttendanceCollegeActivity.this, "Sorry no attendance data present, Please select different date", Toast.LENGTH_SHORT).show();
			listView.setVisibility(View.INVISIBLE);				
		}

	}

	private void getAppPregerences()
	{
		userIdString= AppPreferenceHandler.getUserId(this);
		accessToken = AppPreferenceHandler.getAccessToken(this);
		contextId = AppPreferenceHandler.getContextId(this);
		roleId = AppPreferenceHandler.getRoleId(this);
		schoolName= AppPreferenceHandler.getSchoolName(this);
		logoId= AppPreferenceHandler.getLogoId(this);


	}
	private void initializationUi()
	{
		toolbarName = (TextView)findViewById(R.id.toolbar_name);
		toolbarName.setText("Attendance");

		batchSpinner = (Spinner)findViewById(R.id.attendance_batchList_name_spinner);

		calendarLayout = (LinearLayout)findViewById(R.id.college_attendance_calendar_layout);
		collegeAttendanceTv=(TextView) findViewById(R.id.college_attendance_tv);

		listView = (ListView)findViewById(R.id.college_attendance_listview);
		// The list stays hidden until the first attendance response that contains rows.
		listView.setVisibility(View.INVISIBLE);

	}




	@Override
	protected void onResume() {
		super.onResume();
		// The toolbar title is set again on every resume, as well as in initializationUi.
		toolbarName.setText("Attendance");

	}

	@Override
	protected void onPause() {
		super.onPause();


	}

	@Override
	protected void onDestroy() {
		if (attendanceQueue != null) {
			attendanceQueue.stop();
			attendanceQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);


		MenuItem menuItem = menu.findItem(R.id.action_change_password);



		// The leading asterisk is the placeholder that the ImageSpan replaces with an icon over
		// characters 0 to 1; the spaces separate the icon from the label.
		SpannableStringBuilder buf=new SpannableStringBuilder("*     Change Password");
		buf.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		menuItem.setTitle(buf);


		MenuItem menuItem1 = menu.findItem(R.id.action_logout);

		buf=new SpannableStringBuilder("*     Logout");
		buf.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		menuItem1.setTitle(buf);


		return true;
	}
}
