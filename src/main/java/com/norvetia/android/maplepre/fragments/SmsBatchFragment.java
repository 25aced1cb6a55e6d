/*
 * Lets the user write one text message and send it as an SMS request to batches picked from a
 * list, all over a REST API through Volley. Loading is a chain of three GETs started from
 * onCreateView. checkSettingValue reads whether SMS sending is enabled. getAllotedBatch then
 * fetches the user's allotted batch ids. getBatchDetails fetches the institution's batches and
 * keeps only the allotted ones for the list. The ids of selected batches live in BatchIdUpdated,
 * which the select-all, select-none and send handlers share. sendRequest posts the message, and on
 * success clears the inputs and lists and restarts the chain to reload. All requests go through
 * one lazily created RequestQueue and carry the bearer token and the user, role and context
 * headers read from app preferences.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.TeachersSmsActivity;
import com.norvetia.android.maplepre.adapter.SmsBatchListAdapter;
import com.norvetia.android.maplepre.dialog.EmptyBatchDialog;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsBatchFragment extends Fragment implements TeachersSmsActivity.OnBackPressedListener {

	// flag for Internet connection status
	Boolean isInternetPresent = false;

	/**
	 * Created in onCreateView and queried again on every send tap.
	 */
	InternetDetector cd;
	/**
	 * Retry settings for the two batch GETs. Volley adds timeout times multiplier after each
	 * failed attempt, so 30000 ms becomes 90000, 270000 and then 810000 ms, over up to four
	 * attempts.
	 */
	public static final int VOLLEY_TIMEOUT = 30000;
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    public static final int VOLLEY_MAX_RETRIES = 3;

	/**
	 * Called through the listener registered with the hosting activity in onCreateView. It starts
	 * the dashboard activity on top rather than popping this fragment.
	 */
	@Override
	public void doBack() {
		Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Only pDialog2 is dismissed here, and it stays null until the first send.
		if (pDialog2 != null) {
			pDialog2.dismiss();
		}
		// Stopping the queue means requests still queued are no longer dispatched. Nulling it lets
		// getRequestQueue build a fresh queue if asked again.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * Creates the queue on first use and returns that same instance afterwards, so every load and
	 * the send share it.
	 */
	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
		return requestQueue;
	}

	Button send;
	ListView listView;
	ProgressDialog pDialog, pDialog2;
	String messageContent;
	Bundle bundle;
	String roleId, accessToken, contextId, stringUserId, categoryId,partUrl,
			formattedDate;
	Url apiUrl;
	/**
	 * Holds the ids of the selected batches. Select all adds each id once, select none removes
	 * them, and send turns them into the request body. An empty list blocks sending.
	 */
	ArrayList<String> BatchIdUpdated = new ArrayList<String>();
	ArrayList<String> id;
	/**
	 * stBatch holds display names and stBatchId the matching ids at the same index. Both are
	 * filled only in receiveBatchData, and the select handlers rely on that alignment.
	 */
	ArrayList<CheckModelClass> stBatch = new ArrayList<CheckModelClass>();
	ArrayList<CheckModelClass> stBatchId = new ArrayList<CheckModelClass>();
	/**
	 * Stays false unless the setting response has a sendSms entry with a true value. Only a true
	 * value lets the batch load go ahead.
	 */
	Boolean smsSetting = false;
	EditText message_content;
	TextView sms_count;
	ArrayList<String> allotedBatchId;
	LinearLayout selectCheckBoxes;
	LinearLayout edittextlayout;
	LinearLayout blank;

	SmsBatchListAdapter listViewAdapter;
	View view;
	RequestQueue requestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((TeachersSmsActivity) getActivity()).setOnBackPressedListener(this);

		view = inflater.inflate(R.layout.sms_fragment_batch_layout, container,
				false);

		apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
		
		cd = new InternetDetector(getActivity());

		edittextlayout = (LinearLayout) view
				.findViewById(R.id.diary_content_layout);

		blank = (LinearLayout) view.findViewById(R.id.content);
		
		message_content = (EditText) view.findViewById(R.id.message_content);
		final ScrollView scrollView = (ScrollView) view
				.findViewById(R.id.scrollView);

		sms_count = (TextView) view.findViewById(R.id.word_count);

		selectCheckBoxes = (LinearLayout) view.findViewById(R.id.button_layout);
		TextView select_all = (TextView) view
				.findViewById(R.id.selectAllTextView);
		TextView select_none = (TextView) view
				.findViewById(R.id.selectNoneTextView);

		send = (Button) view.findViewById(R.id.button_send);

		// get the Access Token, Role ID and Context ID from app preferences
		roleId = AppPreferenceHandler.getRoleId(getActivity());
		accessToken = AppPreferenceHandler.getAccessToken(getActivity());
		contextId = AppPreferenceHandler.getContextId(getActivity());
		stringUserId = AppPreferenceHandler.getUserId(getActivity());
		categoryId = AppPreferenceHandler.getCategoryId(getActivity());

		// Getting current date in MM-dd-yyyy format
		Calendar ci = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd-yyyy");
		// Today's date as two-digit month, two-digit day and four-digit year, joined by hyphens.
		// It is computed once per view creation, and sendRequest uses it for both d1 and d2.
		this.formattedDate = sf.format(ci.getTime());

		// Stays up until the setting check answers. The same instance is hidden again by later
		// reloads.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading Details...");
		pDialog.show();
		pDialog.setCancelable(false);

		// Starts the load chain. Volley delivers responses later on the main thread, so the
		// adapter assigned below exists before getBatchDetails attaches it.
		checkSettingValue();

		TextWatcher mTextEditorWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Counts every character in the box, spaces included, so "Hi there" shows 8.
				sms_count.setText("Total Characters:- "
						+ String.valueOf(s.length()));
			}

			public void afterTextChanged(Editable s) {
			}
		};

		message_content.addTextChangedListener(mTextEditorWatcher);

		message_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Runnable runnable = new Runnable() {
					public void run() {
						// Scrolls the outer ScrollView to the top of the content layout. The
						// scroll is posted to run 100 ms after the tap instead of running at once.
						scrollView.smoothScrollTo(0, blank.getTop());
					}
				};

				scrollView.postDelayed(runnable, 100);

				message_content.setCursorVisible(true);
			}
		});

		select_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Marks every loaded batch as selected and records its id. The contains check
				// keeps repeated taps from adding the same id twice.
				for (int i = 0; i < stBatchId.size(); i++) {
					stBatchId.get(i).setSelected(true);

					if (!BatchIdUpdated.contains(stBatchId.get(i).getName()))
						BatchIdUpdated.add(stBatchId.get(i).getName());

				}
				

				listViewAdapter.notifyDataSetChanged();

				
			}

		});

		select_none.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				for (int i = 0; i < stBatchId.size(); i++) {
					stBatchId.get(i).setSelected(false);

					// remove drops the first matching id and does nothing when that id was not
					// selected.
					BatchIdUpdated.remove(stBatchId.get(i).getName());
				}
				

				listViewAdapter.notifyDataSetChanged();

			}

		});

		// Send button to send the message
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Check for internet connection
				isInternetPresent = cd.isConnectingToInternet();

				messageContent = message_content.getText().toString();

				// Check for Internet Connection
				if (isInternetPresent) {

					// Without a connection the user is sent to the dashboard. Next, an empty
					// selection or an empty message only shows a toast. Only when all checks pass
					// is the sending dialog shown and the POST queued.
					if (BatchIdUpdated.isEmpty()) {
						Toast.makeText(getActivity(),
								R.string.select_atleast_one_batch,
								Toast.LENGTH_SHORT).show();
					} else {
						// Text made only of spaces is not empty, so it is sent.
						if (messageContent.isEmpty())
							Toast.makeText(getActivity(),
									R.string.write_some_content,
									Toast.LENGTH_SHORT).show();

						else {
							pDialog2 = new ProgressDialog(getActivity());
							pDialog2.setMessage("Sending....");
							pDialog2.show();
							pDialog2.setCancelable(false);
							sendRequest(messageContent);
						}
					}

				} else {

					Toast.makeText(getActivity(), R.string.internet_error,
							Toast.LENGTH_SHORT).show();

					// return to Dashboard
					Intent intent = new Intent(getActivity(),
							DashboardActivityStudent.class);
					startActivity(intent);
				}

			}

		});

		// The adapter gets the names, ids and selection lists. It is attached to the ListView
		// later, in the getBatchDetails success handler.
		listViewAdapter = new SmsBatchListAdapter(getActivity(), stBatch,
				stBatchId, BatchIdUpdated);

		return view;

	}

	/**
	 * Get the details of alloted batch for the employee
	 * */

	private RequestQueue getAllotedBatch() {

		// The response is parsed by receiveAllotedBatchData as a JSON array of objects, each with
		// a batchId field.
		String allotedBatchUrl = partUrl
				+ "EmployeeBatchMapping?userId=" + stringUserId;

		RequestQueue rq = getRequestQueue();

		StringRequest request = new StringRequest(Request.Method.GET,
				allotedBatchUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {

							receiveAllotedBatchData(response);
							// This runs only if parsing succeeded. A missing batchId throws, the
							// exception is printed, and the batch list is never loaded.
							getBatchDetails(allotedBatchId);

						} catch (JSONException | ParseException e) {

							e.printStackTrace();
						}

						Log.d("response", response);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure that remains after all retries shows a toast and opens the
						// dashboard.
						Log.e("error", error.toString());

						Toast.makeText(getActivity(),
								R.string.internet_error, Toast.LENGTH_SHORT)
								.show();

						Intent intent = new Intent(getActivity(),
								DashboardActivityStudent.class);
						startActivity(intent);

					}

				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + accessToken);
				headers.put("X-UserId", stringUserId);
				headers.put("X-RX", roleId);
				headers.put("X-ContextID", contextId);
				return headers;
			}

		};

		request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
		
		rq.add(request);
		return rq;
	}

	/**
	 * Receive the alloted batch ids for the app user
	 * */

	private void receiveAllotedBatchData(String data) throws JSONException,
			ParseException {
		JSONObject jsonObj = null;

		// A new list is made on every call, so ids from an earlier load are dropped. An empty
		// array gives an empty list, and receiveBatchData then keeps no batch.
		allotedBatchId = new ArrayList<String>();

		JSONArray jArray = new JSONArray(data);

		if (jArray.length() != 0) {
			for (int i = 0; i < jArray.length(); i++) {
				jsonObj = jArray.getJSONObject(i);

				String batchId = jsonObj.getString("batchId");

				allotedBatchId.add(batchId);
			}
		}

	}

	/**
	 * Get the details of all the batches available for an institution
	 * */

	private RequestQueue getBatchDetails(final ArrayList<String> allotedBatchId) {

		String batch_details_url = partUrl
				+ "Batch/" + contextId + "?y=0";

		RequestQueue rq = getRequestQueue();

		StringRequest request = new StringRequest(Request.Method.GET,
				batch_details_url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							// Parsing happens before the list is wired up. If parsing throws, the
							// list is not attached and pDialog is not hidden by this handler.
							receiveBatchData(response, allotedBatchId);

							listView = (ListView) view
									.findViewById(R.id.list);

							// When no allotted batch matched, EmptyBatchDialog is shown with the
							// value 2, but the empty list is still attached below.
							if (stBatch.size() == 0) {
								
								EmptyBatchDialog emptyBatchDialog = new EmptyBatchDialog();
								emptyBatchDialog.showDialog(getActivity(), 2);
								
								
							}

							// Lets the ListView scroll inside the outer ScrollView. On press the
							// parent is told not to intercept touches, and on release it may
							// intercept again. The event is passed to the list itself and reported
							// as handled.
							listView.setOnTouchListener(new ListView.OnTouchListener() {
								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									int action = event.getAction();
									switch (action) {
									case MotionEvent.ACTION_DOWN:
										// Disallow ScrollView to intercept
										// touch events.
										v.getParent()
												.requestDisallowInterceptTouchEvent(
														true);
										break;

									case MotionEvent.ACTION_UP:
										// Allow ScrollView to intercept
										// touch events.
										v.getParent()
												.requestDisallowInterceptTouchEvent(
														false);
										break;
									}

									// Handle ListView touch events.
									v.onTouchEvent(event);
									return true;
								}
							});
							listView.setAdapter(listViewAdapter);

							pDialog.hide();

						} catch (JSONException | ParseException e) {

							e.printStackTrace();
						}

						Log.d("response", response);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", error.toString());

						Toast.makeText(getActivity(),
								R.string.internet_error, Toast.LENGTH_SHORT)
								.show();

						pDialog.hide();

						Intent intent = new Intent(getActivity(),
								DashboardActivityStudent.class);
						startActivity(intent);

					}

				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + accessToken);
				headers.put("X-UserId", stringUserId);
				headers.put("X-RX", roleId);
				headers.put("X-ContextID", contextId);
				return headers;
			}

		};

		request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
		
		rq.add(request);
		return rq;
	}

	/**
	 * Receive all batch details for the institution from the response,
	 * keeping only the alloted batches
	 * */

	private void receiveBatchData(String data, ArrayList<String> allotedBatchId)
			throws JSONException, ParseException {
		JSONObject jsonObj;

		JSONArray jArray = new JSONArray(data);

		if (jArray.length() != 0) {
			for (int i = 0; i < jArray.length(); i++) {
				jsonObj = jArray.getJSONObject(i);

				// The expected shape is an array of courses, each with courseName and a batchs
				// array of objects carrying id and batchName.
				String courseName = jsonObj.getString("courseName");

				JSONArray batchArray = jsonObj.getJSONArray("batchs");

				if (batchArray.length() != 0) {
					for (int j = 0; j < batchArray.length(); j++) {
						JSONObject batchObj = batchArray.getJSONObject(j);

						String batchId = batchObj.getString("id");

						// Only allotted ids are kept. For example, course "Math" with batch id "7"
						// named "A", where "7" is allotted, adds "Math(A)" to stBatch and "7" to
						// stBatchId at the same index.
						if (allotedBatchId.contains(batchId)) {
							String batchName = batchObj.getString("batchName");

							batchName = courseName + "(" + batchName + ")";

							// Entries are appended without clearing, which is why the send success
							// handler clears both lists before reloading.
							stBatch.add(new CheckModelClass(batchName));
							stBatchId.add(new CheckModelClass(batchId));
						}
					}
				}

			}
		}

	}

	/**
	 * Checking for setting key for the SMS usage from api
	 * */
	private RequestQueue checkSettingValue() {

		// RoleMapping GET Method
		String feedPath = "RoleMapping?categoryId=" + categoryId;
		String roleMappingUrl = partUrl + feedPath;

		RequestQueue rq = getRequestQueue();

		StringRequest request = new StringRequest(Request.Method.GET, roleMappingUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							receiveSettingValue(response);

							// false covers both a disabled setting and a response with no matching
							// entry, and either way the dashboard is opened. Otherwise the
							// allotted-batch GET is queued.
							if (smsSetting == false) {

								Toast.makeText(getActivity(),
										R.string.service_deactivated,
										Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(getActivity(),
										DashboardActivityStudent.class);
								startActivity(intent);
							} else {

								getAllotedBatch();
							}

							// The dialog is hidden once the setting is read, even while the queued
							// batch GETs are still pending.
							pDialog.hide();

						} catch (JSONException e) {

							e.printStackTrace();
							pDialog.hide();
						}

						Log.d("response", response);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(getActivity(), R.string.internet_error,
								Toast.LENGTH_SHORT).show();
						pDialog.hide();

					}

				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + accessToken);
				headers.put("X-UserId", stringUserId);
				headers.put("X-contextID", contextId);
				headers.put("X-RX", roleId);
				headers.put("Content-type", "application/json");
				return headers;
			}

		};

		// Uses a longer first timeout than the batch GETs. With multiplier 2 it becomes 360000 ms
		// after the first failed attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(
				120000,
				VOLLEY_MAX_RETRIES,
				VOLLEY_BACKUP_MULTI));
		rq.add(request);
		return rq;
	}

	private void receiveSettingValue(String data) throws JSONException {
		JSONObject jsonObj = null;

		JSONArray jsoArray = new JSONArray(data);

		if (jsoArray.length() != 0) {
			for (int i = 0; i < jsoArray.length(); i++) {
				jsonObj = jsoArray.getJSONObject(i);

				// Only entries with groupId 21 and settingKey sendSms count. If several match, the
				// last one read decides. A missing groupId throws, and the caller only hides the
				// dialog.
				if (jsonObj.getInt("groupId") == 21) {

					if (jsonObj.getString("settingKey").equals("sendSms")) {
						smsSetting = jsonObj.getBoolean("settingValue");
					}

				}

			}
		}

	}

	/**
	 * Send message to the selected batch
	 * */

	private RequestQueue sendRequest(String messageContent) {

		String message = messageContent;

		String message_url = partUrl + "SMSRequest";

		RequestQueue rq = getRequestQueue();

		// Building the request body

		JSONObject msgObj = new JSONObject();

		try {
			msgObj.put("d1", formattedDate);
			msgObj.put("d2", formattedDate);

			// Fixed values sent as strings: request type 2, SMS language id 2, and template id
			// 9999 further down.
			msgObj.put("requestType", "2");

			JSONArray batchArr = new JSONArray();
			JSONObject batchObj;

			// recipientList and rec get identical arrays, one object per selected id. For example,
			// ids "7" and "9" give [{"batchId":"7"},{"batchId":"9"}].
			for (int i = 0; i < BatchIdUpdated.size(); i++) {
				batchObj = new JSONObject();

				batchObj.put("batchId", BatchIdUpdated.get(i));
				batchArr.put(batchObj);
			}

			JSONArray userArr = new JSONArray();
			JSONObject userObj;

			for (int i = 0; i < BatchIdUpdated.size(); i++) {
				userObj = new JSONObject();
				userObj.put("batchId", BatchIdUpdated.get(i));
				userArr.put(userObj);
			}

			msgObj.put("recipientList", batchArr);
			msgObj.put("rec", userArr);
			msgObj.put("smsLanguageId", "2");
			// The same text is sent both as the message and as the message template.
			msgObj.put("message", message);
			msgObj.put("messageTemplate", message);

			msgObj.put("templateId", "9999");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				message_url, msgObj, new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// On success the text and selection are reset. Both lists are cleared so
						// the reload does not duplicate entries, the list is refreshed empty, and
						// the full load chain reruns from the setting check.
						pDialog2.dismiss();
						
						Toast.makeText(getActivity(),
								R.string.sms_send_successful,
								Toast.LENGTH_SHORT).show();
						message_content.setText("");
						BatchIdUpdated.clear();
						stBatch.clear();
						stBatchId.clear();
						listViewAdapter.notifyDataSetChanged();
						checkSettingValue();
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", error.toString());
						pDialog2.dismiss();
						Toast.makeText(getActivity(), R.string.internet_error,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getActivity(),
								DashboardActivityStudent.class);
						startActivity(intent);

					}
				}) {

			// Prints the HTTP status, then defers to the default JSON parsing. A body that is not
			// a JSON object reaches the error listener instead of the success handler.
			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				int mStatusCode = response.statusCode;
				System.out.println("1212 : " + mStatusCode);
				return super.parseNetworkResponse(response);
			}

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() {
				// Same headers as the batch GETs. The setting check differs only in the spelling
				// of the context header and its added Content-type.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + accessToken);
				headers.put("X-UserId", stringUserId);
				headers.put("X-RX", roleId);
				headers.put("X-ContextID", contextId);
				return headers;
			}

		};
		
		

		// This uses the same 120000 ms timeout as the setting check, with no retries, so a POST
		// that timed out is not sent again.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000,
                0, VOLLEY_BACKUP_MULTI));
		
		rq.add(jsonObjReq);
		return rq;

	}

}
