// Stand-in for the school server (not the real one): messages between users (inbox, thread, new
// message, reply) and the recipient lists of the compose screen, computed from the records in
// collections "UserMail", "users", "Batch" and "EmployeeBatchMapping".
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static schoolserver.SchoolServer.text;

/**
 * Storage shape of "UserMail": one record per message, {id, messageId, from, toUserID, body, sentOn}.
 * A new message to n users opens n two-party threads; a thread's messageId is the id of its first
 * message, and a reply joins the thread only when its poster is one of the two parties.
 */
final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(SchoolServer s) {
        // Inbox: one row per thread of the user, newest first, showing the other party and the
        // thread's last message.
        s.route("GET", "UserMail", r -> {
            String me = text(r.user.get("userId"));
            Map<String, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject m : s.records("UserMail")) {
                if (me.equals(text(m.get("from"))) || me.equals(text(m.get("toUserID")))) {
                    last.remove(text(m.get("messageId")));
                    last.put(text(m.get("messageId")), m);
                }
            }
            List<JsonObject> threads = new ArrayList<>(last.values());
            JsonArray out = new JsonArray();
            for (int i = threads.size() - 1; i >= 0; i--) {
                JsonObject m = threads.get(i);
                String other = me.equals(text(m.get("from"))) ? text(m.get("toUserID")) : text(m.get("from"));
                JsonObject row = new JsonObject();
                row.add("messageId", m.get("messageId"));
                row.addProperty("toUserID", other);
                row.addProperty("sentToLable", name(s.find("users", "userId", other)));
                row.add("body", m.get("body"));
                row.add("sentOn", m.get("sentOn"));
                row.addProperty("profileImageIdOfSender", picture(s.find("users", "userId", text(m.get("from")))));
                out.add(row);
            }
            return SchoolServer.Reply.json(out);
        });
        // The messages of one thread between the user and UserId, oldest first.
        s.route("GET", "UserMail/GetMessageThread", r -> {
            String me = text(r.user.get("userId"));
            String other = r.query.get("UserId");
            JsonArray out = new JsonArray();
            for (JsonObject m : s.records("UserMail")) {
                String from = text(m.get("from")), to = text(m.get("toUserID"));
                if (text(m.get("messageId")).equals(r.query.get("messageId"))
                        && (me.equals(from) && to.equals(other) || me.equals(to) && from.equals(other))) {
                    JsonObject sender = s.find("users", "userId", from);
                    JsonObject row = m.deepCopy();
                    row.addProperty("sentByName", name(sender));
                    row.addProperty("profileImageIdOfSender", picture(sender));
                    out.add(row);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        // A reply to the other party of a thread the poster is in.
        s.route("POST", "UserMail", r -> {
            JsonObject body = r.json();
            String me = text(r.user.get("userId"));
            String to = text(body.get("toIds"));
            String thread = text(body.get("messageId"));
            boolean party = false;
            for (JsonObject m : s.records("UserMail")) {
                String from = text(m.get("from")), toUser = text(m.get("toUserID"));
                party |= text(m.get("messageId")).equals(thread)
                        && (me.equals(from) && toUser.equals(to) || me.equals(toUser) && from.equals(to));
            }
            if (!party || isEmpty(body.get("body"))) {
                return SchoolServer.Reply.text(400, "not a party of this thread, or no text");
            }
            return SchoolServer.Reply.json(message(s, thread, me, to, body.get("body")));
        });
        // A new message: one new thread for each user named in toIds ("12, 15").
        s.route("POST", "MailMessage", r -> {
            JsonObject body = r.json();
            String me = text(r.user.get("userId"));
            List<String> to = new ArrayList<>();
            for (String id : String.valueOf(text(body.get("toIds"))).split(",")) {
                if (s.find("users", "userId", id.trim()) != null && !id.trim().equals(me)) {
                    to.add(id.trim());
                }
            }
            if (to.isEmpty() || isEmpty(body.get("body"))) {
                return SchoolServer.Reply.text(400, "no known recipient, or no text");
            }
            JsonArray out = new JsonArray();
            for (String id : to) {
                out.add(message(s, null, me, id, body.get("body")));
            }
            return SchoolServer.Reply.json(out);
        });
        // Recipients offered to a user of role other than "2": the other users of the school by
        // role, admins ("3"), teachers ("2") and students ("1").
        s.route("GET", "EmployeeCategory", r -> {
            JsonObject out = new JsonObject();
            out.add("adminList", usersOfRole(s, r.user, "3"));
            out.add("principalList", usersOfRole(s, r.user, "2"));
            out.add("managementList", usersOfRole(s, r.user, "1"));
            return SchoolServer.Reply.json(out);
        });
        // The batches mapped to the employee, with their names.
        s.route("GET", "EmployeeBatchMappingApp", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject map : s.records("EmployeeBatchMapping")) {
                JsonObject batch = s.find("Batch", "batchId", text(map.get("batchId")));
                if (text(r.user.get("userId")).equals(text(map.get("userId"))) && batch != null) {
                    JsonObject row = new JsonObject();
                    row.add("batchId", batch.get("batchId"));
                    row.add("batchName", batch.get("batchName"));
                    out.add(row);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        // The students (role "1") of a batch of the user's school.
        s.route("GET", "User/GetStudentByBatch/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : s.records("users")) {
                if ("1".equals(text(u.get("roleId"))) && r.tail.equals(text(u.get("batchId")))
                        && text(u.get("organizationId")).equals(text(r.user.get("organizationId")))) {
                    JsonObject row = u.deepCopy();
                    row.remove("password");
                    out.add(row);
                }
            }
            return SchoolServer.Reply.json(out);
        });
    }

    private static JsonObject message(SchoolServer s, String thread, String from, String to, JsonElement body) {
        JsonObject m = new JsonObject();
        m.addProperty("id", s.nextId());
        m.addProperty("messageId", thread == null ? text(m.get("id")) : thread);
        m.addProperty("from", from);
        m.addProperty("toUserID", to);
        m.add("body", body);
        m.addProperty("sentOn", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        s.records("UserMail").add(m);
        return m;
    }

    private static JsonArray usersOfRole(SchoolServer s, JsonObject me, String role) {
        JsonArray out = new JsonArray();
        for (JsonObject u : s.records("users")) {
            if (role.equals(text(u.get("roleId"))) && !u.get("userId").equals(me.get("userId"))
                    && text(u.get("organizationId")).equals(text(me.get("organizationId")))) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", text(u.get("userId")));
                row.add("firstName", u.get("firstName"));
                out.add(row);
            }
        }
        return out;
    }

    private static boolean isEmpty(JsonElement e) {
        return e == null || e.isJsonNull() || text(e).isEmpty();
    }

    private static String name(JsonObject user) {
        return user == null ? "" : (text(user.get("firstName")) + " " + text(user.get("lastName"))).trim();
    }

    private static String picture(JsonObject user) {
        return user == null || user.get("profilePictureId") == null || user.get("profilePictureId").isJsonNull()
                ? "0" : text(user.get("profilePictureId"));
    }
}
