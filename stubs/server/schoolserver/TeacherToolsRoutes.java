// Stand-in for the school server (not the real one): teacher gallery albums, visitor passes with
// their one-time password, QR attendance, bus vehicles, boarding and positions, computed from the
// records.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import static schoolserver.SchoolServer.text;

/**
 * Storage shapes:
 * - StudentGallery: albums {galleryID, organizationId, albumName, blobId (cover, "" = none), batchIds}; GalleryPicture:
 *   {galleryPictureId, galleryID, blobId, isVideo, videoLink}. An album with pictures can't be deleted.
 * - VisitorPass: {id, vistorName, personCount, visitorAddress, phoneNumber, contactPerson, visitorReason,
 *   fileData, visitorDate, otp, verified, vistorPassNumber, visitorStatus (true = exited)}; a new pass's OTP
 *   goes to phoneNumber as an SMSRequest {message, recipients [{number}]}.
 * - ProcessQRCode: one record per scan {scanedData, userId, attendanceDate, markedBy}; a scan also drops
 *   the student's absence ("Attendance" {attendeeUserID, absentDate}) of that day.
 * - TransportVehicle: {transportVehicleId, vehicleNumber, employeeUserIds}; TransportStudent:
 *   {transportVehicleId, userId, stopName}; TransportAttendance: {userId, attendanceDate (yyyy-MM-dd),
 *   transportVehicleId, attendanceMode (1 in, 2 out), time}; TransportVehicleGeoLocation: {latitude,
 *   longitude, postedBy, vehicle (the poster's transportVehicleId)}.
 */
final class TeacherToolsRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private TeacherToolsRoutes() {
    }

    static void register(SchoolServer s) {
        s.route("POST", "Gallery", r -> {
            JsonObject album = r.json();
            if (text(album.get("albumName")) == null || text(album.get("albumName")).trim().isEmpty()) {
                return SchoolServer.Reply.refuse(400, "The album needs a name.");
            }
            s.insert("StudentGallery", album, r.user);
            album.add("galleryID", album.get("id"));
            album.add("organizationId", r.user.get("organizationId"));
            album.addProperty("blobId", "");
            return SchoolServer.Reply.json(album);
        });
        s.route("DELETE", "Gallery/", r -> {
            if (s.find("GalleryPicture", "galleryID", r.tail) != null) {
                return SchoolServer.Reply.refuse(403, "Delete the pictures of the album first.");
            }
            return s.records("StudentGallery").remove(s.find("StudentGallery", "galleryID", r.tail)) ? SchoolServer.Reply.status(204) : SchoolServer.Reply.refuse(404, "No such album.");
        });
        s.route("POST", "GalleryPicture", r -> {
            JsonObject picture = s.insert("GalleryPicture", r.json(), r.user);
            picture.add("galleryPictureId", picture.get("id"));
            JsonObject album = s.find("StudentGallery", "galleryID", text(picture.get("galleryID")));
            if (album != null && String.valueOf(text(album.get("blobId"))).matches("|null")) {
                album.add("blobId", picture.get("blobId"));
            }
            return SchoolServer.Reply.json(picture);
        });

        s.route("POST", "VisitorPass", r -> {
            JsonObject pass = s.insert("VisitorPass", r.json(), r.user);
            pass.addProperty("otp", String.format(Locale.US, "%04d", RANDOM.nextInt(10000)));
            pass.addProperty("verified", false);
            pass.addProperty("vistorPassNumber", "VP-" + text(pass.get("id")));
            pass.addProperty("visitorStatus", false);
            // The school's SMS gateway tells the visitor the OTP: stored as an SMS request and printed.
            JsonObject sms = new JsonObject(), to = new JsonObject();
            sms.addProperty("message", "Your visitor pass OTP is " + text(pass.get("otp")) + ".");
            to.add("number", pass.get("phoneNumber"));
            sms.add("recipients", new JsonArray());
            sms.getAsJsonArray("recipients").add(to);
            s.insert("SMSRequest", sms, r.user);
            System.out.println("SMS to " + text(to.get("number")) + ": " + text(sms.get("message")));
            JsonObject out = new JsonObject();
            out.add("id", pass.get("id"));
            out.add("otp", pass.get("otp"));
            return SchoolServer.Reply.json(out);
        });
        s.route("PUT", "VisitorPass", r -> {
            JsonObject body = r.json();
            JsonObject pass = s.find("VisitorPass", "id", text(body.get("id")));
            JsonObject out = new JsonObject();
            if (pass == null) {
                return SchoolServer.Reply.refuse(404, "No such visitor pass.");
            }
            if (body.has("otp")) {
                if (!text(pass.get("otp")).equals(text(body.get("otp")))) {
                    return SchoolServer.Reply.refuse(400, "Invalid OTP.");
                }
                pass.addProperty("verified", true);
                out.addProperty("message", "Visitor pass " + text(pass.get("vistorPassNumber")) + " issued.");
            } else if (pass.get("visitorStatus").getAsBoolean()) {
                out.addProperty("message", text(pass.get("vistorName")) + " has already left.");
            } else {
                pass.addProperty("visitorStatus", true);
                pass.addProperty("exitDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
                out.addProperty("message", text(pass.get("vistorName")) + " has left the school.");
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "VisitorPass/GetVisitorByMobile", r -> {
            JsonObject last = null;
            for (JsonObject pass : s.records("VisitorPass")) {
                if (String.valueOf(r.query.get("mobileNo")).equals(text(pass.get("phoneNumber")))) {
                    last = pass;
                }
            }
            if (last == null) {
                return SchoolServer.Reply.json(JsonNull.INSTANCE);
            }
            JsonObject out = new JsonObject();
            for (String key : new String[]{"vistorName", "personCount", "visitorAddress", "phoneNumber", "contactPerson", "visitorReason", "fileData"}) {
                out.add(key, last.get(key));
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "VisitorPass/GetVisitorsOfTheDay", r -> {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(r.query.get("dt")));
            JsonArray out = new JsonArray();
            for (JsonObject pass : s.records("VisitorPass")) {
                if (pass.get("verified").getAsBoolean() && String.valueOf(text(pass.get("visitorDate"))).startsWith(day)) {
                    out.add(pass);
                }
            }
            return SchoolServer.Reply.json(out);
        });

        s.route("POST", "ProcessQRCode", r -> {
            String code = String.valueOf(text(r.json().get("scanedData"))).trim();
            JsonObject student = null;
            for (JsonObject user : s.records("users")) {
                if ("1".equals(text(user.get("roleId"))) && (code.equals(text(user.get("admissionNumber"))) || code.equals(text(user.get("userId"))))) {
                    student = user;
                }
            }
            if (student == null) {
                return SchoolServer.Reply.refuse(404, "No student has the code " + code + ".");
            }
            JsonObject out = new JsonObject();
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            for (Iterator<JsonObject> it = s.records("Attendance").iterator(); it.hasNext(); ) {
                JsonObject absence = it.next();
                if (text(student.get("userId")).equals(text(absence.get("attendeeUserID")))
                        && String.valueOf(text(absence.get("absentDate"))).startsWith(today)) {
                    it.remove();
                }
            }
            JsonObject scan = new JsonObject();
            scan.addProperty("scanedData", code);
            scan.add("userId", student.get("userId"));
            scan.addProperty("attendanceDate", today);
            scan.add("markedBy", r.user.get("userId"));
            s.insert("ProcessQRCode", scan, null);
            out.addProperty("message", text(student.get("firstName")) + " " + text(student.get("lastName")) + " ("
                    + text(student.get("admissionNumber")) + ") is marked present for " + today + ".");
            return SchoolServer.Reply.json(out);
        });

        s.route("GET", "TransportAttendance/EmployeeVehicle", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject vehicle : vehiclesOf(s, r.query.get("UserId"))) {
                JsonObject v = new JsonObject();
                v.add("transportVehicleId", vehicle.get("transportVehicleId"));
                v.add("vehicleNumber", vehicle.get("vehicleNumber"));
                out.add(v);
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "TransportAttendance", r -> {
            String vehicleId = r.query.get("TransportVehicleId"), day = day(r.query.get("attendanceDate"));
            JsonArray out = new JsonArray();
            for (JsonObject rider : s.records("TransportStudent")) {
                JsonObject user = s.find("users", "userId", text(rider.get("userId")));
                if (user == null || !text(rider.get("transportVehicleId")).equals(vehicleId)) {
                    continue;
                }
                JsonObject batch = s.find("Batch", "id", text(user.get("batchId")));
                JsonObject row = new JsonObject();
                row.add("userId", user.get("userId"));
                row.addProperty("studentName", (text(user.get("firstName")) + " " + text(user.get("lastName"))).trim());
                row.add("admissionNumber", user.get("admissionNumber"));
                row.addProperty("batchName", batch == null ? "" : text(batch.get("courseName")) + "(" + text(batch.get("batchName")) + ")");
                row.add("stopName", rider.get("stopName"));
                row.add("profilePictureId", user.get("profilePictureId"));
                for (int mode = 1; mode <= 2; mode++) {
                    JsonObject mark = null;
                    for (JsonObject m : s.records("TransportAttendance")) {
                        if (text(m.get("userId")).equals(text(user.get("userId"))) && vehicleId.equals(text(m.get("transportVehicleId")))
                                && day.equals(text(m.get("attendanceDate"))) && text(m.get("attendanceMode")).equals(String.valueOf(mode))) {
                            mark = m;
                        }
                    }
                    label(row, mode, mark);
                }
                out.add(row);
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "TransportAttendance", r -> {
            JsonObject mark = r.json();
            mark.addProperty("attendanceDate", day(text(mark.get("attendanceDate"))));
            mark.addProperty("time", new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
            s.insert("TransportAttendance", mark, r.user);
            JsonObject out = new JsonObject();
            label(out, mark.get("attendanceMode").getAsInt(), mark);
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "TransportVehicleGeoLocation", r -> {
            JsonObject position = r.json();
            for (JsonObject vehicle : vehiclesOf(s, text(r.user.get("userId")))) {
                position.add("vehicle", vehicle.get("transportVehicleId"));
            }
            return SchoolServer.Reply.json(s.insert("TransportVehicleGeoLocation", position, r.user));
        });
    }

    private static List<JsonObject> vehiclesOf(SchoolServer s, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject vehicle : s.records("TransportVehicle")) {
            for (JsonElement id : vehicle.getAsJsonArray("employeeUserIds")) {
                if (text(id).equals(userId)) {
                    out.add(vehicle);
                }
            }
        }
        return out;
    }

    /** A date the app sends as yyyy-MM-dd or, from its picker, unpadded yyyy-M-d, as yyyy-MM-dd. */
    private static String day(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date));
    }

    /** The in (mode 1) or out (mode 2) label and colour of a boarding mark, grey when not marked. */
    private static void label(JsonObject row, int mode, JsonObject mark) {
        String prefix = mode == 1 ? "in" : "out", word = mode == 1 ? "IN" : "OUT";
        row.addProperty(prefix + "AttendanceLable", mark == null ? word : word + " " + text(mark.get("time")));
        row.addProperty(prefix + "ColorCode", mark == null ? "#9E9E9E" : mode == 1 ? "#2E7D32" : "#1565C0");
    }
}
