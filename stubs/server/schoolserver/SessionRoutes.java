// Stand-in for the school server (not the real one): login, organisation, module settings, user,
// dashboard and password endpoints, computed from the records in collections "users",
// "organizations", "dashboardItems", "tokens" and "MigratedStudent".
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import static schoolserver.SchoolServer.text;

/**
 * Storage shapes:
 * - users: {userId, loginName, password, roleId, organizationId, dashboard: [item ids], profile fields...}
 * - organizations: {id, name, logoId, multiOrganizationGuid, instituteType, moduleSettings: {key: value}};
 *   a key missing from moduleSettings answers "0" (switch a module off by putting "1" under its key).
 * - dashboardItems: one record per role, {roleId, titles: {item id: title}}.
 * - tokens: {token, userId}, one per login.
 * - MigratedStudent: {fromUserId, userId, batchId}.
 */
final class SessionRoutes {

    private SessionRoutes() {
    }

    static void register(SchoolServer s) {
        s.route("POST", "/Token", r -> {
            Map<String, String> form = r.form();
            JsonObject user = s.find("users", "loginName", form.get("username"));
            if (user == null || !"password".equals(form.get("grant_type"))
                    || !String.valueOf(form.get("password")).equals(text(user.get("password")))) {
                return error(400, "invalid_grant", "The user name or password is incorrect.");
            }
            JsonObject token = new JsonObject();
            token.addProperty("token", UUID.randomUUID().toString());
            token.add("userId", user.get("userId"));
            s.records("tokens").add(token);
            JsonObject out = new JsonObject();
            out.add("access_token", token.get("token"));
            out.addProperty("token_type", "bearer");
            out.addProperty("expires_in", 1209599);
            out.add("userName", user.get("loginName"));
            out.addProperty("X-UserId", text(user.get("userId")));
            out.addProperty("X-ContextId", text(user.get("organizationId")));
            out.addProperty("X-RX", text(user.get("roleId")));
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "Organization/GetByOrganizationId/", r -> {
            JsonObject org = s.find("organizations", "id", r.tail);
            if (org == null) {
                return SchoolServer.Reply.json(JsonNull.INSTANCE);
            }
            org = org.deepCopy();
            org.remove("moduleSettings");
            return SchoolServer.Reply.json(org);
        });
        s.route("GET", "OrganizationModuleSetting", r -> {
            String orgId = r.query.containsKey("organizationId") ? r.query.get("organizationId") : text(r.user.get("organizationId"));
            JsonObject org = s.find("organizations", "id", orgId);
            JsonElement value = org == null || !org.has("moduleSettings") ? null
                    : org.getAsJsonObject("moduleSettings").get(r.query.get("moduleValue"));
            JsonObject out = new JsonObject();
            out.addProperty("moduleValue", value == null ? "0" : text(value));
            return SchoolServer.Reply.json(out);
        });
        s.route("GET", "User/GetByUserId/", r -> {
            JsonObject user = s.find("users", "userId", r.tail);
            if (user == null) {
                return SchoolServer.Reply.json(JsonNull.INSTANCE);
            }
            user = user.deepCopy();
            user.remove("password");
            return SchoolServer.Reply.json(user);
        });
        s.route("GET", "MobileAppDashboard", r -> {
            JsonObject catalogue = s.find("dashboardItems", "roleId", text(r.user.get("roleId")));
            JsonArray out = new JsonArray();
            JsonArray ids = r.user.has("dashboard") ? r.user.getAsJsonArray("dashboard") : new JsonArray();
            for (JsonElement id : ids) {
                JsonElement title = catalogue == null ? null : catalogue.getAsJsonObject("titles").get(text(id));
                if (title != null) {
                    JsonObject item = new JsonObject();
                    item.add("id", id);
                    item.add("title", title);
                    out.add(item);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        s.route("POST", "PushNotificationData", r -> {
            JsonObject posted = s.insert("PushNotificationData", r.json(), r.user);
            if (posted.has("deviceId")) {
                r.user.add("deviceId", posted.get("deviceId"));
            }
            return SchoolServer.Reply.json(new JsonObject());
        });
        s.route("POST", "ExceptionLogger", r -> {
            s.insert("ExceptionLogger", r.json(), r.user);
            return SchoolServer.Reply.json(new JsonObject());
        });
        s.route("GET", "MigratedStudent/", r -> {
            JsonObject moved = s.find("MigratedStudent", "fromUserId", r.query.get("userId"));
            return SchoolServer.Reply.json(moved == null ? JsonNull.INSTANCE : moved);
        });
        s.route("POST", "ChangePassword/changepassword", r -> {
            JsonObject body = r.json();
            String newPassword = text(body.get("newPassword"));
            if (!String.valueOf(text(body.get("oldPassword"))).equals(text(r.user.get("password")))) {
                return error(400, "invalid_password", "Incorrect password.");
            }
            if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(text(body.get("repeatNewPassword")))) {
                return error(400, "invalid_password", "The new password and confirmation password do not match.");
            }
            r.user.addProperty("password", newPassword);
            return SchoolServer.Reply.status(200);
        });
    }

    private static SchoolServer.Reply error(int status, String error, String description) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("error_description", description);
        return SchoolServer.Reply.json(status, out);
    }
}
