// Stand-in for the school server (not the real one): file blobs, served from the "blobs"
// collection {id, fileName, contentType, data (base64)} and added by the multipart upload.
package schoolserver;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static schoolserver.SchoolServer.text;

final class FileRoutes {

    private FileRoutes() {
    }

    static void register(SchoolServer s) throws IOException {
        // Seeded blobs take their bytes from files/<fileName>; a .png without a file is drawn
        // at start as a solid square of the record's "color".
        for (JsonObject blob : s.records("blobs")) {
            if (!blob.has("data")) {
                File file = new File(new File(s.seedDir, "files"), text(blob.get("fileName")));
                byte[] data = file.exists() ? Files.readAllBytes(file.toPath()) : png(Color.decode(text(blob.get("color"))));
                blob.addProperty("data", Base64.getEncoder().encodeToString(data));
            }
        }
        s.route("GET", "fileblob/", r -> {
            JsonObject blob = s.find("blobs", "id", r.tail);
            if (blob == null) {
                return SchoolServer.Reply.refuse(404, "No such file.");
            }
            String name = text(blob.get("fileName"));
            String type = blob.has("contentType") ? text(blob.get("contentType")) : URLConnection.guessContentTypeFromName(name);
            return SchoolServer.Reply.file(Base64.getDecoder().decode(text(blob.get("data"))),
                    type == null ? "application/octet-stream" : type, name);
        });
        s.route("POST", "/data/onboarding/org", r -> {
            String contentType = String.valueOf(r.header("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!b.find()) {
                return SchoolServer.Reply.text(400, "multipart/form-data expected");
            }
            byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = new byte[r.body.length + 2];
            body[0] = '\r';
            body[1] = '\n';
            System.arraycopy(r.body, 0, body, 2, r.body.length);
            for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
                int head = at + delimiter.length, data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                int next = indexOf(body, delimiter, Math.max(data, head));
                if (data < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, head, data - head, StandardCharsets.ISO_8859_1);
                if (headers.contains("name=\"image\"")) {
                    Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                    Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                    JsonObject blob = new JsonObject();
                    blob.addProperty("id", s.nextId());
                    blob.addProperty("fileName", name.find() ? name.group(1) : "upload");
                    blob.addProperty("contentType", type.find() ? type.group(1) : "application/octet-stream");
                    blob.addProperty("organizationId", r.query.get("oId"));
                    blob.addProperty("batchId", r.query.get("batchId"));
                    blob.addProperty("data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(body, data + 4, next)));
                    s.records("blobs").add(blob);
                    JsonObject out = new JsonObject();
                    out.add("id", blob.get("id"));
                    return SchoolServer.Reply.json(out);
                }
                at = next;
            }
            return SchoolServer.Reply.text(400, "no file part named image");
        });
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
