/*
 * Shows two rows of six social media cards, one row for the school and one marked for the head
 * office, and opens each card's link in whatever app handles it. onCreate reads the session values
 * from AppPreferenceHandler and finds the views. If a connection is found, checkSetting asks the
 * server whether the feature is turned off and hides the cards if it is. Each card click calls
 * getSocialMediaUrl with its own setting key and a built-in fallback link. Both requests send the
 * same four headers, share the dialogsUtils2 loading dialog, and send the user to
 * DashboardActivityStudent when the network call fails.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaActivity extends BaseClassActivity {
    InternetDetector cd;
    /**
     * Checked only once, in onCreate; card clicks later send their requests without checking the
     * connection again.
     */
    Boolean isInternetPresent = false;
    String accessToken, contextId, roleId, userIdString,categoryId,schoolName;
    Integer logoId;
    TextView toolbar_Name;
    LinearLayout facebookGridView, instagramGridView, youtubeGridView, twitterGridView, linkedinGridView, googlePlusGridView;
    Toolbar toolbar;
    Url apiUrl;
    /**
     * dialogsUtils2 holds the loading dialog that onCreate shows and both request handlers
     * dismiss.
     */
    DialogsUtils dialogsUtils, dialogsUtils2;
    LinearLayout parentLayout;
    String fbUrl, instagramUrl, youtubeUrl, twitterUrl, linkedinUrl, googleplusUrl;
    String partUrl;
    /**
     * moduleValueStr stays null until a non-empty settings response arrives. urlStr is cleared at
     * the start of every link response, so one click's link never leaks into the next.
     */
    String moduleValueStr, urlStr = "";

    /**
     * The head-office row mirrors the school row; each of its cards asks the server for a key
     * ending in "HoUrlSetting" instead of "UrlSetting".
     */
    LinearLayout facebookGridViewHo, instagramGridViewHo, youtubeGridViewHo, twitterGridViewHo, linkedinGridViewHo, googlePlusGridViewHo;
    String fbUrlHo, instagramUrlHo, youtubeUrlHo, twitterUrlHo, linkedinUrlHo, googleplusUrlHo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media);
        apiUrl = new Url();
        // Every request URL in this class is built by appending a path and query to this base.
        partUrl = apiUrl.volleyApi();
        // The views must be found before the listeners are attached, and the preferences must be
        // loaded before checkSetting builds its URL and headers from contextId, accessToken,
        // userIdString and roleId.
        initialization();
        getAppPreferences();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        // The cards are shown straight away, then hidden again by the checkSetting response if the
        // server reports the feature as turned off.
        if (isInternetPresent) {
            dialogsUtils2.progressDialog(SocialMediaActivity.this, "Loading....");
            dialogsUtils2.showDialog();
            checkSetting();
            parentLayout.setVisibility(View.VISIBLE);

        } else {
            // Offline, parentLayout keeps the GONE state set in initialization, and the blocking
            // alert's Close button leads to the dashboard.
            dialogsUtils2.dismissProgressDialog();
            Toast.makeText(SocialMediaActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            showAlertDialog("Please make sure internet connection is available");
        }


        // Listeners are attached whether or not there is a connection, so every click still goes
        // through getSocialMediaUrl and its error handling.
        fbLogin();
        instagramLogin();
        youtube();
        twitterLogin();
        linkedinLogin();
        gPlusLogin();
        fbLoginHo();
        instagramLoginHo();
        youtubeHo();
        twitterLoginHo();
        linkedinLoginHo();
        gPlusLoginHo();
    }

    /**
     * Each of the twelve listener methods works the same way: a click sends a fresh request for
     * one setting key and falls back to the hard-coded link if the server has no value for it.
     */
    private void gPlusLogin() {
        googlePlusGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("gPlusUrlSetting","https://plus.google.com/");
            }
        });
    }

    private void linkedinLogin() {
        linkedinGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("linedinUrlSetting","https://www.linkedin.com/company/example-school");
            }
        });
    }

    private void twitterLogin() {
        twitterGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("twitterUrlSetting","https://twitter.com/");
            }
        });
    }

    private void youtube() {
        youtubeGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("youtubeUrlSetting","https://www.youtube.com/watch?v=XXXXXXXXXXX&feature=youtu.be");
            }
        });
    }

    private void instagramLogin() {
        instagramGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("instagramUrlSetting","https://www.instagram.com/");
            }
        });
    }

    private void fbLogin() {
        facebookGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("facebookUrlSetting","https://www.facebook.com/ExampleSchools");

            }
        });
    }

    //head office social media link
    private void gPlusLoginHo() {
        googlePlusGridViewHo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("gPlusHoUrlSetting","https://plus.google.com/");
            }
        });
    }

    private void linkedinLoginHo() {
        linkedinGridViewHo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("linedinHoUrlSetting","https://www.linkedin.com/company/example-school");
            }
        });
    }

    private void twitterLoginHo() {
        twitterGridViewHo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("twitterHoUrlSetting","https://twitter.com/");
            }
        });
    }

    private void youtubeHo() {
        youtubeGridViewHo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("youtubeHoUrlSetting","https://www.youtube.com/watch?v=XXXXXXXXXXX&feature=youtu.be");
            }
        });
    }

    private void instagramLoginHo() {
        instagramGridViewHo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("instagramHoUrlSetting","https://www.instagram.com/");
            }
        });
    }

    private void fbLoginHo() {
        facebookGridViewHo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSocialMediaUrl("facebookHoUrlSetting","https://www.facebook.com/ExampleSchools");

            }
        });
    }

    /**
     * Sends a GET for the "disableSocialMediaSetting" module value of this organization and
     * returns the queue it was added to.
     */
    private RequestQueue checkSetting() {
        String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableSocialMediaSetting";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        // This is the JsObject Request
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            receiveSetting(response);
                            // With a response of {"moduleValue":"1"}, moduleValueStr becomes "1",
                            // so the alert is shown and the cards are hidden. With {},
                            // receiveSetting leaves moduleValueStr null, so the cards stay
                            // visible.
                            if ("1".equals(moduleValueStr)) {
                                Log.d("response", String.valueOf(response));

                                // A screen the user has left has no window for the alert.
                                if (!isFinishing()) {
                                    showAlertDialog("Seems service is deactivated, please contact to you administrator");
                                }

                                parentLayout.setVisibility(View.GONE);
                            } else {
                                parentLayout.setVisibility(View.VISIBLE);
                            }

                            dialogsUtils2.dismissProgressDialog();
                            Log.d("response", String.valueOf(response));
                        } catch (JSONException | ParseException e) {
                            // A missing "moduleValue" key ends up here: the spinner is closed, and
                            // the cards keep the visibility set in onCreate.
                            dialogsUtils2.dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.

                Log.e("error", error.toString());
                dialogsUtils2.dismissProgressDialog();
                // On a network or server error the dashboard is opened without finishing this
                // activity, so this screen stays on the back stack under it.
                Intent intent;
                if (roleId.equals("1")) {
                    intent = new Intent(SocialMediaActivity.this, DashboardActivityStudent.class);

                } else {
                    intent = new Intent(SocialMediaActivity.this, DashboardActivityStudent.class);

                }

                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                return (params);
            }
        };
        // Starts with a 120 s timeout and allows 3 retries. The timeout grows by twice its current
        // value each time (120 s, then 360 s, then 1080 s), so a dead link can block for a long
        // time before the error listener runs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120 * 1000,
                3,
                2.0f));
        requestQueue.add(jsonObjReq);
        return (requestQueue);
    }

    /**
     * The dialog cannot be cancelled, so Close is the only way out of it. Close finishes this
     * screen and opens the dashboard.
     */
    private void showAlertDialog(String cancelMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(cancelMessage).setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                            finish();
                            Intent intent;
                            if (roleId.equals("1")) {
                                intent = new Intent(SocialMediaActivity.this, DashboardActivityStudent.class);

                            } else {
                                intent = new Intent(SocialMediaActivity.this, DashboardActivityStudent.class);

                            }

                            startActivity(intent);

                    }
                });

        AlertDialog alertdialog = alertDialogBuilder.create();
        alertdialog.setTitle("Alert");
        alertdialog.show();
    }

    /**
     * The response is copied through its string form. An empty object leaves moduleValueStr
     * unchanged, and a non-empty object without "moduleValue" throws a JSONException that the
     * caller catches.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(String.valueOf(response));

        if (jsonObject.length() != 0) {
            moduleValueStr = jsonObject.getString("moduleValue");
            Log.d("moduleValueInt", moduleValueStr);
        }
    }

    //get the social media url
    private RequestQueue getSocialMediaUrl(String moduleValue, final String defaultUrl) {
        String socialMediaApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue="+moduleValue;
        Log.d("checkSettingApiUrl", socialMediaApiUrl);
        // This is the JsObject Request
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, socialMediaApiUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            receiveSocialMediaUrl(response);
                            //if url not null
                            if (!urlStr.equals("") && !urlStr.equals("null")) {
                                Uri uri = Uri.parse(urlStr); // a link without 'http://', or one no app opens, ends in the catch below
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                //if url=null
                            } else {
                                Uri uri = Uri.parse(defaultUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                            // No loading dialog is shown for a card click, so this dismiss only
                            // matters if the dialog from onCreate is still open.
                            dialogsUtils2.dismissProgressDialog();
                            Log.d("response", String.valueOf(response));
                        } catch (JSONException | ParseException e) {
                            dialogsUtils2.dismissProgressDialog();
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SocialMediaActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.

                Log.e("error", error.toString());
                dialogsUtils2.dismissProgressDialog();
                Intent intent;
                if (roleId.equals("1")) {
                    intent = new Intent(SocialMediaActivity.this, DashboardActivityStudent.class);

                } else {
                    intent = new Intent(SocialMediaActivity.this, DashboardActivityStudent.class);

                }

                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                return (params);
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120 * 1000,
                3,
                2.0f));
        requestQueue.add(jsonObjReq);
        return (requestQueue);
    }


    /**
     * urlStr is reset first, so an empty response falls through to the default link instead of
     * reusing the last one.
     */
    private void receiveSocialMediaUrl(JSONObject response) throws JSONException, ParseException {
        urlStr = "";
        JSONObject jsonObject = new JSONObject(String.valueOf(response));

        if (jsonObject.length() != 0) {
            urlStr = jsonObject.getString("moduleValue");
            Log.d("fbUrl", urlStr);
        }
    }

    /**
     * Looks up the toolbar title, the container and all twelve cards. The container starts hidden
     * so nothing can be tapped before the connection check in onCreate.
     */
    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Social Media");
        parentLayout = (LinearLayout) findViewById(R.id.ss_parent_layout);
        parentLayout.setVisibility(View.GONE);

        facebookGridView = (LinearLayout) findViewById(R.id.ss_fb_card_view);
        instagramGridView = (LinearLayout) findViewById(R.id.ss_insta_card_view);
        youtubeGridView = (LinearLayout) findViewById(R.id.ss_youtube_card_view);
        twitterGridView = (LinearLayout) findViewById(R.id.ss_twitter_card_view);
        linkedinGridView = (LinearLayout) findViewById(R.id.ss_Linkedin_card_view);
        googlePlusGridView = (LinearLayout) findViewById(R.id.ss_gplus_card_view);

        facebookGridViewHo = (LinearLayout) findViewById(R.id.ss_fb_card_view_ho);
        instagramGridViewHo = (LinearLayout) findViewById(R.id.ss_insta_card_view_ho);
        youtubeGridViewHo = (LinearLayout) findViewById(R.id.ss_youtube_card_view_ho);
        twitterGridViewHo = (LinearLayout) findViewById(R.id.ss_twitter_card_view_ho);
        linkedinGridViewHo = (LinearLayout) findViewById(R.id.ss_Linkedin_card_view_ho);
        googlePlusGridViewHo = (LinearLayout) findViewById(R.id.ss_gplus_card_view_ho);
    }

    /**
     * Loads the values used in the request URLs and headers. schoolName, logoId and categoryId are
     * stored here but are not read anywhere else in this class.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName=AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title again each time the screen comes back to the front.
        toolbar_Name.setText("Social Media");
    }
}
