/*
 * Lets a student apply for leave. It loads stored credentials, then runs a chain of Volley GET
 * requests, each started from the previous one's success callback. The chain checks whether the
 * leave module is enabled, learns the institute type and, for a college, loads the batch and its
 * subjects into a spinner. Start and end dates come from Caldroid dialogs whose listeners write
 * each chosen date into shared fields, both as display text and as a yyyy-MM-dd string for the
 * API. Submit validates the form against the instituteType set by that chain and posts through
 * sendLeaveRequest. Most failures send the user back to DashboardActivityStudent.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.LeaveSubjectSpinnerAdapter;
import com.norvetia.android.maplepre.fragments.CaldroidSampleCustomFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentLeaveActivity extends BaseClassActivity {
	TextView toolbarName;
	ImageView startDateImage,
			endDateImage;
		/**
		 * startDateLayout and endDateLayout are the tap targets that open the date pickers;
		 * subjectNameLayout is made visible only when the institute type is "College".
		 */
		LinearLayout startDateLayout,
			endDateLayout,
			subjectNameLayout;
		/**
		 * These show the chosen dates as dd-MM-yyyy, and submit reads this text back to check that
		 * both dates were picked.
		 */
		TextView
			startDate,
			endDate;
		EditText
			reasonText;
		Button submit;
		/**
		 * Created in onCreate before checkSetting runs, because the checkSetting callbacks use it
		 * to dismiss the loading dialog it shows.
		 */
		DialogsUtils dialogsUtils;
		/**
		 * Holds the Sundays to shade and disable in the pickers. The list is shared by both
		 * pickers and their month listeners, every pass appends to it, and it is never cleared, so
		 * dates added earlier stay marked.
		 */
		ArrayList<Date> dateList = new ArrayList<>();
		/**
		 * Set once in onCreate and then moved by set calls in the click handlers and month
		 * listeners, so later reads of its month and year see wherever the last loop left it.
		 */
		Calendar c;
		/**
		 * Replaced by a new picker on every tap of a date row; the listeners dismiss whichever
		 * instance this field holds at that moment.
		 */
		private CaldroidFragment dialogCaldroidFragment;
	
		// Volley settings
		public static final int VOLLEY_TIMEOUT = 30000; // 30Seconds
		/**
		 * Backoff multiplier for every retry policy here: DefaultRetryPolicy adds the current
		 * timeout times this value on each retry, so a 30000 ms start grows to 90000, 270000 and
		 * 810000 ms.
		 */
		public static final float VOLLEY_BACKUP_MULTI = 2;
		/**
		 * Retries after the first attempt, so a request may be sent up to four times before its
		 * error listener runs.
		 */
		public static final int VOLLEY_MAX_RETRIES = 3;

		// User Details
		String userIdString,
			accessToken,
			contextId,
			roleId,
			schoolName,
			instituteType,
			batchId;
			
		// hold subject Id 
		String subjectIdIndex = "";
		// Subject name as Array list and ArrayList of subject Id
		ArrayList<String>
			subName,
			subjectIdArray;
		// Subject spinner
		Spinner subject;
			
		// For reason
		String reason;

		// Get Date Variable
		String
			startDateString,
			endDateString;
		
		// Format Date
		String
			newFormatedStartDate,
			newFormattedEndDate;
		
		// Selected dates
		Date
				start,
				end,
				minDate;
			
		// Network Detector
		InternetDetector cd;
			
		/**
		 * Filled from InternetDetector in onCreate and refreshed on each submit tap, so
		 * connectivity is judged only at those two moments.
		 */
		Boolean isInternetPresent = false;
		
		// application url
		Url apiUrl;
		/**
		 * partUrl is the base from Url.volleyApi that every request URL is appended to;
		 * moduleValueStudentLeave holds the moduleValue from the settings reply, and "1" makes
		 * checkSetting show the deactivated alert.
		 */
		String partUrl,
			moduleValueStudentLeave;

		/**
		 * Built once in selectSubject over subName and subjectIdArray, two lists that must stay
		 * parallel index by index.
		 */
		LeaveSubjectSpinnerAdapter leaveSubjectSpinnerAdapter;
		
		// For logo
		Integer logoId;

		// Shared by every request of this activity and stopped in onDestroy
		private RequestQueue volleyQueue;
		
		/**
		 * Preferences are read and views bound first, because the contextId check, the request
		 * URLs and every listener below depend on them.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.student_leave_activity);
			getAppPregerences();
			initializationUi();
			
			// Checking Service Active or not
			cd = new InternetDetector(getApplicationContext());
			isInternetPresent = cd.isConnectingToInternet();
			// A contextId of "31" shows the deactivated toast, opens the student dashboard and
			// finishes this activity, so the setup below does not run.
			if(contextId.equals("31")){
				Toast.makeText(this, R.string.service_deactivated, Toast.LENGTH_LONG).show();
				Intent dashboardStudent = new Intent(StudentLeaveActivity.this, DashboardActivityStudent.class);
				startActivity(dashboardStudent);
				finish();
				return;
				}
				dialogsUtils = new DialogsUtils();
				// Url Loader
				apiUrl = new Url();
				// Base URL for every request; it must be set before checkSetting builds its URL.
				partUrl = apiUrl.volleyApi();
				// The loading dialog stays up until a checkSetting callback dismisses it.
				dialogsUtils.progressDialog(StudentLeaveActivity.this,"Loading....");
				dialogsUtils.showDialog();
				// Checking Internet
				if (isInternetPresent) {
					checkSetting();
				} else{
					Toast.makeText(StudentLeaveActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
					Intent dashboardStudent = new Intent(StudentLeaveActivity.this, DashboardActivityStudent.class);
					startActivity(dashboardStudent);
				}
				// Seeds the spinner with only the "Subject" placeholder; real subjects replace it
				// once getSubjectDetails answers.
				selectSubject();
				minDate = new Date();
				c = Calendar.getInstance();
					 // Start date listener: stores the Date in start for the order check on
					 // submit, plus the two formatted strings for display and for the request
					 // body.
					 final CaldroidListener listener = new CaldroidListener() {
						
						@Override
						public void onSelectDate(Date date, View view) {
							start = date;
							// The dd-MM-yyyy form goes into the TextView, while the yyyy-MM-dd
							// copy in newFormatedStartDate is what sendLeaveRequest posts.
							SimpleDateFormat simpleDate =  new SimpleDateFormat("dd-MM-yyyy");
							startDateString = simpleDate.format(date);
						    startDate.setText(startDateString);	
						    SimpleDateFormat formatStart =  new SimpleDateFormat("yyyy-MM-dd");
						    newFormatedStartDate = formatStart.format(date);
							// Dismisses the picker created by the latest tap, since the field is
							// replaced on each tap.
							dialogCaldroidFragment.dismiss();
						}

						@Override
						public void onChangeMonth(int month, int year) {
							// mark and disable the Sundays of the shown month
							int dataDateMonth = month - 1;
							// Caldroid passes a 1-based month, so month 3 gives dataDateMonth 2,
							// the 0-based index of that month.
							Calendar cal = new GregorianCalendar(year, dataDateMonth, 1);
					        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
							// Walks every day of that month through the shared c. Each Sunday
							// found is appended to dateList, every date in the list is repainted
							// with the holiday colour, and the whole list is passed to
							// setDisableDates again.
							for (int i = 1; i <= daysInMonth; i++) {
					             c.set(year,dataDateMonth,i);
					             int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
					             if(dayOfWeek ==  Calendar.SUNDAY){
					            	 c.set(year,dataDateMonth,dayOfWeek);
						             Date date = new GregorianCalendar(year, dataDateMonth,i).getTime();
						             dateList.add(date);
						             for(int m = 0;m<dateList.size();m++) {
						            	 ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
						    	          dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(m));
						             } 
						             dialogCaldroidFragment.setDisableDates(dateList);
					             }
							}
						}
						
						@Override
						public void onLongClickDate(Date date, View view) {
						
						}

						@Override
						public void onCaldroidViewCreated() {
					
						}
					};	
					
					
					
					 // Mirrors the start listener for the end date: it writes end, endDateString
					 // and newFormattedEndDate, and endDate's text.
					 final CaldroidListener listenerEndDate = new CaldroidListener() {
							
							@Override
							public void onSelectDate(Date date, View view) {
								end = date;
								SimpleDateFormat simpleDate =  new SimpleDateFormat("dd-MM-yyyy");
								endDateString = simpleDate.format(date);
							    endDate.setText(endDateString);	
							    SimpleDateFormat formatEnd =  new SimpleDateFormat("yyyy-MM-dd");
							    newFormattedEndDate = formatEnd.format(date);
								dialogCaldroidFragment.dismiss();
							}

							@Override
							public void onChangeMonth(int month, int year) {
								// mark and disable the Sundays of the shown month
								int dataDateMonth = month - 1;
								// Uses the same arithmetic as the start listener: the shown month
								// minus 1, taken as a 0-based month.
								Calendar cal = new GregorianCalendar(year, dataDateMonth, 1);
						        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
								for (int i = 1; i <= daysInMonth; i++) {
						             c.set(year,dataDateMonth,i);
						             int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
						             if(dayOfWeek ==  Calendar.SUNDAY){
						            	 c.set(year,dataDateMonth,dayOfWeek);
							             Date date = new GregorianCalendar(year, dataDateMonth,i).getTime();
							             dateList.add(date);
							             for(int m = 0;m<dateList.size();m++) {
							            	 ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
							    	          dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(m));
							             } 
							             dialogCaldroidFragment.setDisableDates(dateList);
						             }
								}
							}
							
							@Override
							public void onLongClickDate(Date date, View view) {
							
							}

							@Override
							public void onCaldroidViewCreated() {
						
							}
						};	

					
				// Each tap builds a new picker, marks the Sundays of the month c holds and of the
				// month before it, disables the whole shared list and shows the dialog wired to
				// the start listener.
				startDateLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogCaldroidFragment = new CaldroidSampleCustomFragment();
						// Month and year come from c, which earlier taps and month listeners may
						// have moved, so the marked month follows wherever c was last set.
						int dataDateMonth = c.get(Calendar.MONTH);
				        int year = c.get(Calendar.YEAR);
				        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				        for (int i = 1; i <= daysInMonth; i++) {
				             c.set(year,dataDateMonth,i);
				             int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				             if(dayOfWeek ==  Calendar.SUNDAY){
				            	 c.set(year,dataDateMonth,dayOfWeek);
					             Date date = new GregorianCalendar(year, dataDateMonth,i).getTime();
					             dateList.add(date);
					             for(int m = 0;m<dateList.size();m++) {
					            	 ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
					    	          dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(m));
					             } 
				             }
				        }
					    // The first loop keeps c inside the same month, so backMonth equals
					    // dataDateMonth and nextMonth is the month before it. A backMonth of 0
					    // gives -1, which Calendar rolls into the previous year.
					    final int backMonth = c.get(Calendar.MONTH);
					    int nextYearBack = c.get(Calendar.YEAR);
					    int daysInNextMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
					    final int nextMonth = backMonth - 1;
					        for (int m = 1; m<= daysInNextMonth; m++) {
					        	  c.set(nextYearBack,nextMonth,m);
					        	  int dayOfNextWeek = c.get(Calendar.DAY_OF_WEEK);
					             if(dayOfNextWeek ==  Calendar.SUNDAY){
					            	 c.set(nextYearBack,nextMonth,dayOfNextWeek);
					            	 Date date1 = new GregorianCalendar(nextYearBack, nextMonth,m).getTime();
						             dateList.add(date1);
						             for(int n = 0;n<dateList.size();n++) {
						            	 ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
						    	          dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(n));
						             } 
						           }
					        }
					        // The full shared list, including Sundays added by earlier taps and
					        // month changes, is disabled and coloured in this new picker.
					        dialogCaldroidFragment.setDisableDates(dateList);
					         for(int k = 0;k<dateList.size();k++) {
				            	 ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
				                dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(k));
				            }

					        // Attaching the start listener makes a tap on a day fill the start
					        // fields.
					        dialogCaldroidFragment.setCaldroidListener(listener);
					        // savedInstanceState is the Bundle onCreate received, captured by this
					        // listener. When present, the dialog state is restored from it and no
					        // theme is set; otherwise the dark Caldroid theme is passed as an
					        // argument.
					        if (savedInstanceState != null) {
					            dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(),savedInstanceState, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
					            if (dialogCaldroidFragment.getArguments() == null) {
					                Bundle bundle = new Bundle();
					                dialogCaldroidFragment.setArguments(bundle);
					            }

					        } else {
					            Bundle bundle = new Bundle();
					            bundle.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
					            dialogCaldroidFragment.setArguments(bundle);
					        }
					        // The tag matches the key used for restoring above, so a restored
					        // dialog and a new one are found under the same name.
					        dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
						
					}
				});
				// Same steps as the start date tap, except that listenerEndDate is attached, so
				// the chosen day fills the end fields.
				endDateLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogCaldroidFragment = new CaldroidSampleCustomFragment();
						int dataDateMonth = c.get(Calendar.MONTH);
				        int year = c.get(Calendar.YEAR);
				        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				        for (int i = 1; i <= daysInMonth; i++) {
				             c.set(year,dataDateMonth,i);
				             int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				             if(dayOfWeek ==  Calendar.SUNDAY){
				            	 c.set(year,dataDateMonth,dayOfWeek);
					             Date date = new GregorianCalendar(year, dataDateMonth,i).getTime();
					             dateList.add(date);
					             for(int m = 0;m<dateList.size();m++) {
					            	 ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
					    	          dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(m));
					             } 
				             }
				        }
					    final int backMonth = c.get(Calendar.MONTH);
					    int nextYearBack = c.get(Calendar.YEAR);
					    int daysInNextMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
					    final int nextMonth = backMonth - 1;
					        for (int m = 1; m<= daysInNextMonth; m++) {
					        	  c.set(nextYearBack,nextMonth,m);
					        	  int dayOfNextWeek = c.get(Calendar.DAY_OF_WEEK);
					             if(dayOfNextWeek ==  Calendar.SUNDAY){
					            	 c.set(nextYearBack,nextMonth,dayOfNextWeek);
					            	 Date date1 = new GregorianCalendar(nextYearBack, nextMonth,m).getTime();
						             dateList.add(date1);
						             for(int n = 0;n<dateList.size();n++) {
						            	 ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
						    	          dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(n));
						             } 
						           }
					        }
					        dialogCaldroidFragment.setDisableDates(dateList);
					         for(int k = 0;k<dateList.size();k++) {
				            	 ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
				                dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(k));
				            }

					        dialogCaldroidFragment.setCaldroidListener(listenerEndDate);
					        if (savedInstanceState != null) {
					            dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(),savedInstanceState, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
					            if (dialogCaldroidFragment.getArguments() == null) {
					                Bundle bundle = new Bundle();
					                dialogCaldroidFragment.setArguments(bundle);
					            }

					        } else {
					            Bundle bundle = new Bundle();
					            bundle.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
					            dialogCaldroidFragment.setArguments(bundle);
					        }
					        dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
						
					}
				});
				// Posts only when connectivity is present and the form is complete; otherwise it
				// shows a toast or returns to the dashboard.
				submit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String studentStartDate = startDate.getText().toString();
						String studentEndDate = endDate.getText().toString();
						reason = reasonText.getText().toString();
						// Connectivity is checked again here, since it may have changed since
						// onCreate.
						isInternetPresent = cd.isConnectingToInternet();
						// Checking Internet
						if (isInternetPresent) {
							// instituteType is set only by receiveInstituteType, so this branch
							// needs the organization request to have answered; a college must also
							// have a subject chosen.
							if(instituteType == null){
								Toast.makeText(StudentLeaveActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
							}else if(instituteType.equals("College")){
								// checking all field
								if (subjectIdIndex.equals("") || reason.isEmpty() || studentStartDate.equals("null") || studentEndDate.equals("null") || studentStartDate.isEmpty() || studentEndDate.isEmpty()) {
									Toast.makeText(StudentLeaveActivity.this, R.string.all_fields_mandatory, Toast.LENGTH_SHORT).show();
								}// Calling method for send post Request
								else {
									if(start.after(end)){
										Toast.makeText(StudentLeaveActivity.this, "Start date cannot be after end date", Toast.LENGTH_SHORT).show();
									}else{
										sendLeaveRequest(reason);
									}
								}
							}else{
								// checking all field
								if (reason.isEmpty() || studentStartDate.equals("null") || studentEndDate.equals("null") || studentStartDate.isEmpty() || studentEndDate.isEmpty()) {
									Toast.makeText(StudentLeaveActivity.this, R.string.all_fields_mandatory, Toast.LENGTH_SHORT).show();
								}// Calling method for send post Request
								else {
									// Here the Date objects from the pickers are compared: a start
									// after the end shows a toast and nothing is sent.
									if(start.after(end)){
										Toast.makeText(StudentLeaveActivity.this, "Test", Toast.LENGTH_SHORT).show();
									}else{
										sendLeaveRequest(reason);
									}
								}
							}
						} else {
							Toast.makeText(StudentLeaveActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
							Intent Dashboard = new Intent(StudentLeaveActivity.this, DashboardActivityStudent.class);
							startActivity(Dashboard);
						}
						
					}
				});
		}
	

	// Check setting
	private RequestQueue checkSetting(){
		// First step of the chain: reads this organization's disableStudentLeaveModuleSetting, and
		// the reply decides whether the rest of the chain runs.
		String url = partUrl+"OrganizationModuleSetting?organizationId="+contextId+"&moduleValue=disableStudentLeaveModuleSetting";
		Log.d("checkSettingApiUrl", url);
		// Each request in this activity goes through the shared queue from getVolleyQueue and
		// returns it, but the callers here ignore the returned queue.
		RequestQueue requestQueue = getVolleyQueue();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(!response.equals("null")){
						// Parsing Json
						try {
							// receiveSetting fills moduleValueStudentLeave. A value of "1" shows a
							// blocking alert whose Close button leads to the dashboard; any other
							// value continues with getOrganizationData.
							receiveSetting(response);
							if("1".equals(moduleValueStudentLeave)){
								Log.d("response", String.valueOf(response));
								 showAlertDialog("Seems service is deactivated","Alert");
								Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
								dialogsUtils.dismissProgressDialog();
							}else{
								// calling another method to get org data
								getOrganizationData();
								dialogsUtils.dismissProgressDialog();
							}
							dialogsUtils.dismissProgressDialog();
							Log.d("response", String.valueOf(response));
						} catch (JSONException | ParseException e) {
							// A parse failure only hides the loading dialog and prints the trace;
							// the chain stops here.
							dialogsUtils.dismissProgressDialog();
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("error",error.toString());
					dialogsUtils.dismissProgressDialog();
					// A failed settings request returns the user to the dashboard.
					Intent dashboardStudent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
					startActivity(dashboardStudent);
					}
				}
		){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer "+ accessToken);
				headers.put("X-contextID", contextId);
				headers.put("X-UserId", userIdString);
				headers.put("X-RX", roleId);
				return headers;
			}
		};
		// Starts at 120 s; with multiplier 2 and 3 retries the timeouts grow to 360 s, 1080 s and
		// 3240 s before the error listener runs.
		int socketTimeout = 120000; // 120 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
		req.setRetryPolicy(policy);
		requestQueue.add(req);
		return requestQueue;
		}

	/**
	 * Re-parses the reply through its string form and reads moduleValue. An empty object leaves
	 * moduleValueStudentLeave as it was, and a missing key throws to the caller's catch.
	 */
	private void receiveSetting(JSONObject response) throws JSONException, ParseException {
		JSONObject serviceSetting = new JSONObject(String.valueOf(response));
		if (serviceSetting.length() != 0) {
			moduleValueStudentLeave = serviceSetting.getString("moduleValue");
			Log.d("moduleValueStudentLeave",moduleValueStudentLeave);
			}
	}
	
  	/**
  	 * Shows a non-cancelable alert, so back and outside taps do nothing; its only button, Close,
  	 * dismisses it and opens the student dashboard.
  	 */
  	private void showAlertDialog(String message,String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StudentLeaveActivity.this);
        alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("Close",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
    				Intent dashboardStudent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
    				startActivity(dashboardStudent);
                }
            });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.show();
    }

	/** Select Subject from spinner */

	private void selectSubject() {
		// Index 0 is a placeholder pairing "Subject" with id "0"; both lists must stay the same
		// length so a spinner position maps to its id.
		subName.add("Subject");
		subjectIdArray.add("0");
		leaveSubjectSpinnerAdapter = new LeaveSubjectSpinnerAdapter(getApplicationContext(), subName, subjectIdArray);
		subject.setAdapter(leaveSubjectSpinnerAdapter);
		subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Picking the placeholder resets subjectIdIndex to "", which the college check on
				// submit treats as no subject chosen; any other position stores that subject's id.
				if (!subjectIdArray.get(position).equals("0")) {
							subjectIdIndex = subjectIdArray.get(position);
					} else {
							subjectIdIndex = "";
								}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

		// initialization of varibles
		private void initializationUi(){
			
			// Binds every view the handlers use and creates the subject lists. It must run before
			// selectSubject and the click listeners in onCreate, which use these fields.
			toolbarName = (TextView) findViewById(R.id.toolbar_name);
			toolbarName.setText("Apply Leave");
			
			startDateImage = (ImageView) findViewById(R.id.start_date_cal);
			endDateImage = (ImageView) findViewById(R.id.end_date_cal);
			
			
			startDate = (TextView) findViewById(R.id.startDateTextView);
			endDate = (TextView) findViewById(R.id.endDateTextView);
			
			reasonText = (EditText) findViewById(R.id.leave_reason);
			
			submit = (Button) findViewById(R.id.submit_leave);
			
			subject = (Spinner) findViewById(R.id.subject_leave_spinner);
			
			subjectNameLayout = (LinearLayout) findViewById(R.id.subject_name_layout);
			startDateLayout = (LinearLayout) findViewById(R.id.start_date_layout);
			endDateLayout = (LinearLayout) findViewById(R.id.end_date_layout);
			subName = new ArrayList<String>();
			subjectIdArray = new ArrayList<String>();
		}

		
		// Get app perferences
		 private void getAppPregerences(){
			// Loads the stored credentials used in every request header; instituteType and batchId
			// are not stored and only arrive through the request chain.
			userIdString = AppPreferenceHandler.getUserId(StudentLeaveActivity.this);
			accessToken = AppPreferenceHandler.getAccessToken(StudentLeaveActivity.this);
			contextId = AppPreferenceHandler.getContextId(StudentLeaveActivity.this);
			roleId = AppPreferenceHandler.getRoleId(StudentLeaveActivity.this);
			schoolName = AppPreferenceHandler.getSchoolName(StudentLeaveActivity.this);
			logoId = AppPreferenceHandler.getLogoId(StudentLeaveActivity.this);
		 }
		 @Override 
			public void onResume() { 
				 // Sets the toolbar title again each time the activity returns to the foreground.
				 super.onResume();
				toolbarName.setText("Apply Leave");
			 }

		 private RequestQueue getVolleyQueue(){
			if (volleyQueue == null) {
				volleyQueue = Volley.newRequestQueue(getApplicationContext());
			}
			return volleyQueue;
		 }

		 @Override
		 public void onDestroy() {
			if (volleyQueue != null) {
				volleyQueue.stop();
			}
			super.onDestroy();
		 }
		 
		 
		 
		 	// Get Organization Data
			private RequestQueue getOrganizationData(){
				// Second step: fetches the organization and reads instituteType. "College" shows
				// the subject row and starts the batch lookup; any other type hides the row and
				// the chain ends.
				String url = partUrl+"Organization/GetByOrganizationId/"+contextId;
				RequestQueue requestQueue = getVolleyQueue();
				StringRequest req = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Parsing Json
							try {
								receiveInstituteType(response);
								if(instituteType.equals("College")){
									subjectNameLayout.setVisibility(View.VISIBLE);
									getBatchIdData();
									}else{
									subjectNameLayout.setVisibility(View.GONE);	
									}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(StudentLeaveActivity.this, "Unable to load details. Please try again later", Toast.LENGTH_SHORT).show();
								Intent backToDash = new Intent(StudentLeaveActivity.this, DashboardActivityStudent.class);
								startActivity(backToDash);
							}
							Log.d("response", response);
						}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Errors here are only logged: no message is shown and the chain
								// stops.
								Log.e("error",error.toString());
							}
						}
				){
					@Override
					public Map<String, String> getHeaders() {
						Map<String, String> headers = new HashMap<>();
						headers.put("Authorization", "Bearer "+accessToken);
						headers.put("X-RX", roleId);
						headers.put("X-UserId", userIdString);
						headers.put("X-ContextId", contextId);
						return headers;
					}
				};
				int socketTimeout = 120000; // 120 seconds
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
				req.setRetryPolicy(policy);
				// Adding the requests to the loader
				requestQueue.add(req);
				return requestQueue;
				}

			/**
			 * getString throws when the key is absent, which the caller catches, leaving
			 * instituteType unset.
			 */
			private void receiveInstituteType(String response)
					throws JSONException {
				JSONObject organizationObject = new JSONObject(response);
				instituteType = organizationObject.getString("instituteType");
			}
				 
				 
				 // Get Batch Id 
					
					private RequestQueue getBatchIdData(){
						// Third step, reached only for a college: fetches the user to learn
						// batchId, then asks for the subjects of that batch.
						String url = partUrl+"User/GetByUserId/" + userIdString + "?y=0";
						RequestQueue requestQueue = getVolleyQueue();
						StringRequest req = new StringRequest(Request.Method.GET, url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// Parsing Json
									try {
										receiveBatchId(response);
										getSubjectDetails();
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(StudentLeaveActivity.this, "Unable to load subjects. Please try again later", Toast.LENGTH_SHORT).show();
										Intent backToDash = new Intent(StudentLeaveActivity.this, DashboardActivityStudent.class);
										startActivity(backToDash);
									}
									Log.d("response", response);
								}
								}, new Response.ErrorListener() {
									@Override
										public void onErrorResponse(VolleyError error) {
										Log.e("error",error.toString());

									}
								}
						){
							@Override
							public Map<String, String> getHeaders() {
								Map<String, String> headers = new HashMap<>();
								headers.put("Authorization", "Bearer "+accessToken);
								headers.put("X-RX", roleId);
								headers.put("X-UserId", userIdString);
								headers.put("X-ContextId", contextId);
								return headers;
							}
						};
						int socketTimeout = 120000; // 120 seconds
						RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
						req.setRetryPolicy(policy);					
						// Adding the requests to the loader
						requestQueue.add(req);
						return requestQueue;
						}

					/**
					 * batchId must be set before getSubjectDetails builds its URL, which is why
					 * the success callback makes these two calls in this order.
					 */
					private void receiveBatchId(String response) throws JSONException{
					JSONObject jsonObject = new JSONObject(response);
				batchId = jsonObject.getString("batchId");
				}

					// Send Leave Request
					private RequestQueue sendLeaveRequest(final String leaveReason){
						// Posts the leave. The body holds the reason and the yyyy-MM-dd start and
						// end strings, plus subjectId for a college.
						String url = partUrl+"StudentLeave";
						RequestQueue requestQueue = getVolleyQueue();
						// Post params to be sent to the server
						JSONObject params = new JSONObject();
						try {
							if(instituteType.equals("College")){
								// subjectIdIndex is never "" here, because submit rejects the
								// college form without a subject.
								params.put("subjectId", subjectIdIndex);
								params.put("reason", leaveReason);
								params.put("startDate", newFormatedStartDate);
								params.put("endDate", newFormattedEndDate);
							}else{
								params.put("reason", leaveReason);
								params.put("startDate", newFormatedStartDate);
								params.put("endDate", newFormattedEndDate);	
							}
						} catch (JSONException e) {
							// A JSONException while building params is only printed, and the
							// request goes out with whatever was already put.
							e.printStackTrace();
						}
						JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,params,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// Any successful JSON reply counts as applied: a toast, then
									// the dashboard.
									Toast.makeText(StudentLeaveActivity.this, R.string.leave_applied_successfully, Toast.LENGTH_SHORT).show();
									Intent backToDashboard = new Intent(StudentLeaveActivity.this,DashboardActivityStudent.class);
									startActivity(backToDashboard);	
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.e("error",error.toString());
									// With no networkResponse, as on a timeout, only the log line
									// is written and the user stays on the form.
									if(error.networkResponse != null){
									 // 406 and 403 each show an alert whose Close button goes to
									 // the dashboard, and 406 also shows a toast first. Any other
									 // status shows the internet error toast and goes straight to
									 // the dashboard.
									 if(error.networkResponse.statusCode == 406){
										 Toast.makeText(StudentLeaveActivity.this, R.string.can_not_apply_leave, Toast.LENGTH_LONG).show();
										 showAlertDialog("Student already applied leave, so we can't apply leave.","Alert");
									 }else if(error.networkResponse.statusCode == 403){
										 showAlertDialog("Student is already absent. so we can't apply leave.", "Alert");
									 } else{
										Toast.makeText(StudentLeaveActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
										Intent dashboardStudent = new Intent(StudentLeaveActivity.this,DashboardActivityStudent.class);
										startActivity(dashboardStudent);
									 }
									}
								}
							}
						){
							@Override
							public Map<String, String> getHeaders() {
								Map<String, String> headers = new HashMap<>();
								headers.put("Authorization", "Bearer "+ accessToken);
								headers.put("X-UserId", userIdString);
								// The role header here is the fixed value "1", not the stored
								// roleId the other requests send.
								headers.put("X-RX", "1");
								headers.put("X-ContextId", contextId);
								return headers;
							}
						};
						int socketTimeout = 120000; // 120 seconds
						RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
						req.setRetryPolicy(policy);					
						// Adding the requests to the loader
						requestQueue.add(req);
						return requestQueue;
						}


					// Get Subject
					private RequestQueue getSubjectDetails() {
						// Last step of the chain: lists the subjects for batchId and rebuilds the
						// spinner lists from the reply.
						String url = partUrl+"Subject?batchId=" + batchId;
						RequestQueue requestQueue = getVolleyQueue();
						StringRequest postRequest = new StringRequest(Request.Method.GET, url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										receiveSubjectData(response);
										// A size of 1 means receiveSubjectData found no subjects
										// and only the placeholder is left, so the spinner is
										// disabled.
										if(subName.size() == 1){
											subject.setEnabled(false);
											Toast.makeText(StudentLeaveActivity.this, "Sorry no student is alloted to you. Please select different batch", Toast.LENGTH_LONG).show();
										}else {
											subject.setEnabled(true);
										}
									} catch (JSONException | ParseException e) {
										e.printStackTrace();
											}
										Log.d("response", String.valueOf(response));
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.e("error",error.toString());
									// Unlike the organization and batch lookups, a failure here
									// returns the user to the dashboard.
									Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
									Intent backToDash = new Intent(getApplicationContext(), DashboardActivityStudent.class);
									startActivity(backToDash);
								}
							}
						) {
							@Override
							public Map<String, String> getHeaders() {
								Map<String, String> headers = new HashMap<>();
								headers.put("Authorization", "Bearer " + accessToken);
								headers.put("X-contextID", contextId);
								headers.put("X-UserId", userIdString);
								headers.put("X-RX", roleId);
								headers.put("Content-type", "application/json");
								return headers;
							}
						};
						// A shorter 30 s start than the other requests; with multiplier 2 and 3
						// retries the timeouts run 30, 90, 270 and 810 s.
						int socketTimeout = VOLLEY_TIMEOUT; // 30 seconds
						RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
						postRequest.setRetryPolicy(policy);
						// Adding the requests to the loader
						requestQueue.add(postRequest);
						return requestQueue;
						}

					private void receiveSubjectData(String response) throws JSONException, ParseException {
						// Clears both lists and re-adds the placeholder, so repeated replies never
						// stack entries and position 0 stays "Subject" with id "0".
						subName.clear();
						subjectIdArray.clear();
						subName.add("Subject");
						subjectIdArray.add("0");
						JSONArray jsonarray = new JSONArray(response);
						if(jsonarray.length() != 0){
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject object = jsonarray.getJSONObject(i);

								String subjectName = object.getString("name");

								// An empty name or the text "null" is shown as "-" so no spinner
								// row is blank; the id is still added at the same index.
								if (subjectName.equals("") || subjectName.equals("null")) {
									subjectName = "-";
								}
								String subjectIdString = object.getString("id");
								subjectIdArray.add(subjectIdString);
								subName.add(subjectName);
							}
						}
					}
					
					/**
					 * Inflates the main menu and gives two of its items titles that begin with an
					 * icon.
					 */
					@Override
					  public boolean onCreateOptionsMenu(Menu menu) {
					    // Inflate the menu; this adds items to the action bar if it is present.
					    getMenuInflater().inflate(R.menu.menu_main, menu);
					    
					    MenuItem changePasswordItem = menu.findItem(R.id.action_change_password);
					    // The leading "*" is a character that the ImageSpan over index 0 to 1
					    // draws as the icon, and the spaces leave a gap before the text.
					    SpannableStringBuilder changePassword = new SpannableStringBuilder("*     Change Password");

					    // replace "*" by a drawable
					    changePassword.setSpan(new ImageSpan(StudentLeaveActivity.this,R.drawable.change_password),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					    changePasswordItem.setTitle(changePassword);
					    
					    MenuItem logoutItem = menu.findItem(R.id.action_logout);
					    SpannableStringBuilder logoutText = new SpannableStringBuilder("*     Logout");

					    // replace "*" by a drawable
					    logoutText.setSpan(new ImageSpan(StudentLeaveActivity.this,R.drawable.logout_icon),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					    logoutItem.setTitle(logoutText);
					    return true;
					  }

	}
