// Stand-in for the school server (not the real one): gallery pictures, the student's bus position,
// surveys, referrals, pickup escorts and documents, computed from the records in collections
// "StudentGallery", "GalleryPicture", "TransportUserRouteMaping", "TransportVehicleGeoLocation",
// "TeacherFeedback", "TeacherSubject", "StudentReferral", "StudentEscort", "CertificateType",
// "Document" and "blobs".
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.text;

/**
 * Storage shapes:
 * - GalleryPicture: {galleryPictureId, galleryID, blobId, isVideo, videoLink}.
 * - TransportUserRouteMaping: {userId, transportVehicleId, vehicleName, ...}; TransportVehicleGeoLocation:
 *   {latitude, longitude, postedBy, vehicle (a transportVehicleId)}, the last one of a vehicle is its position.
 * - TeacherFeedback: posted surveys with postedBy; "kind" is "mb" (has mb_eleven), "faculty" or "teacher"
 *   (one per teacherId and subjectId). TeacherSubject: {batchId, subjectId, userId (teacher), subjectAndTeacherName}.
 * - StudentReferral, StudentEscort, Document: posted fields stored with camel-case names, as the server
 *   answers them.
 */
final class StudentServicesRoutes {

    private StudentServicesRoutes() {
    }

    static void register(SchoolServer s) {
        s.route("GET", "GalleryPicture/GetGalleryPictures", r -> {
            if (s.find("StudentGallery", "galleryID", r.query.get("Id")) == null) {
                return SchoolServer.Reply.json(JsonNull.INSTANCE);
            }
            JsonObject out = new JsonObject();
            out.add("galleryPicture", where(s.records("GalleryPicture"), "galleryID", r.query.get("Id")));
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "TransportVehicleGeoLocation", r -> {
            JsonObject out = new JsonObject();
            for (JsonElement e : where(s.records("TransportUserRouteMaping"), "userId", r.query.get("userId"))) {
                JsonObject route = e.getAsJsonObject();
                for (JsonElement p : where(s.records("TransportVehicleGeoLocation"), "vehicle", text(route.get("transportVehicleId")))) {
                    out = p.getAsJsonObject().deepCopy();
                    out.add("vehicleName", route.get("vehicleName"));
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "TeacherFeedback/GetStudentFeedbackDetail", r -> {
            JsonObject out = new JsonObject();
            JsonObject done = feedback(s, r.user, "mb", null);
            out.addProperty("feedbackId", done == null ? "0" : text(done.get("id")));
            out.addProperty("message", done == null ? "" : "You have already filled up the feedback.");
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "TeacherFeedback/GetMyTeachers", r -> {
            JsonObject student = s.find("users", "userId", r.query.get("userId"));
            JsonArray out = new JsonArray();
            for (JsonElement e : where(s.records("TeacherSubject"), "batchId", student == null ? null : text(student.get("batchId")))) {
                if (feedback(s, student, "teacher", e.getAsJsonObject()) == null) {
                    out.add(e);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "TeacherFeedback", r -> {
            JsonObject body = r.json();
            String kind = "teacher";
            if (body.has("surveyFeedback")) {
                kind = JsonParser.parseString(text(body.get("surveyFeedback"))).getAsJsonObject().has("mb_eleven") ? "mb" : "faculty";
            }
            if (feedback(s, r.user, kind, body) != null) {
                return SchoolServer.Reply.text(kind.equals("teacher") ? 403 : 406, "You have already filled up the feedback.");
            }
            body.addProperty("kind", kind);
            return SchoolServer.Reply.json(s.insert("TeacherFeedback", body, r.user));
        });
        s.route("GET", "StudentReferral", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject rec : s.records("StudentReferral")) {
                if (!"1".equals(text(r.user.get("roleId"))) || text(r.user.get("userId")).equals(text(rec.get("postedBy")))) {
                    JsonObject row = rec.deepCopy();
                    JsonObject by = s.find("users", "userId", text(rec.get("postedBy")));
                    row.addProperty("referredBy", by == null ? "" : text(by.get("firstName")) + " " + text(by.get("lastName")));
                    out.add(row);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "StudentReferral", r -> {
            JsonObject rec = camelCase(r.json());
            if (!rec.has("email")) {
                rec.add("email", JsonNull.INSTANCE);
            }
            rec.addProperty("dateTimeStampIns", now());
            return SchoolServer.Reply.json(s.insert("StudentReferral", rec, r.user));
        });
        s.route("POST", "StudentEscort", r -> {
            JsonObject rec = s.insert("StudentEscort", camelCase(r.json()), r.user);
            rec.add("studentEscortId", rec.get("id"));
            rec.add("userId", r.user.get("userId"));
            return SchoolServer.Reply.json(rec);
        });
        s.route("PUT", "StudentEscort", r -> {
            JsonObject body = camelCase(r.json());
            JsonObject rec = s.find("StudentEscort", "studentEscortId", text(body.get("studentEscortId")));
            if (rec == null) {
                return SchoolServer.Reply.refuse(404, "No such escort.");
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                rec.add(e.getKey(), e.getValue());
            }
            return SchoolServer.Reply.json(rec);
        });
        // PUT StudentEscort/{studentEscortId} removes the escort
        s.route("PUT", "StudentEscort/", r -> {
            JsonObject rec = s.find("StudentEscort", "studentEscortId", r.tail);
            return rec != null && s.records("StudentEscort").remove(rec) ? SchoolServer.Reply.status(200) : SchoolServer.Reply.refuse(404, "No such escort.");
        });
        s.route("POST", "Document", r -> {
            JsonObject rec = camelCase(r.json());
            JsonObject blob = s.find("blobs", "id", text(rec.get("blobId")));
            JsonObject type = s.find("CertificateType", "certificateId", text(rec.get("documentType")));
            if (blob == null || type == null) {
                return SchoolServer.Reply.text(400, "unknown blobId or documentType");
            }
            rec.add("documentType", type.get("title"));
            rec.add("name", blob.get("fileName"));
            rec.addProperty("contentType", blob.has("contentType") ? text(blob.get("contentType"))
                    : String.valueOf(java.net.URLConnection.guessContentTypeFromName(text(blob.get("fileName")))));
            rec.addProperty("dateTimeStamp", now());
            rec = s.insert("Document", rec, r.user);
            rec.add("documentId", rec.get("id"));
            return SchoolServer.Reply.json(rec);
        });
    }

    /** The records whose field equals the value, compared as text. */
    private static JsonArray where(List<JsonObject> records, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject rec : records) {
            if (value != null && value.equals(text(SchoolServer.field(rec, field)))) {
                out.add(rec);
            }
        }
        return out;
    }

    /** The user's stored survey of that kind (a teacher survey: for the same teacher and subject), or null. */
    private static JsonObject feedback(SchoolServer s, JsonObject user, String kind, JsonObject teacher) {
        for (JsonObject rec : s.records("TeacherFeedback")) {
            if (user != null && kind.equals(text(rec.get("kind"))) && text(user.get("userId")).equals(text(rec.get("postedBy")))
                    && (!kind.equals("teacher") || text(teacher.get("subjectId")).equals(text(rec.get("subjectId")))
                    && text(teacher.get(teacher.has("teacherId") ? "teacherId" : "userId")).equals(text(rec.get("teacherId"))))) {
                return rec;
            }
        }
        return null;
    }

    /** The posted fields under camel-case names (BlobId becomes blobId), as the server stores them. */
    private static JsonObject camelCase(JsonObject body) {
        JsonObject out = new JsonObject();
        for (Iterator<Map.Entry<String, JsonElement>> it = body.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, JsonElement> e = it.next();
            out.add(Character.toLowerCase(e.getKey().charAt(0)) + e.getKey().substring(1), e.getValue());
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
