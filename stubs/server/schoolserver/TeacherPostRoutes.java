// Stand-in for the school server (not the real one): what a teacher posts (circulars, events,
// homework, SMS requests), the homework history with its read status, and the batch and employee
// lists the teacher's forms pick from. No SMS gateway is reached: a stored SMSRequest is
// the result.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import static schoolserver.SchoolServer.text;

/**
 * Storage shapes:
 * - Batch: {id, organizationId, courseName, batchName}; GET Batch/{org} groups them by course.
 * - EmployeeBatchMapping: {userId, batchId}; EmployeeSubjectMapping: {userId, batchId, subjectId, subjectName};
 *   EmployeeDepartment: {departmentId, departmentName, organizationId} (all listed by the generic GET).
 * - OrgNews: as posted (specificCircular: null or JSON text [{batchId}]), plus newsId, orgId, addedBy
 *   (poster's userId), attachments [{blobId}] or null.
 * - Event: as posted, plus eventId, orgId and createdOn.
 * - Assignment: as posted ({title, content, batchId, subjectId, studentList: JSON text [{userId}],
 *   blobId: JSON text [{id}] or "null"}), plus assignmentId, postedBy, dateTimeStampIns, dueDate (the
 *   day it is posted) and subjectName; the teacher's history adds dateTimeStamp and batchName.
 * - UserAssignmentReadStatus: {assignmentId, userId, lastViewTime}, written when the student's
 *   assignments (GET StudentAssignment) list it.
 * - SMSRequest: as posted, plus recipients [{userId, number}] resolved from recipientList (a batch
 *   stands for its students).
 */
final class TeacherPostRoutes {

    private TeacherPostRoutes() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    static String fullName(JsonObject user) {
        return (text(user.get("firstName")) + " " + text(user.get("lastName"))).trim();
    }

    static void register(SchoolServer s) {
        s.route("GET", "Batch/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : s.records("Batch")) {
                if (!r.tail.equals(text(b.get("organizationId")))) {
                    continue;
                }
                JsonObject course = null;
                for (JsonElement c : out) {
                    if (text(c.getAsJsonObject().get("courseName")).equals(text(b.get("courseName")))) {
                        course = c.getAsJsonObject();
                    }
                }
                if (course == null) {
                    course = new JsonObject();
                    course.add("courseName", b.get("courseName"));
                    course.add("batchs", new JsonArray());
                    out.add(course);
                }
                JsonObject batch = new JsonObject();
                batch.add("id", b.get("id"));
                batch.add("batchName", b.get("batchName"));
                course.getAsJsonArray("batchs").add(batch);
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "ManageEmployee", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : s.records("users")) {
                if (!"1".equals(text(u.get("roleId"))) && r.query.get("departmentId").equals(text(u.get("departmentId")))
                        && r.query.get("orgId").equals(text(u.get("organizationId")))) {
                    out.add(person(u));
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "OrgNews", r -> {
            JsonObject rec = s.insert("OrgNews", r.json(), r.user);
            rec.add("newsId", rec.get("id"));
            asDateTime(rec, "startDate", "endDate");
            rec.add("orgId", r.user.get("organizationId"));
            rec.add("addedBy", r.user.get("userId"));
            String blobIds = rec.has("blobIds") ? text(rec.get("blobIds")) : "";
            JsonArray attachments = new JsonArray();
            for (String id : blobIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    JsonObject a = new JsonObject();
                    a.addProperty("blobId", id.trim());
                    attachments.add(a);
                }
            }
            rec.add("attachments", attachments.size() == 0 ? null : attachments);
            return SchoolServer.Reply.json(rec);
        });
        // the school's circulars; a student sees those for all batches and those for the student's batch
        s.route("GET", "OrgNews", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject news : s.records("OrgNews")) {
                boolean forUser = !"1".equals(text(r.user.get("roleId")));
                for (JsonElement b : batchList(news.get("specificCircular"))) {
                    forUser |= b.isJsonNull() || text(b.getAsJsonObject().get("batchId")).equals(text(r.user.get("batchId")));
                }
                String org = text(news.has("orgId") ? news.get("orgId") : news.get("organizationId"));
                if (forUser && String.valueOf(r.query.get("orgId")).equals(org)) {
                    out.add(news);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "Event", r -> {
            JsonObject rec = s.insert("Event", r.json(), r.user);
            rec.add("eventId", rec.get("id"));
            asDateTime(rec, "startDate", "endDate");
            rec.add("orgId", r.user.get("organizationId"));
            rec.addProperty("createdOn", now());
            return SchoolServer.Reply.json(rec);
        });
        s.route("POST", "Assignment", r -> {
            JsonObject rec = s.insert("Assignment", r.json(), r.user);
            rec.add("assignmentId", rec.get("id"));
            rec.addProperty("dateTimeStampIns", now());
            rec.addProperty("dueDate", now().substring(0, 10) + "T00:00:00");
            JsonObject subject = s.find("EmployeeSubjectMapping", "subjectId", text(rec.get("subjectId")));
            rec.addProperty("subjectName", subject == null ? "" : text(subject.get("subjectName")));
            return SchoolServer.Reply.json(rec);
        });
        // the teacher's own homework of the month of the given date
        s.route("GET", "Assignment", r -> {
            String month = r.query.get("date").substring(0, 7);
            JsonArray out = new JsonArray();
            for (JsonObject a : s.records("Assignment")) {
                if (text(r.user.get("userId")).equals(text(a.get("postedBy")))
                        && text(a.get("dateTimeStampIns")).startsWith(month)) {
                    JsonObject row = a.deepCopy();
                    row.add("dateTimeStamp", a.get("dateTimeStampIns"));
                    row.addProperty("batchName", batchName(s, a));
                    out.add(row);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "UserAssignmentReadStatus", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject seen : s.records("UserAssignmentReadStatus")) {
                JsonObject student = s.find("users", "userId", text(seen.get("userId")));
                if (student != null && r.query.get("assignmentId").equals(text(seen.get("assignmentId")))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("studentName", fullName(student));
                    o.add("lastViewTime", seen.get("lastViewTime"));
                    out.add(o);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "SMSRequest", r -> {
            JsonObject rec = r.json();
            JsonArray recipients = new JsonArray();
            for (JsonElement e : batchList(rec.get("recipientList"))) {
                JsonObject to = e.isJsonNull() ? new JsonObject() : e.getAsJsonObject();
                if (to.has("batchId")) {
                    for (JsonObject u : s.records("users")) {
                        if ("1".equals(text(u.get("roleId"))) && text(to.get("batchId")).equals(text(u.get("batchId")))) {
                            JsonObject one = new JsonObject();
                            one.add("userId", u.get("userId"));
                            one.add("number", u.get("smsMobileNumber"));
                            recipients.add(one);
                        }
                    }
                } else {
                    recipients.add(to);
                }
            }
            rec.add("recipients", recipients);
            return SchoolServer.Reply.json(s.insert("SMSRequest", rec, r.user));
        });
    }

    static String batchName(SchoolServer s, JsonObject assignment) {
        JsonObject batch = s.find("Batch", "id", text(assignment.get("batchId")));
        return batch == null ? "" : text(batch.get("courseName")) + "(" + text(batch.get("batchName")) + ")";
    }

    /** Notes that the student has now seen the assignment (listed to the student). */
    static void seen(SchoolServer s, JsonObject assignment, JsonObject student) {
        JsonObject rec = null;
        for (JsonObject r : s.records("UserAssignmentReadStatus")) {
            if (text(r.get("assignmentId")).equals(text(assignment.get("assignmentId")))
                    && text(r.get("userId")).equals(text(student.get("userId")))) {
                rec = r;
            }
        }
        if (rec == null) {
            rec = new JsonObject();
            rec.add("assignmentId", assignment.get("assignmentId"));
            rec.add("userId", student.get("userId"));
            s.records("UserAssignmentReadStatus").add(rec);
        }
        rec.addProperty("lastViewTime", now());
    }

    /** A date posted as yyyy-MM-dd is kept as the date-time the school's records hold, at midnight. */
    private static void asDateTime(JsonObject rec, String... fields) {
        for (String f : fields) {
            if (rec.has(f) && text(rec.get(f)).length() == 10) {
                rec.addProperty(f, text(rec.get(f)) + "T00:00:00");
            }
        }
    }

    /** A list sent as an array or as its JSON text; null (for everyone) gives one JSON null entry. */
    private static JsonArray batchList(JsonElement list) {
        if (list != null && list.isJsonPrimitive()) {
            list = JsonParser.parseString(list.getAsString());
        }
        if (list == null || list.isJsonNull()) {
            JsonArray all = new JsonArray();
            all.add((JsonElement) null);
            return all;
        }
        return list.getAsJsonArray();
    }

    private static JsonObject person(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "firstName", "middleName", "lastName", "loginName", "admissionNumber", "smsMobileNumber"}) {
            o.add(k, u.get(k));
        }
        return o;
    }
}
