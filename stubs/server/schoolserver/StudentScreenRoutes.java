// Stand-in for the school server (not the real one): the student's attendance summary, holidays
// of a month, exams of a batch and the report card, computed from the collections "Attendance",
// "StudentLeave", "Holiday", "StudentExamination", "MapleBearReportCard" and "blobs".
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static schoolserver.SchoolServer.text;

/**
 * Storage shapes:
 * - Attendance: {attendeeUserID, absentDate (yyyy-MM-dd...), batchId, comment}, one per absent day.
 * - StudentLeave: {userId, startDate, endDate, status ("1" approved)}.
 * - Holiday: {organizationId, name, startDate, endDate or null}.
 * - StudentExamination: {batchId, examName, examSubjectShedule: [{name, data1, startTime, endTime}]}.
 * - MapleBearReportCard: {studentId, batchId, blobId}, the report card file of a student.
 */
final class StudentScreenRoutes {

    private StudentScreenRoutes() {
    }

    /** The user's Attendance records that mark an absence: a subject-wise mark with isAbsent false records presence. */
    static List<JsonObject> absences(SchoolServer s, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : s.records("Attendance")) {
            boolean present = rec.has("isAbsent") && !rec.get("isAbsent").getAsBoolean();
            if (userId.equals(text(SchoolServer.field(rec, "attendeeUserID"))) && !present) {
                out.add(rec);
            }
        }
        return out;
    }

    static void register(SchoolServer s) {
        s.route("GET", "AttendanceActivity", r -> {
            String userId = text(r.user.get("userId"));
            JsonArray days = new JsonArray();
            for (JsonObject rec : absences(s, userId)) {
                String date = text(rec.get("absentDate"));
                JsonObject day = new JsonObject();
                day.addProperty("absentDate", date.length() == 10 ? date + "T00:00:00" : date);
                day.addProperty("comment", rec.has("comment") ? text(rec.get("comment")) : "");
                days.add(day);
            }
            int leaves = 0;
            for (JsonObject rec : s.records("StudentLeave")) {
                String owner = text(rec.has("userId") ? rec.get("userId") : rec.get("postedBy"));
                leaves += userId.equals(owner) && "1".equals(text(rec.get("status"))) ? 1 : 0;
            }
            JsonObject out = new JsonObject();
            out.addProperty("absentCount", days.size());
            out.addProperty("leaveCount", leaves);
            out.add("totalAttendace", days);
            return SchoolServer.Reply.json(out);
        });
        // Holidays of the user's organisation; with selectedDate, those touching its month.
        s.route("GET", "Holiday", r -> {
            String org = r.query.containsKey("organizationId") ? r.query.get("organizationId") : text(r.user.get("organizationId"));
            String month = r.query.containsKey("selectedDate") ? r.query.get("selectedDate").substring(0, 7) : null;
            JsonArray out = new JsonArray();
            for (JsonObject rec : s.records("Holiday")) {
                String start = text(rec.get("startDate"));
                String end = rec.get("endDate") == null || rec.get("endDate").isJsonNull() ? start : text(rec.get("endDate"));
                if (org.equals(text(rec.get("organizationId")))
                        && (month == null || start.substring(0, 7).compareTo(month) <= 0 && end.substring(0, 7).compareTo(month) >= 0)) {
                    out.add(rec);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "StudentExamination/GetByBatchId/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject rec : s.records("StudentExamination")) {
                if (r.tail.equals(text(rec.get("batchId")))) {
                    out.add(rec);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        // The app asks with its token for the list, and downloads without headers for the file.
        s.route("GET", "MapleBearReportCard", r -> {
            JsonArray cards = new JsonArray();
            for (JsonObject rec : s.records("MapleBearReportCard")) {
                if (String.valueOf(r.query.get("StudentId")).equals(text(rec.get("studentId")))
                        && String.valueOf(r.query.get("batchId")).equals(text(rec.get("batchId")))) {
                    cards.add(rec);
                }
            }
            if (r.user != null) {
                return SchoolServer.Reply.json(cards);
            }
            JsonElement blobId = cards.size() == 0 ? null : cards.get(cards.size() - 1).getAsJsonObject().get("blobId");
            JsonObject blob = blobId == null ? null : s.find("blobs", "id", text(blobId));
            if (blob == null) {
                return SchoolServer.Reply.refuse(404, "No report card.");
            }
            return SchoolServer.Reply.file(Base64.getDecoder().decode(text(blob.get("data"))),
                    "application/pdf", text(blob.get("fileName")));
        });
    }
}
