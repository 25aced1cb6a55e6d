// Stand-in for the school server (not the real one): student fees (dues, history, cheques, receipt
// and bill files), student leave and assignments, computed from the records in collections
// "StudentFeeCollection", "StudentFeeParticular", "StudentFeePayment", "StudentLeave", "Leave", "Assignment"
// and "StudentAssignment".
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static schoolserver.SchoolServer.text;

/**
 * Storage shapes:
 * - StudentFeeCollection: a fee schedule of a batch, {id, batchId, collectionName, dueDate, demandGenerate,
 *   isDisable, particulars: [{particularId, amount}]}.
 * - StudentFeeParticular: {id, particularName}.
 * - StudentFeePayment: {studentId, feeScheduleId, batchId, guid, feeSubmissionDate, feesPaid, paymentMode,
 *   paymentNote, isPDC, chequeDate, cheQueNumber, createdOn, feeSubmissionMetaData: [{particularId,
 *   particularAmount, isDiscount}]}; each settles that much of the particular.
 * - StudentLeave: {userId, batchId, reason, startDate, endDate, status (0 pending, 1 approved, 2 rejected,
 *   4 deleted)}.
 * - Assignment: {assignmentId, batchId, subjectId, subjectName, title, content, dueDate, dateTimeStampIns,
 *   blobId}; StudentAssignment: an answer, {assignmentId, userId, blobId, textResponse, submissionStatus}.
 */
final class FeeLeaveAssignmentRoutes {

    private FeeLeaveAssignmentRoutes() {
    }

    static void register(SchoolServer s) {
        // Fees. The fee bill list is asked for as "api//StudentFeeCollection".
        s.route("GET", "/StudentFeeCollection", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject schedule : s.records("StudentFeeCollection")) {
                if (String.valueOf(r.query.get("batchId")).equals(text(schedule.get("batchId")))) {
                    out.add(schedule);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "StudentWiseFeeDueReports/GetFeeDueByCurrentStudent", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject schedule : s.records("StudentFeeCollection")) {
                JsonArray dues = dues(s, schedule, text(r.user.get("userId")));
                if (text(schedule.get("batchId")).equals(text(r.user.get("batchId"))) && dues.size() > 0) {
                    JsonObject due = new JsonObject();
                    due.add("dueDate", schedule.get("dueDate"));
                    due.add("firstName", r.user.get("firstName"));
                    due.addProperty("totalAmount", String.valueOf(sum(dues, "amount")));
                    due.add("collectionName", schedule.get("collectionName"));
                    due.add("feeParticular", dues);
                    due.add("feeParticulars", new JsonArray());
                    out.add(due);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "StudentFeeHistory", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject payment : s.records("StudentFeePayment")) {
                if (!text(payment.get("studentId")).equals(r.query.get("userId"))) {
                    continue;
                }
                if (r.query.containsKey("feeChequeAck")) {
                    if (payment.has("cheQueNumber")) {
                        JsonObject cheque = new JsonObject();
                        cheque.add("userId", payment.get("studentId"));
                        for (String key : new String[]{"feeScheduleId", "isPDC", "chequeDate", "createdOn", "cheQueNumber"}) {
                            cheque.add(key, payment.get(key));
                        }
                        out.add(cheque);
                    }
                    continue;
                }
                JsonObject schedule = s.find("StudentFeeCollection", "id", text(payment.get("feeScheduleId")));
                JsonObject row = payment.deepCopy();
                row.addProperty("totalFees", sum(schedule.getAsJsonArray("particulars"), "amount"));
                row.add("collectionName", schedule.get("collectionName"));
                out.add(row);
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "StudentAppPdfReceipt", r -> {
            JsonObject payment = s.find("StudentFeePayment", "guid", r.query.get("guid"));
            if (payment == null || !text(payment.get("studentId")).equals(r.query.get("userId"))) {
                return SchoolServer.Reply.refuse(404, "No such receipt.");
            }
            JsonObject schedule = s.find("StudentFeeCollection", "id", text(payment.get("feeScheduleId")));
            List<String> lines = header(s, "Fee Receipt", text(payment.get("studentId")), schedule);
            lines.add("Paid on: " + day(payment.get("feeSubmissionDate")) + " by " + text(payment.get("paymentMode")));
            for (JsonElement part : payment.getAsJsonArray("feeSubmissionMetaData")) {
                JsonObject p = part.getAsJsonObject();
                lines.add(particularName(s, p.get("particularId")) + (p.get("isDiscount").getAsBoolean() ? " (discount)" : "")
                        + ": " + text(p.get("particularAmount")));
            }
            lines.add("Amount paid: " + text(payment.get("feesPaid")));
            return SchoolServer.Reply.file(pdf(lines), "application/pdf", "Receipt_" + text(payment.get("guid")) + ".pdf");
        });
        s.route("GET", "StudentDemandGenerate", r -> {
            JsonObject schedule = s.find("StudentFeeCollection", "id", r.query.get("scheduleId"));
            if (schedule == null || !text(schedule.get("batchId")).equals(r.query.get("batchId"))) {
                return SchoolServer.Reply.refuse(404, "No such fee schedule for the batch.");
            }
            List<String> lines = header(s, "Fee Bill", r.query.get("userId"), schedule);
            lines.add("Due date: " + day(schedule.get("dueDate")));
            JsonArray dues = dues(s, schedule, r.query.get("userId"));
            for (JsonElement due : dues) {
                lines.add(text(due.getAsJsonObject().get("particularName")) + ": " + text(due.getAsJsonObject().get("amount")));
            }
            lines.add("Amount due: " + sum(dues, "amount"));
            return SchoolServer.Reply.file(pdf(lines), "application/pdf", "FeeBill_" + text(schedule.get("id")) + ".pdf");
        });

        // Leave: a student (or a teacher for their own leave) applies once for a period; a
        // period that overlaps a live application of the same user is refused, 406 for a student
        // and 403 for others; a student's period holding a day marked absent is refused with 403.
        // A leave that a teacher applied for a student (collection "Leave", {userId, reason,
        // startDate, endDate}) is listed with the student's own.
        s.route("GET", "StudentLeave", r -> {
            JsonArray out = new JsonArray();
            String on = r.query.get("Date");
            List<JsonObject> leaves = new ArrayList<>(s.records("StudentLeave"));
            leaves.addAll(s.records("Leave"));
            for (JsonObject leave : leaves) {
                boolean mine = text(leave.get("userId")).equals(text(r.user.get("userId")));
                boolean covers = on != null && day(leave.get("startDate")).compareTo(on) <= 0 && day(leave.get("endDate")).compareTo(on) >= 0;
                if (on == null ? mine : covers) {
                    JsonObject row = leave.deepCopy();
                    row.addProperty("startDate", day(leave.get("startDate")) + "T00:00:00");
                    row.addProperty("endDate", day(leave.get("endDate")) + "T00:00:00");
                    row.addProperty("status", leave.has("status") ? leave.get("status").getAsInt() : 0);
                    out.add(row);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "StudentLeave", r -> {
            JsonObject leave = r.json();
            String start = day(leave.get("startDate")), end = day(leave.get("endDate"));
            List<JsonObject> leaves = new ArrayList<>(s.records("StudentLeave"));
            leaves.addAll(s.records("Leave"));
            for (JsonObject other : leaves) {
                int status = other.has("status") ? other.get("status").getAsInt() : 0;
                if (text(other.get("userId")).equals(text(r.user.get("userId"))) && status != 2 && status != 4
                        && day(other.get("startDate")).compareTo(end) <= 0 && day(other.get("endDate")).compareTo(start) >= 0) {
                    return SchoolServer.Reply.refuse("1".equals(text(r.user.get("roleId"))) ? 406 : 403, "Leave already applied for these days.");
                }
            }
            for (JsonObject mark : StudentScreenRoutes.absences(s, text(r.user.get("userId")))) {
                String absent = day(mark.get("absentDate"));
                if ("1".equals(text(r.user.get("roleId"))) && absent.compareTo(start) >= 0 && absent.compareTo(end) <= 0) {
                    return SchoolServer.Reply.refuse(403, "Student is already absent on these days.");
                }
            }
            leave.addProperty("startDate", start + "T00:00:00");
            leave.addProperty("endDate", end + "T00:00:00");
            leave.add("userId", r.user.get("userId"));
            leave.add("batchId", r.user.get("batchId"));
            leave.addProperty("status", 0);
            return SchoolServer.Reply.json(s.insert("StudentLeave", leave, r.user));
        });

        // Assignments of the student's batch posted in the month of the given date, each with the
        // status of the student's answer (1 pending until answered); each listed one counts as seen.
        s.route("GET", "StudentAssignment", r -> {
            JsonArray out = new JsonArray();
            String date = String.valueOf(r.query.get("date")), month = date.substring(0, Math.min(7, date.length()));
            for (JsonObject assignment : s.records("Assignment")) {
                if (text(assignment.get("batchId")).equals(text(r.user.get("batchId")))
                        && text(assignment.get("dateTimeStampIns")).startsWith(month)) {
                    JsonObject row = assignment.deepCopy();
                    row.addProperty("submissionStatus", 1);
                    for (JsonObject answer : s.records("StudentAssignment")) {
                        if (text(answer.get("assignmentId")).equals(text(assignment.get("assignmentId")))
                                && text(answer.get("userId")).equals(text(r.user.get("userId")))) {
                            row.add("submissionStatus", answer.get("submissionStatus"));
                        }
                    }
                    out.add(row);
                    TeacherPostRoutes.seen(s, assignment, r.user);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "StudentAssignment", r -> {
            JsonObject answer = r.json();
            if (s.find("Assignment", "assignmentId", text(answer.get("assignmentId"))) == null
                    || s.find("blobs", "id", text(answer.get("blobId"))) == null) {
                return SchoolServer.Reply.refuse(404, "No such assignment or file.");
            }
            answer.add("userId", r.user.get("userId"));
            answer.addProperty("submissionStatus", 2);
            answer.addProperty("dateTimeStampIns", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
            return SchoolServer.Reply.json(s.insert("StudentAssignment", answer, r.user));
        });
    }

    /** The particulars of a schedule that the student has not yet settled, with the amount left of each. */
    private static JsonArray dues(SchoolServer s, JsonObject schedule, String studentId) {
        JsonArray out = new JsonArray();
        for (JsonElement part : schedule.getAsJsonArray("particulars")) {
            JsonElement id = part.getAsJsonObject().get("particularId");
            BigDecimal left = part.getAsJsonObject().get("amount").getAsBigDecimal();
            for (JsonObject payment : s.records("StudentFeePayment")) {
                if (text(payment.get("studentId")).equals(studentId)
                        && text(payment.get("feeScheduleId")).equals(text(schedule.get("id")))) {
                    for (JsonElement paid : payment.getAsJsonArray("feeSubmissionMetaData")) {
                        if (text(paid.getAsJsonObject().get("particularId")).equals(text(id))) {
                            left = left.subtract(paid.getAsJsonObject().get("particularAmount").getAsBigDecimal());
                        }
                    }
                }
            }
            if (left.signum() > 0) {
                JsonObject due = new JsonObject();
                due.addProperty("particularName", particularName(s, id));
                due.addProperty("amount", left);
                out.add(due);
            }
        }
        return out;
    }

    private static BigDecimal sum(JsonArray rows, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement row : rows) {
            total = total.add(row.getAsJsonObject().get(key).getAsBigDecimal());
        }
        return total;
    }

    private static String particularName(SchoolServer s, JsonElement id) {
        JsonObject particular = s.find("StudentFeeParticular", "id", text(id));
        return particular == null ? "Particular " + text(id) : text(particular.get("particularName"));
    }

    private static List<String> header(SchoolServer s, String title, String studentId, JsonObject schedule) {
        JsonObject student = s.find("users", "userId", studentId);
        JsonObject org = student == null ? null : s.find("organizations", "id", text(student.get("organizationId")));
        List<String> lines = new ArrayList<>();
        lines.add(org == null ? "" : text(org.get("name")));
        lines.add(title);
        lines.add("Student: " + (student == null ? studentId : text(student.get("firstName")) + " " + text(student.get("lastName"))));
        lines.add("Collection: " + text(schedule.get("collectionName")));
        return lines;
    }

    /** The yyyy-MM-dd part of a date value. */
    private static String day(JsonElement date) {
        String d = text(date);
        return d == null || d.length() < 10 ? String.valueOf(d) : d.substring(0, 10);
    }

    /** A one-page PDF showing the lines as text. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String line : lines) {
            content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
