// Stand-in for the school server (not the real one): the pages read without a login, computed
// from the records in "StaticSiteGalleries" {galleryID, albumName, blobId, organizationId},
// "StaticSitePictures" {galleryId, blobId} and "storeListings" {packageName, currentVersion}.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static schoolserver.SchoolServer.text;

final class PublicRoutes {

    private PublicRoutes() {
    }

    static void register(SchoolServer s) {
        // The public site's albums: those of the organisation whose guid the site names.
        s.route("GET", "StaticSite/GetGalary", r -> {
            JsonObject org = s.find("organizations", "multiOrganizationGuid", r.query.get("guid"));
            JsonArray out = new JsonArray();
            for (JsonObject album : s.records("StaticSiteGalleries")) {
                if (org != null && text(org.get("id")).equals(text(album.get("organizationId")))) {
                    out.add(album);
                }
            }
            return SchoolServer.Reply.json(out);
        });
        // The pictures of one album; an album without pictures answers null.
        s.route("GET", "StaticSite/GetGalaryPicture", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject picture : s.records("StaticSitePictures")) {
                if (text(picture.get("galleryId")).equals(r.query.get("galleryId"))) {
                    out.add(picture);
                }
            }
            return SchoolServer.Reply.json(out.size() == 0 ? JsonNull.INSTANCE : out);
        });
        // The app store's listing page of a package, with its published version.
        s.route("GET", "/store/apps/details", r -> {
            JsonObject listing = s.find("storeListings", "packageName", r.query.get("id"));
            if (listing == null) {
                return SchoolServer.Reply.refuse(404, "No such app.");
            }
            String page = "<html><body><div><span>Current Version</span><span>"
                    + text(listing.get("currentVersion")) + "</span></div></body></html>";
            return new SchoolServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }
}
