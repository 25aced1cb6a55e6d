/*
 * Backs the dashboard grid: it takes a list of menu entries, pads it with id-0 blanks until its
 * size is a multiple of three, and binds each entry's title, numeric id and icon into an inflated
 * grid cell. Each cell's click listener reads the role string given at construction and sends role
 * "1" to the student handler and role "2" to the teacher handler, ignoring ids of zero or below.
 * Both handlers map a menu id to a screen, first reporting the tap through the host's
 * fireBaseEvents method when the context is a DashboardActivityStudent and then starting the
 * activity. Ids with no screen show an "Under Development" toast instead. The menu list is shared
 * with the caller and padded in place.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetia.android.maplepre.MBFeedbackActivity;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.AssignmentActivity;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.activities.AttendanceActivity;
import com.norvetia.android.maplepre.activities.AttendanceCollegeActivity;
import com.norvetia.android.maplepre.activities.CalendarActivity;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.ExaminationActivity;
import com.norvetia.android.maplepre.activities.FacultyFeedbackActivity;
import com.norvetia.android.maplepre.activities.FeePaymentActivity;
import com.norvetia.android.maplepre.activities.GalleryActivity;
import com.norvetia.android.maplepre.activities.InventoryActivity;
import com.norvetia.android.maplepre.activities.MyProfileActivity;
import com.norvetia.android.maplepre.activities.MyProfileActivityTeachers;
import com.norvetia.android.maplepre.activities.QRScannerActivity;
import com.norvetia.android.maplepre.activities.SocialMediaActivity;
import com.norvetia.android.maplepre.activities.StudentApplyLeaveReportActivity;
import com.norvetia.android.maplepre.activities.StudentCircularListActivity;
import com.norvetia.android.maplepre.activities.StudentCommunicationActivity;
import com.norvetia.android.maplepre.activities.StudentDocumentUploadActivity;
import com.norvetia.android.maplepre.activities.StudentReferralActivity;
import com.norvetia.android.maplepre.activities.StudentScottListActivity;
import com.norvetia.android.maplepre.activities.SyllabusActivity;
import com.norvetia.android.maplepre.activities.TeacherApplyLeave;
import com.norvetia.android.maplepre.activities.TeacherAttendanceReportActivity;
import com.norvetia.android.maplepre.activities.TeacherEventListActivity;
import com.norvetia.android.maplepre.activities.TeacherReferralListingActivity;
import com.norvetia.android.maplepre.activities.TeacherScottListActivity;
import com.norvetia.android.maplepre.activities.TeacherTransportActivity;
import com.norvetia.android.maplepre.activities.TeachersApplyStudentLeave;
import com.norvetia.android.maplepre.activities.TeachersAttendanceActivity;
import com.norvetia.android.maplepre.activities.TeachersCircularActivity;
import com.norvetia.android.maplepre.activities.TeachersDiaryActivity;
import com.norvetia.android.maplepre.activities.TeachersEventActivity;
import com.norvetia.android.maplepre.activities.TeachersGalleryActivity;
import com.norvetia.android.maplepre.activities.TeachersSmsActivity;
import com.norvetia.android.maplepre.activities.TimeTableActivity;
import com.norvetia.android.maplepre.activities.TransportActivity;
import com.norvetia.android.maplepre.activities.TransportAttendanceActivity;
import com.norvetia.android.maplepre.activities.VisitorExitActivity;
import com.norvetia.android.maplepre.activities.VisitorFeedback;
import com.norvetia.android.maplepre.activities.VisitorsPassActivity;
import com.norvetia.android.maplepre.model.DashboardMenuItemEntity;
import com.norvetia.android.maplepre.model.DataModel;

import java.util.ArrayList;

public class DashboardGridViewAdapter extends BaseAdapter {
    /**
     * Used for inflation, toasts, the preference lookup and every startActivity call. The intents
     * carry no FLAG_ACTIVITY_NEW_TASK, so this is expected to be an Activity. Only a
     * DashboardActivityStudent host receives the analytics calls.
     */
    Context context;
    ArrayList<DataModel> data;
    /**
     * This is the same list object the caller passed in, not a copy, so the padding added in the
     * constructor is visible to the caller too. Both getView and the click listener index into it
     * by grid position.
     */
    private ArrayList<DashboardMenuItemEntity> menuItemEntities;
    /**
     * roleId picks the click handler: "1" goes to the student map, "2" to the teacher map, and
     * anything else leaves taps inert. userFullName is passed unchanged as the first argument of
     * every analytics call.
     */
    private String roleId, userFullName;

    /**
     * The list must be non-null, since padding calls size() on it. A list that is already padded
     * keeps its size, so building a second adapter over the same list adds nothing more.
     */
    public DashboardGridViewAdapter(Context context, ArrayList<DashboardMenuItemEntity> menuItemEntities, String roleId, String userFullName) {
        this.context = context;
        this.menuItemEntities = menuItemEntities;
        // Runs before getCount can be called, so the grid sees the padded size from the start. It
        // touches only the list, so running it before the role fields are set has no effect on
        // them.
        applyGridViewFix();

        this.roleId = roleId;
        this.userFullName = userFullName;
    }


    // pads the menu with empty items (id 0) so the last grid row is filled
    private void applyGridViewFix() {
        // An empty list skips padding and stays empty, which gives a grid with no cells.
        if (menuItemEntities.size() > 0) {
            // The bound size % 3 is re-read after every add, so the loop stops as soon as the size
            // is a multiple of three. With 4 items: 4%3=1, so one is added (5); at ab=1, 5%3=2, so
            // another is added (6); at ab=2, 6%3=0 and the loop stops. With 5 items: one is added
            // (6), then ab=1 is not below 0. With 1 item it grows to 3, and with 6 items nothing
            // is added.
            for (int ab = 0; ab < (menuItemEntities.size() % 3); ab++) {
                DashboardMenuItemEntity dashboardMenuItemEntity = new DashboardMenuItemEntity();
                // Id 0 marks a blank cell. The click listener only dispatches ids above zero, so
                // taps on padding do nothing.
                dashboardMenuItemEntity.setId(0);
                menuItemEntities.add(dashboardMenuItemEntity);
            }
        }
    }

    @Override
    public int getCount() {
        // Includes the padding entries, so for any non-empty list the count is a multiple of
        // three.
        return menuItemEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. getView reads menuItemEntities directly, so the binding
        // and click paths here never use this value.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports 0. The menu id used for dispatch comes from the entity, not from
        // this method.
        return 0;
    }


    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        // A null convertView means no recycled cell is available, so a fresh one is inflated.
        // Otherwise the recycled cell is rebound below, and the text, id label, icon and click
        // listener are all overwritten.
        if (convertView == null) {

            gridView = new View(context);

            gridView = inflater.inflate(R.layout.grid_view_items, null);

        } else {
            gridView = convertView;
        }

        // set value into textview
        TextView textView = gridView
                .findViewById(R.id.textView);

        // This second label shows the entity's numeric id as text, so padding cells show "0".
        TextView textView1 = gridView
                .findViewById(R.id.textView1);

        // set icon of the menu item
        ImageView imageView = gridView
                .findViewById(R.id.imageView);

        LinearLayout dashboard_list_id = gridView.findViewById(R.id.dashboard_list_id);
        // The entity is looked up by position on each bind, so a recycled cell shows the entry at
        // its new position, not the one it held before.
        DashboardMenuItemEntity dashboardMenuItemEntity = menuItemEntities.get(position);

        textView.setText(dashboardMenuItemEntity.getTitle());
        textView1.setText(String.valueOf(dashboardMenuItemEntity.getId()));

        imageView.setImageDrawable(dashboardMenuItemEntity.getIcon());

        // The listener is replaced on every bind, which matters for recycled cells. It captures
        // this call's position, so a reused cell never dispatches the menu id of the entry it
        // showed earlier. The whole row layout takes the tap, not only the icon or the text.
        dashboard_list_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching on a String throws NullPointerException at tap time if roleId is null.
                // Any role other than "1" or "2" matches no case, so the tap is ignored.
                switch (roleId) {
                    case "1":
                        // The entity is read again from the list at tap time rather than reused
                        // from the bind. An id of 0 (padding) or below skips dispatch entirely.
                        if (menuItemEntities.get(position).getId() > 0) {
                            getStudentDashboardHandler(menuItemEntities.get(position).getId());
                        }
                        break;
                    // Dispatch works the same way as for role "1" but uses the teacher map, so the
                    // same id can open different screens for the two roles; for example, id 1
                    // opens attendance for a teacher and the profile for a student.
                    case "2":
                        if (menuItemEntities.get(position).getId() > 0) {
                            getTeacherDashboardHandler(menuItemEntities.get(position).getId());
                        }
                        break;
                }
            }
        });

        return gridView;
    }


    /**
     * Maps a teacher menu id to its screen. Each mapped case reports the tap with the full name,
     * an event name and a label, then starts the activity. The order of the cases in the switch
     * does not affect matching; id 2 appearing after id 3 changes nothing.
     */
    private void getTeacherDashboardHandler(int menuItemId) {
        switch (menuItemId) {
            case 1:
                // The instanceof check keeps the cast from throwing when another host uses the
                // adapter. In that case only the report is skipped and the screen still opens.
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "attendance_button_click", "attendance");
                }
                // The intent carries no extras, so the target screen gets no data from the tapped
                // cell and must load its own.
                Intent attendance_teacher = new Intent(context, TeachersAttendanceActivity.class);
                context.startActivity(attendance_teacher);
                break;
            case 3:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "profile_button_click", "profile");
                }
                Intent profile_teacher = new Intent(context, MyProfileActivityTeachers.class);
                context.startActivity(profile_teacher);
                break;
            // Teacher id 2 has no screen and shows the same placeholder toast as unknown ids.
            case 2:
                Toast.makeText(context, "Under Development", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "gallary_button_click", "gallary");
                }
                Intent gallery_teacher = new Intent(context, TeachersGalleryActivity.class);
                context.startActivity(gallery_teacher);
                break;
            case 5:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "apply_student_leave_button_click", "apply_student_leave");
                }
                Intent apply_leave_teacher = new Intent(context, TeachersApplyStudentLeave.class);
                context.startActivity(apply_leave_teacher);
                break;
            case 6:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "teacher_apply_leave_button_click", "teacher_apply_leave");
                }
                // Ids 6 and 15 both open TeacherApplyLeave and report the same event name and
                // label, so the two tiles behave identically.
                Intent teacher_leave = new Intent(context, TeacherApplyLeave.class);
                context.startActivity(teacher_leave);
                break;
            case 7:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "visitors_pass_button_click", "visitors_pass");
                }
                Intent visitorpass_teacher = new Intent(context, VisitorsPassActivity.class);
                context.startActivity(visitorpass_teacher);
                break;
            case 8:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "circular_button_click", "circular");
                }
                Intent noticeboard_teacher = new Intent(context, TeachersCircularActivity.class);
                context.startActivity(noticeboard_teacher);
                break;
            case 9:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "event_button_click", "event");
                }
                Intent event_teacher = new Intent(context, TeachersEventActivity.class);
                context.startActivity(event_teacher);
                break;
            case 10:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "dairy_button_click", "diary");
                }
                Intent diary_teacher = new Intent(context, TeachersDiaryActivity.class);
                context.startActivity(diary_teacher);
                break;
            case 11:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "visitor_exit_button_click", "teacher_visitor_exit_key");
                }
                Intent exit_teacher = new Intent(context, VisitorExitActivity.class);
                context.startActivity(exit_teacher);
                break;
            case 12:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "teacher_transport_button_click", "teacher_transport_schedual");
                }
                Intent transport_teacher = new Intent(context, TeacherTransportActivity.class);
                context.startActivity(transport_teacher);
                break;
            case 13:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "sms_button_click", "sms");
                }
                Intent sms_teacher = new Intent(context, TeachersSmsActivity.class);
                context.startActivity(sms_teacher);
                break;
            case 14:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "social_layout_button_click", "teacher_social_media");
                }
                Intent social_teacher = new Intent(context, SocialMediaActivity.class);
                context.startActivity(social_teacher);
                break;
            case 15:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "teacher_apply_leave_button_click", "teacher_apply_leave");
                }
                Intent apply_leave_teacher_pos1 = new Intent(context, TeacherApplyLeave.class);
                context.startActivity(apply_leave_teacher_pos1);
                break;
            case 16:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "qr_scanner_button_click", "teacher_qr_scanner");
                }
                Intent qr_scanner_teacher = new Intent(context, QRScannerActivity.class);
                context.startActivity(qr_scanner_teacher);
                break;
            case 17:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "visitors_feedback_button_click", "teacher_visitor_feedback");
                }
                Intent visitors_feedback_teacher = new Intent(context, VisitorFeedback.class);
                context.startActivity(visitors_feedback_teacher);
                break;
            case 18:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "transport_attendance_button_click", "transport_attendance");
                }
                Intent transport_attendance_teacher = new Intent(context, TransportAttendanceActivity.class);
                context.startActivity(transport_attendance_teacher);
                break;
            case 19:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "student_scott_button_click", "scott_list_button");
                }
                Intent teacher_scott = new Intent(context, TeacherScottListActivity.class);
                context.startActivity(teacher_scott);
                break;
            case 20:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "my_attendance_button_click", "my_attendnace_report_button");
                }
                Intent attendance_report_teacher = new Intent(context, TeacherAttendanceReportActivity.class);
                context.startActivity(attendance_report_teacher);
                break;
            case 21:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "communication_button_click", "teacher communication");
                }
                // Teacher id 21 opens the same communication screen as student id 24, with the
                // same event name but a different label.
                Intent teacher_communication = new Intent(context, StudentCommunicationActivity.class);
                context.startActivity(teacher_communication);
                break;
            case 22:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "teacher_referral_button_click", "teacher_referral");
                }
                Intent referral_teacher = new Intent(context, TeacherReferralListingActivity.class);
                context.startActivity(referral_teacher);
                break;
            // Reached by ids above 22, since the click guard never passes zero or negative ids
            // here, and by any other id without a case; all of them get the placeholder toast.
            default:
                Toast.makeText(context, "Under Development", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Maps a student menu id to its screen, using the same report-then-start pattern and the same
     * instanceof guard as the teacher map. Ids 12, 16 and 19, and any id above 24, show the
     * placeholder toast instead.
     */
    private void getStudentDashboardHandler(int menuItemId) {
        switch (menuItemId) {
            case 1:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "profile_button_click", "Student profile");
                }
                Intent profile_student = new Intent(context, MyProfileActivity.class);
                context.startActivity(profile_student);
                break;
            // Student id 2 is the only case whose target depends on stored state. "College".equals
            // returns false for null or any other value, so a missing institute type opens
            // AttendanceActivity. The preference is read at each tap, so a changed value takes
            // effect without rebuilding the adapter.
            case 2:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "attendance_button_click", "Student attendance");
                }
                // A college's students see their attendance per subject (instituteType stored at login)
                Intent attendance_student = new Intent(context, "College".equals(AppPreferenceHandler.getInstituteType(context)) ? AttendanceCollegeActivity.class : AttendanceActivity.class);
                context.startActivity(attendance_student);
                break;
            case 3:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "gallery_button_click", "Student gallery");
                }
                Intent gallery_student = new Intent(context, GalleryActivity.class);
                context.startActivity(gallery_student);
                break;
            case 4:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "fee_button_click", "Student fee");
                }
                Intent fee_student = new Intent(context, FeePaymentActivity.class);
                context.startActivity(fee_student);
                break;
            case 5:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "leave_button_click", "Student leave");
                }
                Intent leave_student = new Intent(context, StudentApplyLeaveReportActivity.class);
                context.startActivity(leave_student);
                break;
            case 6:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "timetable_button_click", "Student timetable");
                }
                Intent timetable_student = new Intent(context, TimeTableActivity.class);
                context.startActivity(timetable_student);
                break;
            case 7:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "examination_button_click", "Student exam");
                }
                Intent exam_student = new Intent(context, ExaminationActivity.class);
                context.startActivity(exam_student);
                break;
            case 8:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "noticeboard_button_click", "Student notice board");
                }
                Intent noticeboard_student = new Intent(context, StudentCircularListActivity.class);
                context.startActivity(noticeboard_student);
                break;
            case 9:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "assignment_button_click", "Student assignment");
                }
                Intent assignment_student = new Intent(context, AssignmentActivity.class);
                context.startActivity(assignment_student);
                break;
            case 13:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "calendar_button_click", "Student calendar");
                }
                Intent calendar_student = new Intent(context, CalendarActivity.class);
                context.startActivity(calendar_student);
                break;
            case 10:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "faculty_feedback_button_click", "Student faculty feedback");
                }
                // Id 10 reports the same event name and label as id 17 but opens
                // MBFeedbackActivity, while id 17 opens FacultyFeedbackActivity.
                Intent mb_feedback_student = new Intent(context, MBFeedbackActivity.class);
                context.startActivity(mb_feedback_student);
                break;
            case 14:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "inventory_layout_button_click", "Student inventory");
                }
                Intent inventory_student = new Intent(context, InventoryActivity.class);
                context.startActivity(inventory_student);
                break;
            case 15:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "social_layout_button_click", "Student Social Meadia");
                }
                // Teacher id 14 opens this same SocialMediaActivity under the same event name,
                // with a different label.
                Intent social_student = new Intent(context, SocialMediaActivity.class);
                context.startActivity(social_student);
                break;
            // Ids 12 and 16 fall through to one placeholder toast; id 19 reaches the same toast
            // through default.
            case 12:
            case 16:
                Toast.makeText(context, "Under Development", Toast.LENGTH_SHORT).show();
                break;
            case 17:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "faculty_feedback_button_click", "Student faculty feedback");
                }
                Intent faculty_feedback_student = new Intent(context, FacultyFeedbackActivity.class);
                context.startActivity(faculty_feedback_student);
                break;
            case 18:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "syllabus_button_click", "Student syllabus");
                }
                Intent syllabus_student = new Intent(context, SyllabusActivity.class);
                context.startActivity(syllabus_student);
                break;
            case 11:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "transport_button_click", "Student transport");
                }
                Intent transport_student = new Intent(context, TransportActivity.class);
                context.startActivity(transport_student);
                break;
            case 20:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "referral_button_click", "referral");
                }
                Intent referral_student = new Intent(context, StudentReferralActivity.class);
                context.startActivity(referral_student);
                break;
            case 21:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "scott_button_click", "Student scott");
                }
                Intent scott_student = new Intent(context, StudentScottListActivity.class);
                context.startActivity(scott_student);
                break;
            case 22:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "document_button_click", "Student document");
                }
                Intent document_student = new Intent(context, StudentDocumentUploadActivity.class);
                context.startActivity(document_student);
                break;
            case 23:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "event_button_click", "Student event");
                }
                // Student id 23 opens TeacherEventListActivity, a screen the teacher map itself
                // never opens; teachers reach events through TeachersEventActivity at id 9.
                Intent event_student = new Intent(context, TeacherEventListActivity.class);
                context.startActivity(event_student);
                break;
            case 24:
                if (context instanceof DashboardActivityStudent) {
                    ((DashboardActivityStudent) context).fireBaseEvents(userFullName, "communication_button_click", "Student communication");
                }
                Intent communication_student = new Intent(context, StudentCommunicationActivity.class);
                context.startActivity(communication_student);
                break;
            // Catches id 19, any id above 24 and any other unmapped positive id.
            default:
                Toast.makeText(context, "Under Development", Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
