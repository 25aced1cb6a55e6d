// Stand-in for the school server (not the real one): the teacher's attendance of a batch (daily or
// per subject), marking students absent or present, a college student's marks per subject, leaves a
// teacher applies for a student or accepts/rejects, the teacher's own absence report and
// subject-wise "no count" days, computed from the collections "users", "Batch",
// "EmployeeSubjectMapping", "Attendance", "StudentLeave" and "AttendanceSubjectWiseNoCountAbsentDay".
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import static schoolserver.SchoolServer.field;
import static schoolserver.SchoolServer.text;

/**
 * Storage shapes:
 * - Attendance: as posted ({attendeeUserID, absentDate yyyy-MM-dd, batchId, organizationId, markedBy, [subjectId]})
 *   plus attendanceID and isAbsent; one per absent day. A subject-wise record is first stored present
 *   (isAbsent false) and turns absent when posted again; deleting it makes it present again.
 * - StudentLeave: {userId, batchId, reason, startDate, endDate (yyyy-MM-dd...), status 0 applied, 1 accepted, 2 rejected}.
 * - AttendanceSubjectWiseNoCountAbsentDay: as posted ({subjectId, absentDate, reason}) plus batchId,
 *   isDeleted false and absentDate as yyyy-MM-ddT00:00:00.
 */
final class TeacherAttendanceRoutes {

    private TeacherAttendanceRoutes() {
    }

    static void register(SchoolServer s) {
        s.route("GET", "AttendanceReport/GetAppAttendanceFilterForStudent", r -> {
            String date = r.query.get("startDate"), subject = r.query.get("SubjectId");
            JsonArray out = new JsonArray();
            for (JsonObject u : s.records("users")) {
                if (!"1".equals(text(u.get("roleId"))) || !r.query.get("batchId").equals(text(u.get("batchId")))) {
                    continue;
                }
                JsonObject mark = absence(s, text(u.get("userId")), date, subject);
                boolean absent = mark != null && mark.get("isAbsent").getAsBoolean();
                JsonObject row = new JsonObject();
                row.addProperty("attendanceID", mark == null ? "0" : text(mark.get("attendanceID")));
                row.add("attendeeUserID", u.get("userId"));
                row.addProperty("isAbsent", absent);
                row.add("organizationId", u.get("organizationId"));
                for (String k : new String[]{"firstName", "middleName", "lastName", "admissionNumber"}) {
                    row.add(k, u.get(k));
                }
                row.add("mobileNumber", u.get("smsMobileNumber"));
                row.addProperty("attendanceLabel", mark == null ? "--" : absent ? "A" : "P");
                out.add(row);
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "Attendance", r -> {
            JsonObject body = r.json();
            JsonObject mark = absence(s, text(field(body, "attendeeUserID")), text(body.get("absentDate")), text(body.get("subjectId")));
            if (mark != null) {
                mark.addProperty("isAbsent", true);
                return SchoolServer.Reply.json(mark);
            }
            body.addProperty("isAbsent", !body.has("subjectId"));
            JsonObject rec = s.insert("Attendance", body, r.user);
            rec.add("attendanceID", rec.get("id"));
            return SchoolServer.Reply.json(rec);
        });
        s.route("DELETE", "Attendance/", r -> {
            for (Iterator<JsonObject> it = s.records("Attendance").iterator(); it.hasNext(); ) {
                JsonObject rec = it.next();
                if (r.tail.equals(text(rec.get("id")))) {
                    if (rec.has("subjectId")) {
                        rec.addProperty("isAbsent", false);
                    } else {
                        it.remove();
                    }
                    return SchoolServer.Reply.json(new JsonObject());
                }
            }
            return SchoolServer.Reply.refuse(404, "No such attendance record.");
        });
        // A teacher applies for a student of a batch; it is stored and listed (GET StudentLeave) as the
        // student's own; a live leave of the student overlapping the days answers 403.
        s.route("POST", "Leave", r -> {
            JsonObject body = r.json();
            JsonObject student = s.find("users", "userId", text(body.get("userId")));
            if (student == null) {
                return SchoolServer.Reply.refuse(400, "No such student.");
            }
            for (JsonObject leave : s.records("StudentLeave")) {
                int status = leave.has("status") ? leave.get("status").getAsInt() : 0;
                if (text(body.get("userId")).equals(text(leave.get("userId"))) && status != 2 && status != 4
                        && day(leave.get("startDate")).compareTo(day(body.get("endDate"))) <= 0
                        && day(leave.get("endDate")).compareTo(day(body.get("startDate"))) >= 0) {
                    return SchoolServer.Reply.refuse(403, "Leave already applied for these days.");
                }
            }
            body.add("batchId", student.get("batchId"));
            body.addProperty("status", 0);
            return SchoolServer.Reply.json(s.insert("StudentLeave", body, r.user));
        });
        // The teacher accepts (1) or rejects (2) the leaves of a student that cover Date.
        s.route("PUT", "StudentLeave", r -> {
            JsonObject body = r.json();
            JsonObject changed = null;
            for (JsonObject leave : s.records("StudentLeave")) {
                if (text(body.get("userId")).equals(text(leave.get("userId"))) && covers(leave, text(body.get("Date")))) {
                    leave.add("status", body.get("status"));
                    leave.add("decidedBy", r.user.get("userId"));
                    changed = leave;
                }
            }
            return changed == null ? SchoolServer.Reply.refuse(404, "No leave of the student covers the day.") : SchoolServer.Reply.json(changed);
        });
        // The caller's own absent days.
        s.route("GET", "StudentAttendanceRpt", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject rec : s.records("Attendance")) {
                if (text(r.user.get("userId")).equals(text(field(rec, "attendeeUserID")))) {
                    JsonObject day = new JsonObject();
                    day.addProperty("absentDate", day(rec.get("absentDate")) + "T00:00:00");
                    out.add(day);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        // One "no count" day per subject and date; the batch comes from the teacher's subject mapping.
        s.route("POST", "AttendanceSubjectWiseNoCountAbsentDay", r -> {
            JsonObject body = r.json();
            String date = day(body.get("absentDate"));
            for (JsonObject rec : s.records("AttendanceSubjectWiseNoCountAbsentDay")) {
                if (text(body.get("subjectId")).equals(text(rec.get("subjectId"))) && date.equals(day(rec.get("absentDate")))) {
                    return SchoolServer.Reply.refuse(403, "The subject's day is already recorded.");
                }
            }
            for (JsonObject m : s.records("EmployeeSubjectMapping")) {
                if (text(m.get("subjectId")).equals(text(body.get("subjectId"))) && text(m.get("userId")).equals(text(r.user.get("userId")))) {
                    body.add("batchId", m.get("batchId"));
                }
            }
            body.addProperty("absentDate", date + "T00:00:00");
            body.addProperty("isDeleted", false);
            if (!body.has("reason")) {
                body.addProperty("reason", "");
            }
            return SchoolServer.Reply.json(s.insert("AttendanceSubjectWiseNoCountAbsentDay", body, r.user));
        });
        // Marks (isAbsent false or true) or, with PUT, unmarks every student of a batch for a subject and day.
        SchoolServer.Handler all = r -> {
            JsonObject body = r.json();
            String subject = text(body.get("subjectId")), date = day(body.get("absentDate"));
            for (JsonObject u : s.records("users")) {
                if ("1".equals(text(u.get("roleId"))) && text(body.get("batchId")).equals(text(u.get("batchId")))) {
                    JsonObject mark = absence(s, text(u.get("userId")), date, subject);
                    if (r.method.equals("PUT")) {
                        s.records("Attendance").remove(mark);
                    } else if (mark != null) {
                        mark.add("isAbsent", body.get("isAbsent"));
                    } else {
                        JsonObject rec = s.insert("Attendance", new JsonObject(), r.user);
                        rec.add("attendanceID", rec.get("id"));
                        rec.add("attendeeUserID", u.get("userId"));
                        rec.addProperty("absentDate", date);
                        rec.add("batchId", body.get("batchId"));
                        rec.add("subjectId", body.get("subjectId"));
                        rec.add("isAbsent", body.get("isAbsent"));
                    }
                }
            }
            return SchoolServer.Reply.json(new JsonObject());
        };
        s.route("POST", "PresentAll", all);
        s.route("PUT", "PresentAll", all);
        // The caller's batch, for the subject-wise attendance of a college student.
        s.route("GET", "SubjectAttendance", r -> {
            JsonArray out = new JsonArray();
            JsonObject batch = s.find("Batch", "id", text(r.user.get("batchId")));
            if (batch != null) {
                JsonObject row = new JsonObject();
                row.addProperty("batchName", text(batch.get("courseName")) + "(" + text(batch.get("batchName")) + ")");
                row.add("batchId", batch.get("id"));
                out.add(row);
            }
            return SchoolServer.Reply.json(out);
        });
        // Per subject of the batch, the student's present and absent marks of the day.
        s.route("GET", "AttendanceApp", r -> {
            JsonObject student = s.find("users", "admissionNumber", r.query.get("admissionNumber"));
            JsonArray out = new JsonArray();
            for (JsonObject m : s.records("EmployeeSubjectMapping")) {
                if (student == null || !r.query.get("batchId").equals(text(m.get("batchId")))) {
                    continue;
                }
                JsonObject mark = absence(s, text(student.get("userId")), r.query.get("absentDate"), text(m.get("subjectId")));
                boolean absent = mark != null && mark.get("isAbsent").getAsBoolean();
                JsonObject row = new JsonObject();
                row.add("subjectName", m.get("subjectName"));
                row.addProperty("presentCount", mark != null && !absent ? 1 : 0);
                row.addProperty("absentCount", absent ? 1 : 0);
                out.add(row);
            }
            return SchoolServer.Reply.json(out);
        });
    }

    /** The attendance record of a student on a day (for the subject when given), or null. */
    private static JsonObject absence(SchoolServer s, String userId, String date, String subjectId) {
        for (JsonObject rec : s.records("Attendance")) {
            if (String.valueOf(userId).equals(text(field(rec, "attendeeUserID"))) && day(rec.get("absentDate")).equals(day(date))
                    && (subjectId == null ? !rec.has("subjectId") : subjectId.equals(text(rec.get("subjectId"))))) {
                if (!rec.has("attendanceID")) {
                    rec.add("attendanceID", rec.get("id"));
                }
                if (!rec.has("isAbsent")) {
                    rec.addProperty("isAbsent", true);
                }
                return rec;
            }
        }
        return null;
    }

    private static boolean covers(JsonObject leave, String date) {
        return day(leave.get("startDate")).compareTo(day(date)) <= 0 && day(leave.get("endDate")).compareTo(day(date)) >= 0;
    }

    private static String day(JsonElement e) {
        return day(text(e));
    }

    private static String day(String date) {
        return date == null ? "" : date.length() > 10 ? date.substring(0, 10) : date;
    }
}
