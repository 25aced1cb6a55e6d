/*
 * Fetches a categorized list of users from the server, shows them under three tabs, and hands the
 * selected users to ComposeMesssageActivity. onCreate binds the views, reads the stored
 * credentials, builds the tabs, and then, if a connection exists, shows a progress dialog and
 * sends a GET request whose headers carry those credentials. The response is parsed into admin,
 * management and principal lists; the adapter receives the admin list and public getters return
 * all three. The done button gathers every entry whose isSelected is true into parallel name and
 * id lists and passes them on as intent extras.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.AddUserTabBarAdapter;
import com.norvetia.android.maplepre.model.ManagerModelList;
import com.norvetia.android.maplepre.model.ModelList;
import com.norvetia.android.maplepre.model.PrincipalModelList;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUserTabBarActivity extends AppCompatActivity {

    InternetDetector cd;
    /**
     * Set once in onCreate from InternetDetector; it decides whether the user list is requested at
     * all.
     */
    Boolean isInternetPresent = false;
    AddUserTabBarAdapter addUserTabBarAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;
    TextView toolbar_Name;
    Url apiUrl;
    String partUrl;
    DialogsUtils dialogsUtils;
    DialogsUtils dialogsUtils2;
    Integer logoId;
    /**
     * Filled by getAppPreferences; accessToken, userIdString, contextId and roleId become the
     * request headers in getUserList.
     */
    String accessToken,userIdString,contextId,roleId,schoolName,categoryId;
    Button doneBtn;
    private RequestQueue requestQueue;
    /**
     * These three lists start empty and are replaced, not cleared, by receiveUserList. A reference
     * taken before a response arrives keeps pointing at the old empty list.
     */
    private ArrayList<ModelList> mModelList = new ArrayList<>();
    private ArrayList<PrincipalModelList> principalModelLists = new ArrayList<>();
    private ArrayList<ManagerModelList> managerModelLists = new ArrayList<>();

    /**
     * Rebuilt on every done click, and kept index-aligned: position i of the name list belongs to
     * position i of the id list.
     */
    private ArrayList<String> updatedList, updatedIdList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_tab_bar);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();

        // initialization must run before addTabLayout, which uses tabLayout and viewPager.
        // getAppPreferences must run before getUserList so the header fields are set when the
        // request is sent.
        initialization();
        getAppPreferences();

        // Tabs are added before the request, so tabLayout.getTabCount() in the response handler
        // sees 3.
        addTabLayout();
        // Without a connection no request or dialog is made and no adapter is set. A done click
        // then sends two empty lists.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            dialogsUtils.progressDialog(AddUserTabBarActivity.this, "Loading Details....");
            dialogsUtils.showDialog();
            getUserList();

        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists are gathered in a fixed order: admin, then principal, then manager. For
                // example, a selected admin A and a selected principal B give names [A, B] and ids
                // [idA, idB].
                updatedList = new ArrayList<>();
                updatedIdList = new ArrayList<>();

                for (int i = 0; i < mModelList.size(); i++) {
                    if (mModelList.get(i).isSelected()) {
                        String firstName = mModelList.get(i).getFirstName();
                        updatedList.add(mModelList.get(i).getFirstName());
                        updatedIdList.add(mModelList.get(i).getUserId());
                        Log.d("str", firstName);
                    }
                }

                for (int i = 0; i < principalModelLists.size(); i++) {
                    if (principalModelLists.get(i).isSelected()) {
                        String firstName = principalModelLists.get(i).getFirstName();
                        updatedList.add(principalModelLists.get(i).getFirstName());
                        updatedIdList.add(principalModelLists.get(i).getUserId());
                        Log.d("str", firstName);
                    }
                }

                for (int i = 0; i < managerModelLists.size(); i++) {
                    if (managerModelLists.get(i).isSelected()) {
                        String firstName = managerModelLists.get(i).getFirstName();
                        updatedList.add(managerModelLists.get(i).getFirstName());
                        updatedIdList.add(managerModelLists.get(i).getUserId());
                        Log.d("str", firstName);
                    }
                }

                Intent mMessageIntent = new Intent(getApplicationContext(), ComposeMesssageActivity.class);
                mMessageIntent.putStringArrayListExtra("updatedList", updatedList);
                mMessageIntent.putStringArrayListExtra("updatedIdList", updatedIdList);
                startActivity(mMessageIntent);
                // Closing this screen means back navigation from the compose screen does not
                // return here.
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // requestQueue is null if no request was ever made, for example when there was no
        // connection at startup.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * A new queue is created on each call. The returned queue is ignored by onCreate, which relies
     * on the field instead.
     */
    private RequestQueue getUserList() {
        final String url = partUrl+"EmployeeCategory";
        requestQueue = Volley.newRequestQueue(this);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body or an empty JSON array shows a prompt instead of building the
                // adapter. The pager stays without an adapter.
                if (response.equals("[]") || response.equals("")) {
                    Toast.makeText(AddUserTabBarActivity.this, "Start Conversation", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Parsing must come first. receiveUserList replaces mModelList, and the
                        // adapter must be given the new list, not the old one.
                        receiveUserList(response);
                        addUserTabBarAdapter = new AddUserTabBarAdapter(getApplicationContext(), getSupportFragmentManager(), tabLayout.getTabCount(), mModelList);
                        viewPager.setAdapter(addUserTabBarAdapter);
                        Log.d("response", response);
                        dialogsUtils.dismissProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialogsUtils.dismissProgressDialog();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        dialogsUtils.dismissProgressDialog();
                    }
                }

                // Reached after every successful response, including the empty case, where this is
                // the only dismissal of the dialog.
                Log.d("response", response);
                dialogsUtils.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, including timeouts and HTTP error statuses, is reported to
                // the user as an internet error.
                Log.e("error", error.toString());
                Toast.makeText(AddUserTabBarActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };
        // Volley's DefaultRetryPolicy allows 3 retries after the first try. Each retry adds the
        // current timeout times 2.0, so the four attempts wait 120 s, 360 s, 1080 s and 3240 s.
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                2.0f);

        request.setRetryPolicy(policy);
        requestQueue.add(request);
        return requestQueue;
    }

    /**
     * All three lists are replaced first, so a repeated response never duplicates entries. If a
     * getJSONArray call throws, all three lists are left empty.
     */
    private void receiveUserList(String response) throws JSONException, ParseException {
        mModelList = new ArrayList<>();
        principalModelLists = new ArrayList<>();
        managerModelLists = new ArrayList<>();
        JSONObject mainJsonObject = new JSONObject(response);
        JSONArray adminArray = mainJsonObject.getJSONArray("adminList");
        JSONArray managerArray = mainJsonObject.getJSONArray("managementList");
        JSONArray principalArray = mainJsonObject.getJSONArray("principalList");

        // An empty array only skips creating the mapper; the loop would add nothing anyway.
        if (adminArray.length() != 0) {

            ObjectMapper mapper = new ObjectMapper();

            // Fields in the JSON that the model class lacks are ignored instead of failing the
            // whole element.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (int i = 0; i < adminArray.length(); i++) {
                // The try sits inside the loop, so an element that fails to map is skipped and the
                // remaining elements are still added. getString returns the element's JSON text
                // for the mapper.
                try {
                    ModelList modelList = mapper.readValue(adminArray.getString(i), ModelList.class);
                    mModelList.add(modelList);
                    Log.d("mModelList", String.valueOf(mModelList));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The managementList array fills managerModelLists, which the done button reads last.
        if (managerArray.length() != 0) {

            ObjectMapper mapper = new ObjectMapper();

            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (int i = 0; i < managerArray.length(); i++) {
                try {
                    ManagerModelList modelList = mapper.readValue(managerArray.getString(i), ManagerModelList.class);
                    managerModelLists.add(modelList);
                    Log.d("mModelList", String.valueOf(managerModelLists));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (principalArray.length() != 0) {

            ObjectMapper mapper = new ObjectMapper();

            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (int i = 0; i < principalArray.length(); i++) {
                try {
                    PrincipalModelList modelList = mapper.readValue(principalArray.getString(i), PrincipalModelList.class);
                    principalModelLists.add(modelList);
                    Log.d("mModelList", String.valueOf(principalModelLists));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The two listeners keep the pager and the tabs in step in both directions. The first listener
     * follows swipes and the second follows taps.
     */
    private void addTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("Admin"));
        tabLayout.addTab(tabLayout.newTab().setText("Teacher"));
        tabLayout.addTab(tabLayout.newTab().setText("Student"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Swiping the pager moves the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the page with the same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initialization() {
        // Must run before addTabLayout and before the done button listener is set, since both
        // dereference these views.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        doneBtn = (Button) findViewById(R.id.done_btn);
    }

    private void getAppPreferences() {
        // Values come from stored preferences. A null here is sent as-is in the corresponding
        // header.
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }

    /**
     * Returns the live field, so callers see whatever receiveUserList last assigned, or the
     * initial empty list before any response.
     */
    public ArrayList<ModelList> getmModelList() {
        return mModelList;
    }

    public ArrayList<PrincipalModelList> getPrincipalModelList() {
        return principalModelLists;
    }

    public ArrayList<ManagerModelList> getManagerModelList() {
        return managerModelLists;
    }


}
