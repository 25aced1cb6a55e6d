/*
 * Runs a teacher's attendance screen for one batch, subject and day. onCreate starts three
 * requests: a role-mapping check whose positive answer triggers the allotted-batch fetch and then
 * the batch list filtered to those ids, plus the institute type and the holiday list. Picking a
 * batch loads its subjects, and picking a subject or a calendar date loads attendance rows into a
 * fresh AttendanceListAdapter. The chosen ids and the yyyy-MM-dd date live in fields that the
 * attendance load and the three bulk actions read, and each bulk action reloads the list on
 * success. Every request sends the bearer token plus user, role and context headers taken from
 * preferences.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.AttendanceListAdapter;
import com.norvetia.android.maplepre.adapter.NdimBatchSpinnerAdapter;
import com.norvetia.android.maplepre.adapter.NdimSubjectSpinnerAdapter;
import com.norvetia.android.maplepre.dialog.EmptyBatchDialog;
import com.norvetia.android.maplepre.fragments.CaldroidSampleCustomFragment;
import com.norvetia.android.maplepre.model.AbsentModelClass;
import com.norvetia.android.maplepre.model.AttendanceLabelModel;
import com.norvetia.android.maplepre.model.CheckModelClass;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.File;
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

/**
 * The activity is registered as click listener on five views in initializationUi. onCreate then
 * gives the three text views their own confirmation listeners, which replace this one because a
 * view keeps only a single click listener.
 */
public class TeacherNdimAttendance extends BaseActivity implements View.OnClickListener {

    TextView presentAllTv, absentAllTv, deleteAllTv;
    LinearLayout selectAll;
    Spinner batchSpinner, subjectSpinner;
    TextView calendarText;
    LinearLayout calendarLayout;
    /**
     * An empty string means no batch or subject is chosen yet. The calendar's date listener checks
     * both for "" before loading, and picking the subject placeholder puts subjectIdIndex back to
     * "".
     */
    String subjectIdIndex = "", batchIdIndex = "";
    TextView toolbarName;
    /**
     * Stays false unless receive finds an enabling setting row. checkSettingValue treats false as
     * a deactivated service and leaves for the dashboard.
     */
    Boolean attendanceSetting = false;
    String accessToken, contextId, categoryId, userId = null;
    String userIdString, roleId;
    ArrayList<String> subjectIdArray;
    ArrayList<String> subName;
    ArrayList<String> sub_Batch;
    ArrayList<CheckModelClass> stName;
    ArrayList<CheckModelClass> admissionNumber;
    /**
     * Being static, this list is shared by every instance of the activity. receiveAttendanceData
     * swaps in a new list on each load, and that list is handed to the adapter.
     */
    static ArrayList<AbsentModelClass> isAbsent;
    ArrayList<String> attendanceId, attendanceUserId, organizationId;
    ListView attendanceList;
    AttendanceListAdapter attendanceListAdapter;
    private CaldroidFragment caldroidFragment;
    /**
     * formattedDate and startDateString hold the dd-MMM-yyyy text shown to the user.
     * newFormatedDate holds the yyyy-MM-dd form that the attendance query and the bulk bodies
     * send, and it starts as today's date.
     */
    String formattedDate, newFormatDate, newFormatedDate = "", startDateString;
    String instituteType;
    Date formatDate;
    /**
     * Collects the Sunday dates handed to Caldroid for colouring and disabling. Entries are only
     * ever added, so the list grows with each dialog opening and month change.
     */
    ArrayList<Date> dateList = new ArrayList<>();
    TextView presentText, absentText, leaveText, totalStudentText, leaveAcceptText, leaveRejectText;
    TextView absent_Students, present_Students, total_Students, dash_students;
    LinearLayout presentAll, absentAll, lALayout, lRLayout;
    LinearLayout presentLayout, absentLayout, leaveLayout, totalStudentLayout;
    LinearLayout countLayout;
    LinearLayout hidden;
    DialogsUtils dialogsUtils, dialogsUtils2, dialogsUtils3;
    InternetDetector cd;
    Boolean isInternetPresent;
    Url apiUrl;
    RequestQueue attendanceQueue;
    String partUrl, stringDate;
    /**
     * Used with Volley's DefaultRetryPolicy, where each retry adds the current timeout times the
     * multiplier. With these values the attempts wait 30, 90, 270 and then 810 seconds.
     */
    public static final int VOLLEY_TIMEOUT = 30 * 1000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2.0f;
    /**
     * holidayDates keeps the raw startDate strings. holidayDateList keeps the same dates cut to
     * yyyy-MM-dd, one entry per raw string and in the same order, and that list is passed to the
     * adapter.
     */
    ArrayList<String> holidayDates;
    ArrayList<String> holidayDateList;
    NdimBatchSpinnerAdapter ndimBatchSpinnerAdapter;
    NdimSubjectSpinnerAdapter ndimSubjectSpinnerAdapter;
    String schoolName;
    Integer logoId;
    /**
     * These are the integer forms of batchIdIndex and subjectIdIndex, sent in the bulk JSON
     * bodies. They stay 0 until a real batch or subject has been picked.
     */
    int batchInt = 0, subjectInt = 0;
    ArrayList<AttendanceLabelModel> attendance_Label;

    private static final String TAG = TeacherNdimAttendance.class.getSimpleName();
    RelativeLayout parentLayout;
    /**
     * allBatch and allBatchId are parallel lists: display label and id at the same index, with the
     * placeholder " Select Batch" and "0" at index 0. allottedBatchId lists the batch ids that the
     * server maps to this user.
     */
    ArrayList<String> allottedBatchId, allBatch, allBatchId;

    /**
     * Sets up the screen in a fixed order. Dates come first, then views, then preferences and the
     * logo. After that the requests start if online, then the spinners and calendar are wired, and
     * last come the bulk-action dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_ndim_attendance);

        // formattedDate must be set before initializationUi runs, because that method copies it
        // into calendarText. newFormatedDate gives the first attendance load today's date until a
        // date is picked.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        formattedDate = dateFormat.format(calendar.getTime());
        Date d = calendar.getTime();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        newFormatedDate = sdf1.format(calendar.getTime());

        // getAppPreferences must run before getSchoolLogo, which reads schoolName and logoId. It
        // must also run before any request, since the header maps read the token and ids it loads.
        initializationUi();
        getAppPreferences();
        getSchoolLogo();

        apiUrl = new Url();
        // partUrl is the base that each endpoint path below is appended to.
        partUrl = apiUrl.volleyApi();
        // This shared queue carries the attendance loads and the bulk actions, and onDestroy stops
        // it.
        attendanceQueue = Volley.newRequestQueue(getApplicationContext());
        cd = new InternetDetector(getApplicationContext());
        dialogsUtils.progressDialog(TeacherNdimAttendance.this, "Loading Attendance....");
        dialogsUtils.showDialog();
        isInternetPresent = cd.isConnectingToInternet();
        // The three calls run concurrently, and their responses may arrive in any order. Only
        // checkSettingValue leads on to the batch requests.
        if (isInternetPresent) {
            checkSettingValue();
            getOrganizationData();
            getHolidaysForCalendar();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
            dialogsUtils.dismissProgressDialog();
            Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
            startActivity(intent);
        }
        // Both spinners start with just their placeholder row. selectBatch must run before any
        // batch response arrives, because receiveBatchData appends to the lists it creates.
        selectBatch();
        selectSubject();
        SelectCalendar(savedInstanceState);

        // The bulk request runs only after OK is pressed. The progress dialog shown there is
        // closed by the request's success or error listener.
        presentAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeacherNdimAttendance.this);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogsUtils2.progressDialog(TeacherNdimAttendance.this, "Loading Attendance....");
                        dialogsUtils2.showDialog();
                        setPresentAll();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setTitle("Confirm Your Action").setMessage("Are you sure to mark all students present?");
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // This flow is the same as the one above, but on OK it runs setAbsentAll.
        absentAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeacherNdimAttendance.this);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogsUtils2.progressDialog(TeacherNdimAttendance.this, "Loading Attendance....");
                        dialogsUtils2.showDialog();
                        setAbsentAll();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setTitle("Confirm Your Action").setMessage("Are you sure it will absent all attendance records?");
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // This flow is the same again, but on OK it runs setDeleteAll.
        deleteAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeacherNdimAttendance.this);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogsUtils2.progressDialog(TeacherNdimAttendance.this, "Loading Attendance....");
                        dialogsUtils2.showDialog();
                        setDeleteAll();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setTitle("Confirm Your Action").setMessage("Are you sure to delete all attendance record?");
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    // To get the logo of Institute
    private void getSchoolLogo() {
        // The school name is passed to BaseActivity whether or not a logo file is found.
        super.setSchoolName(schoolName);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File file = new File(path + "/saved_images");
        // The file name is built from logoId, so logoId 7 gives schoolImage7.jpg. A null logoId
        // concatenates as the text "null" and names schoolImagenull.jpg. When no such file exists,
        // no logo is set.
        String filename = "schoolImage" + logoId + ".jpg";
        File logoFile = new File(file, filename);
        if (logoFile.exists()) {
            String logoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/saved_images/" + filename;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            // A sample size of 4 decodes every fourth pixel in each direction, so a 400x400 image
            // loads as 100x100, one sixteenth of the memory.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                Bitmap myBitmap = BitmapFactory.decodeFile(logoPath, options);
                System.out.println("0000 : " + myBitmap);
                super.setSchoolLogo(myBitmap);
            } catch (OutOfMemoryError e) {
                try {
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inPurgeable = true;
                    options1.outHeight = 50;
                    options1.outWidth = 50;
                    options1.inSampleSize = 4;
                    Bitmap myBitmap = BitmapFactory.decodeFile(logoPath, options1);
                    super.setSchoolLogo(myBitmap);
                } catch (Exception ex) {
                    Log.e("error", ex.toString());
                }
            }
        }
    }


    /**
     * Binds the views, creates the dialog helpers and gives every list field an empty list.
     * Spinner, calendar and request code all touch these fields, so this must run before any of
     * it.
     */
    private void initializationUi() {

        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Attendance");
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();

        parentLayout = (RelativeLayout) findViewById(R.id.attendance_relative_layout);
        batchSpinner = (Spinner) findViewById(R.id.batch_spinner);
        subjectSpinner = (Spinner) findViewById(R.id.subject_name_spinner);

        calendarText = (TextView) findViewById(R.id.show_calendar);
        calendarLayout = (LinearLayout) findViewById(R.id.calendar_layout);

        // This relies on onCreate having already set formattedDate to today.
        calendarText.setText(formattedDate);

        hidden = (LinearLayout) findViewById(R.id.hidden_linear_layout);
        // The block stays hidden until the subject listener reveals it for a real subject.
        hidden.setVisibility(View.GONE);

        allottedBatchId = new ArrayList<>();
        allBatch = new ArrayList<>();
        allBatchId = new ArrayList<>();
        sub_Batch = new ArrayList<>();
        subName = new ArrayList<>();
        subjectIdArray = new ArrayList<>();
        holidayDates = new ArrayList<>();
        holidayDateList = new ArrayList<>();
        attendanceId = new ArrayList<String>();
        attendanceUserId = new ArrayList<String>();
        organizationId = new ArrayList<>();

        attendanceList = (ListView) findViewById(R.id.attendance_list_view);
        selectAll = (LinearLayout) findViewById(R.id.select_P_A);
        // INVISIBLE keeps the row's space in the layout until a subject is chosen, whereas GONE
        // would collapse it.
        selectAll.setVisibility(View.INVISIBLE);

        presentAll = (LinearLayout) findViewById(R.id.present_all);
        absentAll = (LinearLayout) findViewById(R.id.absent_all);

        presentAllTv = (TextView) findViewById(R.id.tv_present_all);
        absentAllTv = (TextView) findViewById(R.id.tv_absent_all);
        deleteAllTv = (TextView) findViewById(R.id.tv_delete_all);

        presentAllTv.setOnClickListener(this);
        absentAllTv.setOnClickListener(this);
        deleteAllTv.setOnClickListener(this);

        presentAll.setOnClickListener(this);
        absentAll.setOnClickListener(this);

    }

    /**
     * Loads the session values. The token, user, role and context ids become request headers, and
     * the school name and logo id feed getSchoolLogo.
     */
    private void getAppPreferences() {

        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    /**
     * Rebuilds the batch lists with only the placeholder in them. Volley delivers responses on the
     * main thread, so this runs before receiveBatchData appends the filtered batches to these same
     * lists.
     */
    private void selectBatch() {
        allBatchId = new ArrayList<>();
        allBatch = new ArrayList<>();

        allBatch.add(" Select Batch");
        allBatchId.add("0");
        ndimBatchSpinnerAdapter = new NdimBatchSpinnerAdapter(getApplicationContext(), allBatch, allBatchId);
        dialogsUtils.dismissProgressDialog();
        batchSpinner.setAdapter(ndimBatchSpinnerAdapter);

        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 carries id "0" and is ignored, so batchIdIndex keeps its last value. It
                // stays "" on the first callback, which a Spinner fires for its initial selection.
                if (allBatchId.get(i).equals("0")) {

                } else {
                    batchIdIndex = allBatchId.get(i);
                    // Integer.parseInt throws NumberFormatException if the server's batch id is
                    // not a plain integer.
                    batchInt = Integer.parseInt(batchIdIndex);
                    dialogsUtils2.progressDialog(TeacherNdimAttendance.this, "Loading Subject....");
                    dialogsUtils2.showDialog();
                    // Setting the adapter again moves the subject spinner back to its first row.
                    // This makes the user pick a subject again for the new batch.
                    subjectSpinner.setAdapter(ndimSubjectSpinnerAdapter);
                    // getSubjectDetails reads batchIdIndex from the field, so the field must be
                    // set before this call.
                    getSubjectDetails();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds the subject lists with only the placeholder in them. receiveSubjectData later clears
     * and refills these same list objects rather than replacing them.
     */
    private void selectSubject() {
        subName = new ArrayList<>();
        subjectIdArray = new ArrayList<>();

        subName.add("Select Subject");
        subjectIdArray.add("0");

        ndimSubjectSpinnerAdapter = new NdimSubjectSpinnerAdapter(getApplicationContext(), subName, subjectIdArray);
        subjectSpinner.setAdapter(ndimSubjectSpinnerAdapter);

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the placeholder clears the subject, so the calendar listener refuses
                // dates until a real subject is picked again.
                if (subjectIdArray.get(i).equals("0")) {
                    subjectIdIndex = "";
                    hidden.setVisibility(View.INVISIBLE);
                } else {
                    dialogsUtils2.progressDialog(TeacherNdimAttendance.this, "Loading Attendance....");
                    dialogsUtils2.showDialog();
                    // The subject id is stored before the load. The load uses the current
                    // batchIdIndex and newFormatedDate, which is today or the last date picked.
                    subjectIdIndex = subjectIdArray.get(i);
                    subjectInt = Integer.parseInt(subjectIdIndex);
                    hidden.setVisibility(View.VISIBLE);
                    getDefaultAttendance(batchIdIndex, subjectIdIndex);
                    selectAll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets today's date fields and builds one Caldroid listener. A click on calendarLayout then
     * opens a new Caldroid dialog each time, with Sundays coloured and disabled and future days
     * blocked.
     */
    private void SelectCalendar(final Bundle savedInstanceState) {

        // cal is shared by both the click handler and onChangeMonth, and both move it with set()
        // while scanning days. After a scan it no longer points at today.
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        formattedDate = dateFormat.format(cal.getTime());
        final Date today = cal.getTime();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        newFormatedDate = sdf1.format(cal.getTime());

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // A date is accepted only once both a batch and a subject hold real ids. Otherwise
                // the dialog closes with a hint.
                if (batchIdIndex.equals("")) {
                    Toast.makeText(TeacherNdimAttendance.this, "Select Batch First", Toast.LENGTH_SHORT).show();
                    caldroidFragment.dismiss();
                } else if (subjectIdIndex.equals("")) {
                    Toast.makeText(TeacherNdimAttendance.this, "Select Subject First", Toast.LENGTH_SHORT).show();
                    caldroidFragment.dismiss();
                } else {
                    // The picked date is shown as dd-MMM-yyyy, then sent to the attendance query
                    // as yyyy-MM-dd through newFormatedDate.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    startDateString = dateFormat.format(date);

                    calendarText.setText(startDateString);
                    caldroidFragment.dismiss();
                    newFormatedDate = "";
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    newFormatedDate = sdf1.format(date);
                    dialogsUtils2.progressDialog(TeacherNdimAttendance.this, "Loading Attendance....");
                    dialogsUtils2.showDialog();
                    getDefaultAttendance(batchIdIndex, subjectIdIndex);
                }
            }

            // Caldroid numbers months from 1 while Calendar counts from 0, so month - 2 is the
            // month before the one shown. For example, month 3 gives Calendar index 1. Month 1
            // gives -1, which the lenient GregorianCalendar rolls to December of the previous
            // year.
            @Override
            public void onChangeMonth(int month, int year) {
                // Mark and disable the Sundays of the month before the shown one
                int month1 = month - 2;
                Calendar mycal = new GregorianCalendar(year, month1, 1);
                // Get the number of days in that month
                int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Each day of that month is checked for being a Sunday. Each Sunday found is added
                // to dateList, and every collected date is coloured again.
                for (int i = 1; i <= daysInMonth; i++) {
                    cal.set(year, month1, i);
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        cal.set(year, month1, dayOfWeek);
                        Date date = new GregorianCalendar(year, month1, i).getTime();
                        dateList.add(date);
                        for (int j = 0; j < dateList.size(); j++) {
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            caldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(j));
                        }
                        // The whole growing list is handed over again as disabled dates each time
                        // a Sunday is added.
                        caldroidFragment.setDisableDates(dateList);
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
        // A new CaldroidSampleCustomFragment is created on every click, so colours and disabled
        // dates are set up again from dateList each time.
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setup caldroid to use as dialog
                caldroidFragment = new CaldroidSampleCustomFragment();
                // month and year are read from cal before the scan below moves it.
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Collects the Sundays of cal's current month into dateList and colours them.
                for (int i = 1; i <= daysInMonth; i++) {
                    cal.set(year, month, i);
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        cal.set(year, month, dayOfWeek);
                        Date date = new GregorianCalendar(year, month, i).getTime();
                        dateList.add(date);
                        for (int j = 0; j < dateList.size(); j++) {
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            caldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(j));
                        }
                    }
                }
                // Index one below cal's month is the previous month. For January, -1 rolls back to
                // December of the year before.
                int month1 = (cal.get(Calendar.MONTH)) - 1;
                int daysInMonth1 = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int m = 1; m <= daysInMonth1; m++) {
                    cal.set(year, month1, m);
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        cal.set(year, month1, dayOfWeek);
                        Date date = new GregorianCalendar(year, month1, m).getTime();
                        dateList.add(date);
                        for (int n = 0; n < dateList.size(); n++) {
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            caldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(n));
                        }
                    }
                }

                // Sundays from both scans, and any dates added earlier, cannot be selected.
                caldroidFragment.setDisableDates(dateList);

                // Every date in dateList is painted with the holiday colour again before the
                // dialog is shown.
                for (int i = 0; i < dateList.size(); i++) {
                    ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                    caldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(i));
                }
                // today was captured when SelectCalendar ran, so days after that moment cannot be
                // picked.
                caldroidFragment.setMaxDate(today);
                // The listener guards a pick on the batch and subject selection and then reloads
                // the attendance.
                caldroidFragment.setCaldroidListener(listener);
                // When the activity is being recreated, the dialog's earlier state is restored
                // from the bundle under these keys. Otherwise it starts with an empty arguments
                // bundle.
                if (savedInstanceState != null) {
                    caldroidFragment.restoreDialogStatesFromKey(
                            getSupportFragmentManager(), savedInstanceState,
                            "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                    Bundle bundle = caldroidFragment.getArguments();
                    // An arguments bundle is guaranteed to exist after the restore.
                    if (bundle == null) {
                        bundle = new Bundle();
                        caldroidFragment.setArguments(bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();

                    caldroidFragment.setArguments(bundle);
                }
                // The tag matches the fragment key given to restoreDialogStatesFromKey above.
                caldroidFragment.show(getSupportFragmentManager(),
                        "CALDROID_DIALOG_FRAGMENT");
            }
        });
    }

    /**
     * Fetches the role-mapping settings for categoryId with a 120-second timeout. If receive
     * enables attendance, the batch chain starts with getAllottedBatch. Otherwise the user is sent
     * to the dashboard.
     */
    private RequestQueue checkSettingValue() {
        String url = partUrl + "RoleMapping?categoryId=" + categoryId;

        // The attendance load and bulk actions share attendanceQueue; the others build their own.
        RequestQueue queue = Volley.newRequestQueue(TeacherNdimAttendance.this);
        // prepare the Request
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // If this throws JSONException, the catch below skips both the branch
                            // and the dialog dismissal, and no batch requests start.
                            receive(response);
                            if (attendanceSetting == false) {
                                Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(TeacherNdimAttendance.this, DashboardActivityStudent.class);
                                startActivity(intent);
                            } else {
                                getAllottedBatch();
                            }
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TeacherNdimAttendance.this, "Try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-contextID", contextId);
                headers.put("X-RX", roleId);
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120*1000, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * Scans every row, but only rows with groupId 5 and settingKey "studentattendance" count, and
     * the last such row decides the flag. An empty array, or no matching row, leaves
     * attendanceSetting false. A row without groupId or settingKey throws JSONException to the
     * caller.
     */
    private void receive(String response) throws JSONException {

        JSONArray jsonArray = new JSONArray(response);

        if (jsonArray.length() == 0) {

        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int groupId = jsonObject.getInt("groupId");
                String settingKey = jsonObject.getString("settingKey");
                if (groupId == 5 && settingKey.equals("studentattendance")) {
                    Boolean settingValue = jsonObject.getBoolean("settingValue");

                    if (settingValue == true) {
                        attendanceSetting = true;
                    } else {
                        attendanceSetting = false;
                    }
                } // End of If Statement
            }
        }
    }

    /**
     * Fetches this user's batch mappings. On success it stores their ids and passes them straight
     * to getBatchDetails, so the batch list request waits for this one.
     */
    private RequestQueue getAllottedBatch() {
        String url = partUrl + "EmployeeBatchMapping?userId=" + userIdString;

        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveAllottedBatchData(response);
                            getBatchDetails(allottedBatchId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * A new id list replaces the old one on each call. For an empty response the list stays empty,
     * every batch is filtered out later, and EmptyBatchDialog is shown.
     */
    private void receiveAllottedBatchData(String response) throws JSONException, ParseException {
        allottedBatchId = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() == 0) {
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String batchId = jsonObject.getString("batchId");
                allottedBatchId.add(batchId);
            }
        }
    }

    /**
     * The parameter has the same name as the field. The listener uses the list passed in, which is
     * the one just filled by receiveAllottedBatchData.
     */
    private RequestQueue getBatchDetails(final ArrayList<String> allottedBatchId) {
        String url = partUrl + "Batch/" + contextId + "?y=0";
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveBatchData(response, allottedBatchId);
                            // A size of 1 means only the placeholder is left, so none of the
                            // context's batches matched an allotted id.
                            if (allBatch.size() == 1) {
                                new EmptyBatchDialog().showDialog(TeacherNdimAttendance.this, 1);

                            }
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * Walks each course's "batchs" array and keeps only batches whose id appears in
     * allottedBatchId, comparing ids as strings. Each match adds a label and its id at the same
     * index. For example, course "Grade 5" with batch "A" becomes "Grade 5(A)".
     */
    private void receiveBatchData(String response, ArrayList<String> allottedBatchId) throws JSONException, ParseException {

        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() == 0) {
        } else {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String courseName = jsonObject.getString("courseName");
                JSONArray batchArray = jsonObject.getJSONArray("batchs");
                if (batchArray.length() == 0) {

                } else {
                    for (int j = 0; j < batchArray.length(); j++) {
                        JSONObject batchObject = batchArray.getJSONObject(j);
                        String id = batchObject.getString("id");
                        if (allottedBatchId.contains(id)) {
                            String batchName = batchObject.getString("batchName");
                            String course = courseName + "(" + batchName + ")";
                            allBatch.add(course);
                            allBatchId.add(id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the subjects mapped to this user for batchIdIndex. On success the subject spinner
     * adapter is notified and the subject progress dialog closes.
     */
    private RequestQueue getSubjectDetails() {
        String url = partUrl + "EmployeeSubjectMapping?userid=" + userIdString + "&batchid=" + batchIdIndex;
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        // prepare the Request
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveSubjectData(response);
                            // This happens only when the response held no rows, because every row
                            // adds one entry.
                            if (subName.size() == 1) {
                                batchSpinner.performClick();
                            }
                            ndimSubjectSpinnerAdapter.notifyDataSetChanged();
                            dialogsUtils2.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils2.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * Resets the subject lists to the placeholder and then appends one id and name per row. The
     * lists stay index-aligned, with the name at i matching the id at i. Empty or "null" names
     * show as "-".
     */
    private void receiveSubjectData(String response) throws JSONException, ParseException {
        sub_Batch = new ArrayList<>();
        subName.clear();
        subjectIdArray.clear();
        subName.add("Select Subject");
        subjectIdArray.add("0");
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() == 0) {
            // An empty response also reopens the batch spinner so another batch can be chosen.
            Toast.makeText(getApplicationContext(), "Sorry no subject is allotted to you. Try another batch",
                    Toast.LENGTH_SHORT).show();
            batchSpinner.performClick();
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String subjectName = jsonObject.getString("subjectName");
                if (subjectName.equals("") || subjectName.equals("null")) {
                    subjectName = "-";
                }
                String batchid = jsonObject.getString("batchId");
                sub_Batch.add(batchid);
                String subjectId = jsonObject.getString("subjectId");
                subjectIdArray.add(subjectId);
                subName.add(subjectName);
            }
        }
    }

    /**
     * Loads the holiday list. A failure is only logged, so holidayDateList stays empty and the
     * screen carries on.
     */
    private RequestQueue getHolidaysForCalendar() {
        String url = partUrl + "Holiday";
        RequestQueue queue = Volley.newRequestQueue(TeacherNdimAttendance.this);

        // prepare the Request
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveHolidaysList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-contextID", contextId);
                headers.put("X-RX", roleId);
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120*1000, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * The first pass collects raw startDate strings. The second parses each as
     * yyyy-MM-dd'T'HH:mm:ss and keeps only the date part in holidayDateList, in the same order.
     * holidayDates is not cleared first, so a second call would add every date again.
     */
    private void receiveHolidaysList(String response) throws JSONException {

        JSONArray jsonArray = new JSONArray(response);
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject jsonObject = jsonArray.getJSONObject(j);
            String stDate = jsonObject.getString("startDate");
            holidayDates.add(stDate);
        }

        for (int i = 0; i < holidayDates.size(); i++) {
            stringDate = holidayDates.get(i);
            SimpleDateFormat dateReceived = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                formatDate = dateReceived.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateRequired = new SimpleDateFormat("yyyy-MM-dd");
            newFormatDate = dateRequired.format(formatDate);
            holidayDateList.add(newFormatDate);
        }
    }

    /**
     * The parameters have the same names as the fields, so these are the values given by the
     * caller. SubjectId is added to the query only when a subject id is present. The start date
     * always comes from newFormatedDate.
     */
    private RequestQueue getDefaultAttendance(final String batchIdIndex, final String subjectIdIndex) {
        String url = "";
        if (subjectIdIndex.equals("")) {
            url = partUrl + "AttendanceReport/GetAppAttendanceFilterForStudent?batchId=" + batchIdIndex + "&startDate=" + newFormatedDate;
        } else {
            url = partUrl + "AttendanceReport/GetAppAttendanceFilterForStudent?batchId=" + batchIdIndex + "&startDate=" + newFormatedDate + "&SubjectId=" + subjectIdIndex;
        }

        // This uses the shared queue, so onDestroy stops it along with the bulk actions.
        RequestQueue queue = attendanceQueue;
        // prepare the Request
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A fresh adapter is built on each load from the parallel lists just
                            // filled. It also gets the session values, the current date, the
                            // holiday dates and the batch and subject ids.
                            receiveAttendanceData(response);
                            attendanceListAdapter = new AttendanceListAdapter(TeacherNdimAttendance.this,
                                    stName, admissionNumber, attendanceId, attendanceUserId,
                                    isAbsent, newFormatedDate, batchIdIndex, organizationId, accessToken, userIdString, roleId, contextId, holidayDateList,
                                    subjectIdIndex, attendance_Label);
                            attendanceList.setAdapter(attendanceListAdapter);
                            dialogsUtils2.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils2.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * Replaces all seven per-student lists and appends one entry per row to each, so index i
     * refers to the same student in every list. A row missing attendanceID, attendeeUserID,
     * isAbsent, organizationId, admissionNumber or attendanceLabel throws JSONException and leaves
     * the lists partly filled.
     */
    private void receiveAttendanceData(String response) throws JSONException, ParseException {
        Boolean present = false;
        attendance_Label = new ArrayList<>();
        attendanceId = new ArrayList<String>();
        attendanceUserId = new ArrayList<String>();
        isAbsent = new ArrayList<>();
        organizationId = new ArrayList<>();
        stName = new ArrayList<>();
        admissionNumber = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() == 0) {
        } else {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                String attendid = jsonObject.getString("attendanceID");
                String userID = jsonObject.getString("attendeeUserID");
                Boolean absent = jsonObject.getBoolean("isAbsent");
                String orgID = jsonObject.getString("organizationId");
                String sName;
                // A missing name part becomes "-", while an empty or "null" part becomes "". Parts
                // are joined with single spaces and upper-cased. For example, first "anna", no
                // middleName and last "null" gives "ANNA - ".
                if (jsonObject.has("firstName")) {
                    String first = jsonObject.getString("firstName");
                    if (first.equals("") || first.equals("null")) {
                        first = "";
                    }
                    sName = first;

                } else {
                    sName = "-";
                }

                String middleName;
                if (jsonObject.has("middleName")) {
                    middleName = jsonObject.getString("middleName");
                    if (middleName.equals("") || middleName.equals("null")) {
                        middleName = "";
                    }
                    sName = sName + " " + middleName;
                } else {
                    sName = sName + " " + "-";

                }

                if (jsonObject.has("lastName")) {
                    String last = jsonObject.getString("lastName");
                    if (last.equals("") || last.equals("null")) {
                        last = "";
                    }

                    sName = sName + " " + last;

                } else {
                    sName = sName + " " + "-";
                }

                String adNo = jsonObject.getString("admissionNumber");
                String attendanceLabel = jsonObject.getString("attendanceLabel");

                sName = sName.toUpperCase();
                attendanceId.add(attendid);
                attendanceUserId.add(userID);

                // The flag is stored inverted as an int: absent true becomes 0 and absent false
                // becomes 1.
                if (absent.equals(true)) {
                    isAbsent.add(new AbsentModelClass(0));
                } else if (absent.equals(false)) {
                    isAbsent.add(new AbsentModelClass(1));
                }
                stName.add(new CheckModelClass(sName));
                admissionNumber.add(new CheckModelClass(adNo));
                organizationId.add(orgID);
                attendance_Label.add(new AttendanceLabelModel(attendanceLabel));
            }
        }
    }

    /**
     * Fetches the organization for contextId and stores its instituteType. A failure is only
     * logged.
     */
    private RequestQueue getOrganizationData() {
        String url = partUrl + "Organization/GetByOrganizationId/" + contextId;

        RequestQueue queue = Volley.newRequestQueue(this);

        // prepare the Request
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveInstituteType(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("error", error.toString());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-RX", roleId);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * The response is expected to be a single JSON object with an instituteType key. A missing key
     * throws JSONException, which the caller catches.
     */
    private void receiveInstituteType(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        instituteType = jsonObject.getString("instituteType");
    }

    /**
     * POSTs isAbsent false to PresentAll for the selected batch, subject and date. batchInt and
     * subjectInt are set together with the string ids in the spinner listeners, so the body and
     * the reload after it refer to the same selection.
     */
    private RequestQueue setPresentAll() {
        String url = partUrl + "PresentAll";
        RequestQueue queue = attendanceQueue;

        JSONObject object = new JSONObject();

        try {

            object.put("batchId", batchInt);
            object.put("subjectId", subjectInt);
            object.put("absentDate", newFormatedDate);
            object.put("isAbsent", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("URL", url);
        Log.i("Object", object.toString());
        // JsonObjectRequest hands any reply that does not parse as a JSON object to the error
        // listener. That includes an empty body, which then leads to the dashboard.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                // The list is reloaded from the server, so it shows the stored state rather than
                // an assumed one.
                getDefaultAttendance(batchIdIndex, subjectIdIndex);
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(TeacherNdimAttendance.this, "All students are marked as present.", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(TeacherNdimAttendance.this, "Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(TeacherNdimAttendance.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);


                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * Same endpoint, method and body as setPresentAll except that isAbsent is true, and the
     * timeout is 120 seconds instead of 30.
     */
    private RequestQueue setAbsentAll() {
        String url = partUrl + "PresentAll";
        RequestQueue queue = attendanceQueue;

        JSONObject object = new JSONObject();

        try {

            object.put("batchId", batchInt);
            object.put("subjectId", subjectInt);
            object.put("absentDate", newFormatedDate);
            object.put("isAbsent", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                getDefaultAttendance(batchIdIndex, subjectIdIndex);
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(TeacherNdimAttendance.this, "All students are marked as absent.", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.e("error", error.toString());
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(TeacherNdimAttendance.this, "Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(TeacherNdimAttendance.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * Sends the same body as setPresentAll, with isAbsent false, to the same endpoint but with PUT
     * rather than POST. It uses a 120-second timeout.
     */
    private RequestQueue setDeleteAll() {
        String url = partUrl + "PresentAll";
        RequestQueue queue = attendanceQueue;

        JSONObject object = new JSONObject();
        try {
            object.put("batchId", batchInt);
            object.put("subjectId", subjectInt);
            object.put("absentDate", newFormatedDate);
            object.put("isAbsent", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // On success the list is reloaded for the same batch, subject and date.
                getDefaultAttendance(batchIdIndex, subjectIdIndex);
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(TeacherNdimAttendance.this, "All attendance record deleted successfully.", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a timeout, the progress dialog is dismissed and the screen does not navigate
                // away. Any other error dismisses the dialog and returns to the dashboard.
                if (error instanceof TimeoutError) {
                    Log.e("TimeOutError", error.toString());
                    dialogsUtils2.dismissProgressDialog();
                    Toast.makeText(TeacherNdimAttendance.this, "Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("error", error.toString());
                    dialogsUtils2.dismissProgressDialog();
                    Toast.makeText(TeacherNdimAttendance.this, "Please try again later", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(TeacherNdimAttendance.this, DashboardActivityStudent.class);
                    startActivity(intent);
                }
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);


                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }


    /**
     * Applies the toolbar title again each time the screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbarName.setText("Attendance");
    }

    @Override
    public void onDestroy() {
        // Stopping the shared queue halts the attendance loads and bulk actions. Requests on the
        // per-call queues are not stopped here.
        if (attendanceQueue != null) {
            attendanceQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem changePasswordItem = menu.findItem(R.id.action_change_password);

        // The leading "*" is only a slot for the icon: the ImageSpan over characters 0 to 1 draws
        // the drawable in its place, and the spaces pad the label.
        SpannableStringBuilder changePasswordText = new SpannableStringBuilder("*     Change Password");
        changePasswordText.setSpan(new ImageSpan(TeacherNdimAttendance.this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePasswordItem.setTitle(changePasswordText);

        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutText = new SpannableStringBuilder("*     Logout");
        logoutText.setSpan(new ImageSpan(TeacherNdimAttendance.this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(logoutText);


        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Shows a toast with the new orientation whenever this activity receives a configuration
        // change.
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
    }

    private void responseAbsentAll() {
    }


}
