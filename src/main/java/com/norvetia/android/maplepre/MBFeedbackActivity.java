/*
 * Runs a paged parent survey: eleven fixed statements are shown two per page, with the last one
 * alone on a sixth page, then a comment box appears and the answers are posted as JSON. onCreate
 * builds the views, reads the stored credentials, fills the question list and shows the first
 * page. It then asks the server whether this user already has feedback on record and, if so, sends
 * them back to the dashboard through a blocking dialog. The Next button checks the visible radio
 * groups and appends the checked labels to AnswerList, so that list stays in question order. The
 * submit button later reads AnswerList by fixed index. Both network calls send the same four
 * headers built from the stored preferences.
 */
package com.norvetia.android.maplepre;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.activities.BaseClassActivity;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MBFeedbackActivity extends BaseClassActivity{
    EditText comment;
    InternetDetector cd;
    DialogsUtils dialogsUtils,dialogsUtils2;
    Url apiUrl;
    /**
     * partUrl is the base API address, set in initialization. feedbackId and messageStr stay null
     * until receiveStatusOfFeedback reads a non-empty status response.
     */
    String partUrl,accessToken,roleId,contextId,schoolName,userIdString,feedbackId,messageStr,categoryId;
    Integer logoId;
    TextView toolbar_Name,countQuestion;
    private TextView textViewQuestion,textViewQuestion1;
    private RadioGroup rbGroup,rbGroup1;
    private RadioButton rb1,rb2,rb3,rb4,rb5;
    private RadioButton rb11,rb21,rb31,rb41,rb51;
    private Button buttonConfirmNext,submit;
    /**
     * Holds the text of the last question placed on screen, which is the second one on a
     * two-question page. checkAnswer compares it with question 11 to tell the single-question page
     * apart.
     */
    private String currentQuestion;
    /**
     * Ends up equal to list.size(), 11, after questionData runs.
     */
    private int questionCountTotal;
    /**
     * Index into list of the next question not yet shown. showNextFeedback advances it by two per
     * normal page and by one on the last page, so it goes 0, 2, 4, 6, 8, 10, 11.
     */
    private int questionCounter;
    /**
     * Question texts in display order. Question 11 is recognised by exact string equality in three
     * places, so changing its wording here means changing those comparisons as well.
     */
    ArrayList<String> list=new ArrayList<>();
    /**
     * Checked option labels in the same order as list. The first group's answer is appended before
     * the second group's, so index i holds the answer to question i+1, and submission needs all
     * 11.
     */
    ArrayList<String> AnswerList=new ArrayList<>();
    /**
     * answered covers the first radio group and answered1 the second. checkAnswer sets them and
     * showNextFeedback clears them when a new page is shown.
     */
    private boolean answered;
    private boolean answered1;
    String first = "",second="",third="",fourth="",fifth="",six="",seven="",eight="",nine="",ten="",eleven = "";
    RelativeLayout questionLayout,commentLayout,bottomLayout;
    Boolean isInternetPresent = false;
    /**
     * Five two-question pages plus the single page for question 11.
     */
    int totalPageCount = 6;
    /**
     * The number shown on the page being displayed. It is incremented only after the "n/6" label
     * has been written.
     */
    int currentPageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_b_feedback);

        // The order matters: views and partUrl must exist before the preferences and requests use
        // them, and questionData must fill list and questionCountTotal before showNextFeedback
        // reads them.
        initialization();
        getAppPreferences();
        questionData();

        showNextFeedback();


        nextButton();
        SelectSubmit();
        radioButtonColorChange();
        radioButtonSecondColorChange();

        // This uses the connectivity state captured once in initialization. Offline, the user gets
        // a toast and the dashboard is started without any status request.
        if (isInternetPresent) {
            dialogsUtils2.progressDialog(MBFeedbackActivity.this, "Loading...");
            dialogsUtils2.showDialog();
            getStatusOfFeedback();
        } else {
            Toast.makeText(MBFeedbackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(MBFeedbackActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }
    }

    /**
     * Fetches the user's existing feedback status with a GET request. It keeps the progress dialog
     * from onCreate up until a response or an error arrives. Callers here ignore the returned
     * queue.
     */
    private RequestQueue getStatusOfFeedback() {
        String feedbackDetailApiUrl = partUrl + "TeacherFeedback/GetStudentFeedbackDetail";
        Log.d("checkSettingApiUrl", feedbackDetailApiUrl);
        // Each call builds its own request queue and stops it in whichever callback runs, so the
        // queue serves only this one request.
        final RequestQueue queue = Volley.newRequestQueue(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                feedbackDetailApiUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                if (!response.equals("null")) {
                    try {
                        // A non-empty response that lacks feedbackId or message makes getString
                        // throw. The catch below then only closes the progress dialog and leaves
                        // the questions usable.
                        receiveStatusOfFeedback(response);
                        // A missing feedbackId or one of "0" means no earlier submission, so the
                        // questions stay usable. Any other id shows the server's message, and the
                        // dialog's only button returns to the dashboard.
                        if (feedbackId == null || feedbackId.equals("0")) {
                            Log.d("feedbackId", String.valueOf(feedbackId));

                        } else {
                            showAlertDialog(messageStr);
                            Log.d("feedbackId", feedbackId);

                        }
                        dialogsUtils2.dismissProgressDialog();

                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils2.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("error", error.toString());
                dialogsUtils2.dismissProgressDialog();
                // Any failure, including a timeout after all retries, sends the user to the
                // dashboard instead of letting them answer without a known status.
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // The four headers come from getAppPreferences, so that method must run before
                // this request is built.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);

                return params;
            }
        };
        // Volley's default policy here starts with a 120000 ms timeout and allows 3 retries with
        // backoff 2.0. Each retry adds twice the current timeout, so the attempts wait 120 s, 360
        // s, 1080 s and 3240 s before the error listener runs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 3, 2.0f));
        queue.add(jsonObjReq);
        return queue;
    }

    /**
     * Copies the status fields into feedbackId and messageStr for the caller to inspect.
     */
    private void receiveStatusOfFeedback(JSONObject response) throws JSONException, ParseException {
        // The copy is rebuilt from the response's string form, so it holds the same keys as the
        // response.
        JSONObject newJsonObject = new JSONObject(String.valueOf(response));
        // An empty object leaves feedbackId as it was, null on the first load, and the caller
        // treats null as no earlier submission.
        if (newJsonObject.length() != 0) {
            feedbackId = newJsonObject.getString("feedbackId");
            messageStr = newJsonObject.getString("message");
            Log.d("feedbackId", feedbackId);
        }
    }

    /**
     * Wires the submit button to post the answers. It uses its own progress dialog, separate from
     * the one used by the status request.
     */
    private void SelectSubmit() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isInternetPresent is not re-read here. A connection lost after the screen opened
                // is reported only through the request's error listener.
                if (isInternetPresent) {
                    dialogsUtils.progressDialog(MBFeedbackActivity.this, "Sending Details....");
                    dialogsUtils.showDialog();
                    postFacultyFeedback();
                } else {
                    dialogsUtils2.dismissProgressDialog();
                    Toast.makeText(MBFeedbackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MBFeedbackActivity.this, DashboardActivityStudent.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the survey JSON from AnswerList and the comment box and posts it. Only a
     * JSONException is caught here, so an AnswerList with fewer than 11 entries throws
     * IndexOutOfBoundsException from get and no request is sent.
     */
    private RequestQueue postFacultyFeedback() {
        String commentText = comment.getText().toString();
        // The fixed percent-encoded query string is appended to the base URL exactly as written.
        String apiUrl = partUrl + "TeacherFeedback?post=%7B%22method%22:%22POST%22,%22isArray%22:false%7D";
        final RequestQueue queue = Volley.newRequestQueue(this);

        JSONObject requestBody = new JSONObject();
        JSONObject surveyFeedback = new JSONObject();
        try {
            // The two branches differ only in the mb_first_comment key, which is sent only when
            // the comment box is not empty. A blank comment omits the key rather than sending an
            // empty string.
            if (!commentText.equals("")) {
                surveyFeedback.put("mb_fist", AnswerList.get(0));
                surveyFeedback.put("mb_second", AnswerList.get(1));
                surveyFeedback.put("mb_third", AnswerList.get(2));
                surveyFeedback.put("mb_fourth", AnswerList.get(3));
                surveyFeedback.put("mb_fifth", AnswerList.get(4));
                surveyFeedback.put("mb_sixth", AnswerList.get(5));
                surveyFeedback.put("mb_seventh", AnswerList.get(6));
                surveyFeedback.put("mb_eighth", AnswerList.get(7));
                surveyFeedback.put("mb_ninth", AnswerList.get(8));
                surveyFeedback.put("mb_tenth", AnswerList.get(9));
                surveyFeedback.put("mb_eleven", AnswerList.get(10));
                surveyFeedback.put("mb_first_comment", commentText);
            } else {
                surveyFeedback.put("mb_fist", AnswerList.get(0));
                surveyFeedback.put("mb_second", AnswerList.get(1));
                surveyFeedback.put("mb_third", AnswerList.get(2));
                surveyFeedback.put("mb_fourth", AnswerList.get(3));
                surveyFeedback.put("mb_fifth", AnswerList.get(4));
                surveyFeedback.put("mb_sixth", AnswerList.get(5));
                surveyFeedback.put("mb_seventh", AnswerList.get(6));
                surveyFeedback.put("mb_eighth", AnswerList.get(7));
                surveyFeedback.put("mb_ninth", AnswerList.get(8));
                surveyFeedback.put("mb_tenth", AnswerList.get(9));
                surveyFeedback.put("mb_eleven", AnswerList.get(10));
            }
            // surveyFeedback is stored as a string, so the body looks like
            // {"surveyFeedback":"{\"mb_fist\":\"...\",...}"} with the inner object escaped, not
            // nested.
            requestBody.put("surveyFeedback", surveyFeedback.toString());
            Log.d("object",requestBody.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is read as plain text and only logged. Any successful status counts as a
        // submission.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        queue.stop();
                        Log.d("strPostRequest response", String.valueOf(s));

                        // The thank-you dialog's Close button is what leaves for the dashboard.
                        // The toast and the dialog appear together.
                        Toast.makeText(MBFeedbackActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        showAlertDialog("Thank you.");
                        dialogsUtils.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // No network response on timeouts or connection failures
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                        Log.d("st", String.valueOf(statusCode));
                        // The status code 406 is treated as the server's duplicate-submission
                        // signal and gets its own message. Every other failure, including -1, is
                        // reported as a connection problem.
                        if (statusCode == 406) {
                            showAlertDialog("You have already filled up..");
                        } else {
                            Toast.makeText(MBFeedbackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MBFeedbackActivity.this, DashboardActivityStudent.class);
                            startActivity(intent);
                        }
                        // The progress dialog is closed on both error branches, after the message
                        // or navigation has been started.
                        dialogsUtils.dismissProgressDialog();
                        Log.e("error", error.toString());
                    }
                }
        ) {
            // Volley sends these bytes as the POST body in place of its own form encoding.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {

                    // The body is the UTF-8 encoding of requestBody. It must match the charset
                    // declared in getBodyContentType.
                    return requestBody.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // This is reached only if the UTF-8 encoding lookup fails. Java requires every
                // platform to support UTF-8.
                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // This uses the status request's timeout but is sent only once, so a slow server cannot
        // cause a second submission, and the error branch runs after a single timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 0, 2.0f));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Shows a non-cancelable dialog whose only button starts the dashboard. Both the
     * existing-feedback case and the submit results use it as their exit.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancelable false, the back key and outside taps do not dismiss it, so Close is the
        // only way out.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // The dashboard is started on top of this activity. This activity is not
                        // finished here.
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });


        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Each click on Next validates the current page through checkAnswer while both flags are
     * false. A successful check calls showNextFeedback, which clears the flags again, so the next
     * click validates again.
     */
    private void nextButton() {
        buttonConfirmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!answered&&!answered1) {
                    checkAnswer();
                } else {
                    showNextFeedback();

                }

            }
        });
    }

    /**
     * Reads the stored session values. userIdString, accessToken, contextId and roleId feed the
     * request headers.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }


    /**
     * Looks up every view and helper. It also records connectivity once and builds the base API
     * address into partUrl.
     */
    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Feedback");
        textViewQuestion = (TextView) findViewById(R.id.text_view_question);
        rbGroup = (RadioGroup) findViewById(R.id.radio_group);
        rb1 = (RadioButton) findViewById(R.id.radio_button1);
        rb2 = (RadioButton) findViewById(R.id.radio_button2);
        rb3 = (RadioButton) findViewById(R.id.radio_button3);
        rb4 = (RadioButton) findViewById(R.id.radio_button4);
        rb5 = (RadioButton) findViewById(R.id.radio_button5);

        textViewQuestion1 = (TextView) findViewById(R.id.text_view_question1);
        rbGroup1 = (RadioGroup) findViewById(R.id.radio_group1);
        rb11 = (RadioButton) findViewById(R.id.radio_button11);
        rb21 = (RadioButton) findViewById(R.id.radio_button21);
        rb31 = (RadioButton) findViewById(R.id.radio_button31);
        rb41 = (RadioButton) findViewById(R.id.radio_button41);
        rb51 = (RadioButton) findViewById(R.id.radio_button51);

        buttonConfirmNext = (Button) findViewById(R.id.button_confirm_next);
        submit = (Button) findViewById(R.id.button_submit);
        comment = (EditText) findViewById(R.id.comment_box);

        questionLayout = (RelativeLayout) findViewById(R.id.questions);
        commentLayout = (RelativeLayout) findViewById(R.id.comment_box_layout);
        countQuestion = (TextView) findViewById(R.id.count);
        bottomLayout = (RelativeLayout) findViewById(R.id.hide_bottom);

        // The result is kept in isInternetPresent and reused by onCreate and the submit handler.
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
    }

    /**
     * Fills list with the fixed questions and sets questionCountTotal from its size.
     */
    private void questionData() {
        list.add("1.The school provides a stimulating learning environment and my child enjoys being at school.");
        list.add("2.The school has an effective early childhood education program that also aids the development of my child's personal and social skills.");
        list.add("3.This is a safe, secure and hygienic school environment and a reliable transportation service.");
        list.add("4.Teachers at this school are professional, committed and enthusiastic.");
        list.add("5.I receive helpful information about my child’s progress and achievement levels.");
        list.add("6.I receive timely information and updates from the school regarding the fee and financials.");
        list.add("7.The school provides books and uniforms on time.");
        list.add("8.The school organizes regular events, activities and parent engagement sessions which are meaningful.");
        list.add("9.This school has a positive brand visibility and identity.");
        list.add("10.Overall, I am satisfied with my child’s educational progress at this school.");
        list.add("11.Would you recommend the school to your friends and family?");



        // Each pass assigns the same value, so questionCountTotal ends as 11 whatever the loop
        // count.
        for (int i = 0; i <= list.size(); i++) {
            questionCountTotal = list.size();
            Log.d("list", String.valueOf(list));

        }


    }

    /**
     * Validates the page on screen and records its answers as the checked buttons' label texts. It
     * then moves to the next page. With nothing checked, a toast appears and nothing changes.
     */
    private void checkAnswer() {
        // With no selection the id is -1 and this lookup yields null. The button is used only
        // after the -1 check below.
        RadioButton answerSelected = (RadioButton) findViewById(rbGroup.getCheckedRadioButtonId());
        // Converts the child index to a 1-based option number. For example, the third button gives
        // 3, and the value is only logged.
        int answerNo = rbGroup.indexOfChild(answerSelected) + 1;
        int radioId = rbGroup.getCheckedRadioButtonId();

        RadioButton answerSelected1 = (RadioButton) findViewById(rbGroup1.getCheckedRadioButtonId());
        rbGroup1.indexOfChild(answerSelected1);
        int radioId1 = rbGroup1.getCheckedRadioButtonId();

        // On the last page only the first group is visible, so only radioId is checked and one
        // answer is added. On other pages both groups must be checked before anything is stored.
        if (currentQuestion.equals("11.Would you recommend the school to your friends and family?")) {
            if (radioId == -1) {
                Toast.makeText(getApplicationContext(), "Please select an answer", Toast.LENGTH_SHORT).show();
            } else {
                answered = true;
                Log.d("ans", String.valueOf(answerNo));
                AnswerList.add(String.valueOf(answerSelected.getText()));
                showNextFeedback();
            }
        } else {
            if (radioId == -1 || radioId1 == -1) {
                Toast.makeText(getApplicationContext(), "Please select an answer", Toast.LENGTH_SHORT).show();
            } else {
                answered = true;
                answered1 = true;
                Log.d("ans", String.valueOf(answerNo));
                // The first group's answer is added before the second's, matching the question
                // order on the page. For example, page 1 fills indices 0 and 1.
                AnswerList.add(String.valueOf(answerSelected.getText()));
                AnswerList.add(String.valueOf(answerSelected1.getText()));
                showNextFeedback();
            }
        }

    }

    // Each page shows two questions, except the last page which shows only question 11
    private void showNextFeedback() {
        // clearCheck makes the change listeners fire with nothing checked, which recolours
        // nothing. clearTextColor is therefore needed to remove the previous page's red label.
        rbGroup.clearCheck();
        rbGroup1.clearCheck();
        clearTextColor();
        // Once all 11 questions have been shown, the next call switches to the comment view
        // instead of showing a page.
        if (questionCounter < questionCountTotal) {
            currentQuestion = list.get(questionCounter);
                // Question 11 has three options: the first group's labels are rewritten and its
                // last two buttons hidden. These changes are not undone, since it is the final
                // page.
                if(currentQuestion.equals("11.Would you recommend the school to your friends and family?")){
                    textViewQuestion.setText(currentQuestion);
                    rb1.setText("Strongly Recommend");
                    rb2.setText("Recommend");
                    rb3.setText("Not Recommend");
                    rb4.setVisibility(View.GONE);
                    rb5.setVisibility(View.GONE);
                    answered1 = false;
                }else {
                    textViewQuestion.setText(currentQuestion);
                }
            // For a normal page the counter is advanced once to place the following question in
            // the second group. Question 11 hides that group instead.
            if (currentQuestion.equals("11.Would you recommend the school to your friends and family?")) {
                    textViewQuestion1.setVisibility(View.GONE);
                    rbGroup1.setVisibility(View.GONE);
                }else{
                    questionCounter++;
                    currentQuestion = list.get(questionCounter);
                    textViewQuestion1.setText(currentQuestion);
                    answered1 = false;

                }
                // Shows the page number before it is incremented. For example, the first call
                // shows "1/6", and the question 11 page shows "6/6".
                String countQuestionString = String.valueOf(currentPageCount) + "/" + String.valueOf( totalPageCount);
                countQuestion.setText(countQuestionString);
                // This second increment moves past the question just placed. From 0, a normal page
                // ends with the counter at 2, and the last page moves it from 10 to 11.
                questionCounter++;
                currentPageCount++;
                answered = false;

        } else {
            // End of the survey: the first group is disabled, the question area and bottom bar are
            // hidden, and the comment box is shown so the user can add text and submit.
            rb1.setEnabled(false);
            rb2.setEnabled(false);
            rb3.setEnabled(false);
            rb4.setEnabled(false);
            rb5.setEnabled(false);
            questionLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all ten option labels to gray so that a new page starts with no highlighted answer.
     */
    private void clearTextColor() {
        rb1.setTextColor(Color.GRAY);
        rb2.setTextColor(Color.GRAY);
        rb3.setTextColor(Color.GRAY);
        rb4.setTextColor(Color.GRAY);
        rb5.setTextColor(Color.GRAY);
        rb11.setTextColor(Color.GRAY);
        rb21.setTextColor(Color.GRAY);
        rb31.setTextColor(Color.GRAY);
        rb41.setTextColor(Color.GRAY);
        rb51.setTextColor(Color.GRAY);
    }

    /**
     * Sets the toolbar title again each time the screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        toolbar_Name.setText("Feedback");
    }

    /**
     * Highlights the checked button of the second group in rb_red and grays its other four. With
     * nothing checked, as after clearCheck, no colour changes.
     */
    private void radioButtonSecondColorChange(){
        rbGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (rb11.isChecked()) {
                    rb11.setTextColor(getResources().getColor(R.color.rb_red));
                    rb21.setTextColor(Color.GRAY);
                    rb31.setTextColor(Color.GRAY);
                    rb41.setTextColor(Color.GRAY);
                    rb51.setTextColor(Color.GRAY);
                }
                if (rb21.isChecked()) {
                    rb21.setTextColor(getResources().getColor(R.color.rb_red));
                    rb11.setTextColor(Color.GRAY);
                    rb31.setTextColor(Color.GRAY);
                    rb41.setTextColor(Color.GRAY);
                    rb51.setTextColor(Color.GRAY);
                }
                if (rb31.isChecked()) {
                    rb31.setTextColor(getResources().getColor(R.color.rb_red));
                    rb11.setTextColor(Color.GRAY);
                    rb21.setTextColor(Color.GRAY);
                    rb41.setTextColor(Color.GRAY);
                    rb51.setTextColor(Color.GRAY);
                }
                if (rb41.isChecked()) {
                    rb41.setTextColor(getResources().getColor(R.color.rb_red));
                    rb11.setTextColor(Color.GRAY);
                    rb21.setTextColor(Color.GRAY);
                    rb31.setTextColor(Color.GRAY);
                    rb51.setTextColor(Color.GRAY);
                }
                if (rb51.isChecked()) {
                    rb51.setTextColor(getResources().getColor(R.color.rb_red));
                    rb11.setTextColor(Color.GRAY);
                    rb21.setTextColor(Color.GRAY);
                    rb31.setTextColor(Color.GRAY);
                    rb41.setTextColor(Color.GRAY);
                }
            }
        });
    }
    /**
     * Same highlighting for the first group. On the question 11 page the hidden fourth and fifth
     * buttons are just recoloured gray.
     */
    private void radioButtonColorChange() {
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                if (rb1.isChecked()) {
                    rb1.setTextColor(getResources().getColor(R.color.rb_red));
                    rb2.setTextColor(Color.GRAY);
                    rb3.setTextColor(Color.GRAY);
                    rb4.setTextColor(Color.GRAY);
                    rb5.setTextColor(Color.GRAY);
                }
                if (rb2.isChecked()) {
                    rb2.setTextColor(getResources().getColor(R.color.rb_red));
                    rb1.setTextColor(Color.GRAY);
                    rb3.setTextColor(Color.GRAY);
                    rb4.setTextColor(Color.GRAY);
                    rb5.setTextColor(Color.GRAY);
                }
                if (rb3.isChecked()) {
                    rb3.setTextColor(getResources().getColor(R.color.rb_red));
                    rb1.setTextColor(Color.GRAY);
                    rb2.setTextColor(Color.GRAY);
                    rb4.setTextColor(Color.GRAY);
                    rb5.setTextColor(Color.GRAY);
                }
                if (rb4.isChecked()) {
                    rb4.setTextColor(getResources().getColor(R.color.rb_red));
                    rb1.setTextColor(Color.GRAY);
                    rb2.setTextColor(Color.GRAY);
                    rb3.setTextColor(Color.GRAY);
                    rb5.setTextColor(Color.GRAY);
                }
                if (rb5.isChecked()) {
                    rb5.setTextColor(getResources().getColor(R.color.rb_red));
                    rb1.setTextColor(Color.GRAY);
                    rb2.setTextColor(Color.GRAY);
                    rb3.setTextColor(Color.GRAY);
                    rb4.setTextColor(Color.GRAY);
                }


            }
        });
    }


    /**
     * Click handler for the first group's five buttons: the clicked button turns Color.RED if it
     * is checked, and the other four turn gray.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The view is cast to RadioButton before its id is checked.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_button1:
                if (checked) {
                    rb1.setTextColor(Color.RED);
                }
                rb2.setTextColor(Color.GRAY);
                rb3.setTextColor(Color.GRAY);
                rb4.setTextColor(Color.GRAY);
                rb5.setTextColor(Color.GRAY);
                break;
            case R.id.radio_button2:
                if (checked) {
                    rb2.setTextColor(Color.RED);
                }
                rb1.setTextColor(Color.GRAY);
                rb3.setTextColor(Color.GRAY);
                rb4.setTextColor(Color.GRAY);
                rb5.setTextColor(Color.GRAY);
                break;
            case R.id.radio_button3:
                if (checked) {
                    rb3.setTextColor(Color.RED);
                }
                rb1.setTextColor(Color.GRAY);
                rb2.setTextColor(Color.GRAY);
                rb4.setTextColor(Color.GRAY);
                rb5.setTextColor(Color.GRAY);
                break;
            case R.id.radio_button4:
                if (checked) {
                    rb4.setTextColor(Color.RED);
                }
                rb1.setTextColor(Color.GRAY);
                rb2.setTextColor(Color.GRAY);
                rb3.setTextColor(Color.GRAY);
                rb5.setTextColor(Color.GRAY);
                break;
            case R.id.radio_button5:
                if (checked) {
                    rb5.setTextColor(Color.RED);
                }
                rb1.setTextColor(Color.GRAY);
                rb2.setTextColor(Color.GRAY);
                rb3.setTextColor(Color.GRAY);
                rb4.setTextColor(Color.GRAY);
                break;
        }

    }
}
