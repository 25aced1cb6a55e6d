/*
 * Robolectric tests that drive the teacher screens of the app against an in-process school server:
 * gallery albums and pictures, visitor passes with their one-time password, enquiries, feedback,
 * exits, the QR scanner, transport tracking and attendance, escorts, referrals, and a visitor-only
 * account. Each test logs in, opens a dashboard tile, acts on the views, and checks both what is
 * on screen (texts, toasts, dialogs, started activities) and the records the server holds. Tests
 * seed or alter the server's collections directly before opening a screen, and the app's requests
 * reach the server asynchronously, so every check that depends on a reply goes through waitUntil.
 * The camera.code system property is the only state set outside the server, and each test that
 * sets it clears it in a finally block.
 */
package com.norvetia.android.maplepre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.norvetia.android.maplepre.activities.AddAlbumImages;
import com.norvetia.android.maplepre.activities.EnquiryActivity;
import com.norvetia.android.maplepre.activities.QRScannerActivity;
import com.norvetia.android.maplepre.activities.TeacherTransportActivity;
import com.norvetia.android.maplepre.activities.TeachersGalleryActivity;
import com.norvetia.android.maplepre.activities.TeachersGalleryItemActivity;
import com.norvetia.android.maplepre.activities.VisitorsPassActivity;
import com.norvetia.android.maplepre.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import schoolserver.SchoolServer;

/**
 * The tests here keep no fields of their own; login, tapTile, next, tap, touch, type, waitUntil,
 * lastToast, lastDialog, layOut, held, viewWithText, server and app all come from AppTestBase.
 */
public class TeacherToolsTest extends AppTestBase {

    /** The texts of all visible TextViews in the view. */
    private List<String> texts(View root) {
        // Collects depth-first, so texts come in tree order with parents before children; Button
        // and EditText are TextView subclasses and are collected too.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private void collect(View v, List<String> out) {
        // Only the view's own visibility is checked, so a visible TextView inside a hidden parent
        // is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        // A TextView is never a ViewGroup, so each view is either recorded or descended into, not
        // both.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private View root(Activity a) {
        // The decor view covers the whole window, so searches from it also see the action bar and
        // any content views.
        return a.getWindow().getDecorView();
    }

    /**
     * The result type is inferred from the caller's variable, so the cast is unchecked here;
     * assigning the started screen to the wrong activity class fails with a ClassCastException at
     * the call site.
     */
    private <T extends Activity> T openTile(String user, String password, String title) {
        Activity dashboard = login(user, password);
        tapTile(dashboard, title);
        return next(dashboard);
    }

    private JsonObject last(String collection) {
        // Null for an empty collection, otherwise the last record added; tests compare the result
        // by identity to tell when a new record has arrived.
        List<JsonObject> records = server.records(collection);
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    private void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling the main looper runs what the selection posted, so any selection listener has
        // reacted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForText(Activity a, String text) {
        waitForText(root(a), text);
    }

    private void waitForText(View v, String text) {
        // waitUntil re-evaluates the lambda, so the texts are collected afresh each time and text
        // added after a server reply is seen.
        waitUntil(text + " on screen", () -> texts(v).contains(text));
    }

    private void deleteAlbum(TeachersGalleryActivity gallery, String name) {
        ViewGroup albums = gallery.findViewById(R.id.recycler_view);
        // Every row whose texts contain the name gets its overflow tapped; if several match, the
        // popup used below is the last one opened.
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (texts(albums.getChildAt(i)).contains(name)) {
                ImageView overflow = albums.getChildAt(i).findViewById(R.id.overflow);
                // Fails with a clear message when the overflow icon has no drawable, before the
                // tap is attempted.
                assertNotNull("the overflow shows nothing", overflow.getDrawable());
                tap(overflow);
            }
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The delete item's click listener is invoked directly with the menu item instead of
        // clicking in the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
    }

    @Test
    public void galleryListsTheAlbumsCreatesOneAndDeletesIt() {
        TeachersGalleryActivity gallery = openTile("teacher1", "pass2", "Gallery");
        // Every album the server already holds must be listed before anything is changed.
        for (JsonObject album : server.records("StudentGallery")) {
            waitForText(gallery, album.get("albumName").getAsString());
        }
        tap(gallery.findViewById(R.id.create_album));
        // An empty name is reported as an error on the name field, not as a toast.
        assertEquals(gallery.getString(R.string.enter_album_name), ((TextView) gallery.findViewById(R.id.album_name)).getError());
        type(root(gallery), R.id.album_name, "Picnic");
        tap(gallery.findViewById(R.id.create_album));
        // With a name but no batch ticked, creation is refused with a toast.
        assertEquals(gallery.getString(R.string.select_batch), lastToast());

        ViewGroup batches = gallery.findViewById(R.id.batch_recycler_view);
        // Batch rows arrive from the server, so the first one is ticked only once any are present.
        waitUntil("the batches", () -> batches.getChildCount() > 0);
        tap(batches.getChildAt(0).findViewById(R.id.checkbox));
        tap(gallery.findViewById(R.id.create_album));
        waitUntil("the album", () -> server.find("StudentGallery", "albumName", "Picnic") != null);
        // Only the ticked batch is sent, so batchIds is a one-element JSON array holding the first
        // batch's id as a string.
        assertEquals("[\"101\"]", server.find("StudentGallery", "albumName", "Picnic").get("batchIds").toString());
        waitForText(gallery.findViewById(R.id.recycler_view), "Picnic");

        // Deleting through the overflow menu removes both the row and the server record.
        deleteAlbum(gallery, "Picnic");
        waitUntil("the album to go", () -> !texts(gallery.findViewById(R.id.recycler_view)).contains("Picnic"));
        assertNull(server.find("StudentGallery", "albumName", "Picnic"));
    }

    @Test
    public void picturesOfAnAlbumAreDeletedOneByOne() {
        TeachersGalleryActivity gallery = openTile("teacher1", "pass2", "Gallery");
        // The first row opened below is expected to be this album.
        waitForText(gallery.findViewById(R.id.recycler_view), "Annual Day");
        touch(((ViewGroup) gallery.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.title));
        TeachersGalleryItemActivity album = next(gallery);
        RecyclerView pictures = album.findViewById(R.id.recycler_view);
        // Two items: the photo at position 0 and the video at position 1, which the later taps
        // rely on.
        waitUntil("the pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 2);

        // The video was deleted on another device meanwhile: the server refuses, the wait ends.
        server.records("GalleryPicture").remove(server.find("GalleryPicture", "galleryPictureId", "712"));
        // Laying the list out creates view holders for both positions; without it
        // findViewHolderForAdapterPosition can return null.
        layOut(pictures);
        tap(pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cross));
        // The refused delete still closes the wait dialog, and the list keeps both rows.
        waitUntil("the wait to end", () -> !lastDialog().isShowing());
        assertEquals(2, pictures.getAdapter().getItemCount());

        // The photo goes; the row left is still the video and opens the player.
        tap(pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cross));
        // Deleting the photo drops the adapter count to one and removes its server record.
        waitUntil("the photo to go", () -> pictures.getAdapter().getItemCount() == 1);
        assertNull(server.find("GalleryPicture", "galleryPictureId", "711"));
        // After the removal the video has moved to position 0, so the list is laid out again
        // before its holder is looked up.
        layOut(pictures);
        tap(pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail));
        // Tapping the video's thumbnail starts the player with the video's address in the url
        // extra.
        assertEquals("https://video.example/annual-day.mp4", shadowOf(album).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void picturesAddedToAnAlbumAreStoredAndKeepTheAlbum() throws IOException {
        JsonObject picnic = new JsonObject();
        // An album with no pictures yet is seeded so the test controls its name and blobId.
        picnic.addProperty("albumName", "Picnic");
        picnic.addProperty("blobId", "");
        // The receiver call runs before its argument is read, so galleryID is filled from the id
        // present on picnic after the insert.
        server.insert("StudentGallery", picnic, null).add("galleryID", picnic.get("id"));
        TeachersGalleryActivity gallery = openTile("teacher1", "pass2", "Gallery");
        waitForText(gallery.findViewById(R.id.recycler_view), "Picnic");
        ViewGroup albums = gallery.findViewById(R.id.recycler_view);
        // The seeded album comes last in the list, so the last row is opened.
        touch(albums.getChildAt(albums.getChildCount() - 1).findViewById(R.id.title));
        TeachersGalleryItemActivity album = next(gallery);

        tap(album.findViewById(R.id.add_album));
        AddAlbumImages add = next(album);
        tap(add.findViewById(R.id.upload_images));
        // Uploading with nothing picked is refused with a toast and starts nothing.
        assertEquals(add.getString(R.string.add_some_images), lastToast());

        File photo = pickPhoto(add);
        tap(add.findViewById(R.id.upload_images));
        // The upload ends by starting the album screen again, so waiting for that start marks the
        // end of the upload.
        waitUntil("the album again", () -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(add.getString(R.string.pictures_added), lastToast());
        JsonObject picture = last("GalleryPicture");
        // The stored picture is linked to the album's id and carries the album's blobId.
        assertEquals(picnic.get("id").getAsString(), picture.get("galleryID").getAsString());
        assertEquals(picture.get("blobId").getAsString(), picnic.get("blobId").getAsString());
        TeachersGalleryItemActivity again = next(add);
        // The reopened album screen shows the album it came from.
        assertEquals("Picnic", ((TextView) again.findViewById(R.id.gallery_name)).getText().toString());
        RecyclerView pictures = again.findViewById(R.id.recycler_view);
        waitUntil("the picture", () -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 1);

        // A picture from the system's documents picker, whose document id holds a folder
        tap(again.findViewById(R.id.add_album));
        AddAlbumImages more = next(again);
        tap(more.findViewById(R.id.pick_images));
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fpicnic.png");
        // The content resolver serves the photo file's bytes for the document uri, so reading it
        // works as for the file picked before.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(document, () -> {
            try {
                return new java.io.FileInputStream(photo);
            } catch (IOException e) {
                // The supplier cannot throw a checked exception, so an IOException is rethrown as
                // an AssertionError.
                throw new AssertionError(e);
            }
        });
        shadowOf(more).receiveResult(shadowOf(more).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
        tap(more.findViewById(R.id.upload_images));
        // last returns a different object once a new record is appended, which the identity
        // comparison detects.
        waitUntil("the second picture", () -> last("GalleryPicture") != picture);
        assertEquals(picnic.get("id").getAsString(), last("GalleryPicture").get("galleryID").getAsString());

        deleteAlbum(gallery, "Picnic");
        // An album that still holds pictures is refused with the first_delete_album toast, and its
        // record stays.
        waitUntil("the refusal", () -> gallery.getString(R.string.first_delete_album).equals(lastToast()));
        assertNotNull(server.find("StudentGallery", "albumName", "Picnic"));
    }

    @Test
    public void pictureThatTheServerRefusesIsNotToldAsAdded() throws IOException {
        // Every POST to GalleryPicture is answered with status 500 in this test, so the single
        // picked picture fails.
        server.route("POST", "GalleryPicture", r -> SchoolServer.Reply.refuse(500, "Album unavailable."));
        TeachersGalleryActivity gallery = openTile("teacher1", "pass2", "Gallery");
        waitForText(gallery.findViewById(R.id.recycler_view), "Annual Day");
        touch(((ViewGroup) gallery.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.title));
        TeachersGalleryItemActivity album = next(gallery);
        tap(album.findViewById(R.id.add_album));
        AddAlbumImages add = next(album);
        pickPhoto(add);
        tap(add.findViewById(R.id.upload_images));
        waitUntil("the album again", () -> shadowOf(add).peekNextStartedActivity() != null);
        // The pictures_not_added message is formatted with the arguments 1 and 1 for the one
        // picked picture that failed.
        assertEquals(add.getString(R.string.pictures_not_added, 1, 1), lastToast());
    }

    /** Picks a small picture file for the album, as the system's picker hands it back. */
    private File pickPhoto(AddAlbumImages add) throws IOException {
        tap(add.findViewById(R.id.pick_images));
        // The chooser intent is kept so the result can be delivered to the request that started
        // it.
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        // The chooser is also removed from the plain started-activity queue, so later
        // peekNextStartedActivity checks see only what the upload starts.
        shadowOf(add).getNextStartedActivity();
        File photo = new File(add.getCacheDir(), "photo.png");
        // An 8 by 8 PNG is written to the cache directory, so a real, readable file stands behind
        // the returned uri.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /** The shown dialog that asks for the one-time password, once the server's answer is in. */
    private Dialog otpDialog() {
        // First waits until no ProgressDialog is showing, because the OTP dialog is looked for
        // only once the server's answer has closed the wait.
        waitUntil("the OTP", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // ShadowDialog also keeps dialogs that were closed, so only one still showing and holding
        // an input_otp field is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.input_otp) != null) {
                return d;
            }
        }
        // Reached when no showing dialog holds the OTP field.
        throw new AssertionError("no OTP dialog");
    }

    /**
     * The purpose is a spinner position: 1 is stored as the Visitor reason and 2 leads on to the
     * admission enquiry. Returns the same screen so a call can be chained.
     */
    private VisitorsPassActivity fillVisitorPass(VisitorsPassActivity pass, int purpose) {
        pick((Spinner) pass.findViewById(R.id.visitor_purpose), purpose);
        type(root(pass), R.id.visitor_name, "Arun Mehta");
        type(root(pass), R.id.number_of_person, "2");
        type(root(pass), R.id.person_address, "3 River Road");
        type(root(pass), R.id.person_contact_number, "9876500061");
        type(root(pass), R.id.person_visit, "Principal");
        return pass;
    }

    @Test
    public void visitorPassIsIssuedOnlyWithTheServersOtp() {
        VisitorsPassActivity pass = fillVisitorPass(openTile("teacher1", "pass2", "Visitor Pass"), 1);
        // Clearing the name makes the submit fail validation before any request is sent.
        type(root(pass), R.id.visitor_name, "");
        tap(pass.findViewById(R.id.submit));
        assertEquals("please enter visitor's Name", lastToast());

        type(root(pass), R.id.visitor_name, "Arun Mehta");
        tap(viewWithText(root(pass), "Take picture"));
        // The camera's result carries its picture as a Bitmap in the data extra.
        shadowOf(pass).receiveResult(shadowOf(pass).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        tap(pass.findViewById(R.id.submit));
        waitUntil("the pass", () -> server.find("VisitorPass", "vistorName", "Arun Mehta") != null);
        JsonObject record = server.find("VisitorPass", "vistorName", "Arun Mehta");
        assertEquals("Visitor", record.get("visitorReason").getAsString());
        // With a photo taken, the pass is stored with non-empty fileData.
        assertFalse(record.get("fileData").getAsString().isEmpty());
        Dialog otp = otpDialog();
        // The first SMS request is the OTP message to the visitor's number.
        JsonObject sms = server.records("SMSRequest").get(0);
        assertEquals("[{\"number\":\"9876500061\"}]", sms.get("recipients").toString());
        // Keeping only the digits of the message gives the code to type.
        String code = sms.get("message").getAsString().replaceAll("\\D", "");
        // No log message may be exactly the code.
        assertFalse("the OTP is not logged", ShadowLog.getLogs().stream().anyMatch(l -> code.equals(l.msg)));
        // A code that surely differs from the real one: 1111 when the real code is 0000, otherwise
        // 0000.
        type(otp.getWindow().getDecorView(), R.id.input_otp, code.equals("0000") ? "1111" : "0000");
        tap(viewWithText(otp.getWindow().getDecorView(), "Verify"));
        assertEquals("please enter valid otp", lastToast());
        // A wrong code leaves the pass unverified and shows a toast instead.
        assertFalse(record.get("verified").getAsBoolean());

        type(otp.getWindow().getDecorView(), R.id.input_otp, code);
        tap(viewWithText(otp.getWindow().getDecorView(), "Verify"));
        // The test re-reads verified on the record object it holds until the correct code has been
        // accepted.
        waitUntil("the pass to be issued", () -> record.get("verified").getAsBoolean());
        waitUntil("the message", () -> "submit successfully".equals(lastToast()));

        // The form is refilled on the same screen with another visitor's name, and no picture is
        // taken this time.
        type(root(fillVisitorPass(pass, 1)), R.id.visitor_name, "Ravi Kumar");
        tap(pass.findViewById(R.id.submit));
        waitUntil("the next pass", () -> server.find("VisitorPass", "vistorName", "Ravi Kumar") != null);
        // The first visitor's photo is not reused for the second pass.
        assertEquals("", server.find("VisitorPass", "vistorName", "Ravi Kumar").get("fileData").getAsString());
        // The second pass asks for its own OTP as well.
        otpDialog();
    }

    @Test
    public void visitorPassNeedsATenDigitMobileNumber() {
        VisitorsPassActivity pass = fillVisitorPass(openTile("teacher1", "pass2", "Visitor Pass"), 1);
        // A nine-digit number is refused with a toast, and no SMS request is sent.
        type(root(pass), R.id.person_contact_number, "987650006");
        tap(pass.findViewById(R.id.submit));
        assertEquals("please enter 10 digit mobile number", lastToast());
        assertTrue(server.records("SMSRequest").isEmpty());
    }

    @Test
    public void visitorPassLeftBeforeItsRoleSettingCameShowsNoAlert() {
        // A value is set on the first organization's module settings before login, so the pass
        // screen asks for them when it opens.
        server.records("organizations").get(0).getAsJsonObject("moduleSettings").addProperty("disableTVisitorPassModuleSetting", "1");
        Activity dashboard = login("teacher1", "pass2");
        tapTile(dashboard, "Visitor Pass");
        // The RoleMapping request is held until the latch is counted down, which keeps the role
        // settings unanswered while the screen is left.
        CountDownLatch left = held("GET", "RoleMapping");
        VisitorsPassActivity pass = next(dashboard);
        // The dialog shown while the screen loads is kept so it can be compared with the latest
        // one at the end.
        Dialog loading = lastDialog();
        // the setting's answer closes the loading dialog, and the role settings are still asked
        waitUntil("the setting", () -> !loading.isShowing());
        pass.finish();
        // Counts the response logs so far, so only logs written after the release are searched.
        int logged = ShadowLog.getLogsForTag("response").size();
        left.countDown();
        // A response log mentioning visitorpass shows the role settings reply has come back after
        // the screen finished.
        waitUntil("the role settings", () -> ShadowLog.getLogsForTag("response").stream().skip(logged).anyMatch(l -> l.msg.contains("visitorpass")));
        // The latest dialog is still the loading one, so the late reply opened no alert on the
        // finished screen.
        assertSame(loading, lastDialog());
    }

    @Test
    public void searchByMobileFillsThePassFromTheLastVisit() {
        VisitorsPassActivity pass = openTile("teacher1", "pass2", "Visitor Pass");
        // Five digits are refused with a toast before any search is made.
        type(root(pass), R.id.visitor_pass_search, "98765");
        tap(viewWithText(root(pass), "Search"));
        assertEquals("Please enter 10 digit or valid mobile number! ", lastToast());
        type(root(pass), R.id.visitor_pass_search, "9876500051");
        tap(viewWithText(root(pass), "Search"));
        // The name is filled from the server's last visit for that number, and the person visited
        // comes with it.
        waitUntil("the visitor", () -> "Neha Kapoor".equals(((TextView) pass.findViewById(R.id.visitor_name)).getText().toString()));
        assertEquals("Principal", ((TextView) pass.findViewById(R.id.person_visit)).getText().toString());
    }

    @Test
    public void admissionVisitorIsAskedForAnEnquiry() {
        // Purpose position 2 marks an admission visit.
        VisitorsPassActivity pass = fillVisitorPass(openTile("teacher1", "pass2", "Visitor Pass"), 2);
        tap(pass.findViewById(R.id.submit));
        waitUntil("the pass", () -> server.find("VisitorPass", "vistorName", "Arun Mehta") != null);
        Dialog otp = otpDialog();
        // The code is read from the pass record's otp field instead of the SMS.
        type(otp.getWindow().getDecorView(), R.id.input_otp,
                server.find("VisitorPass", "vistorName", "Arun Mehta").get("otp").getAsString());
        tap(otp.findViewById(R.id.btn_verify));
        waitUntil("the pass to be issued", () -> server.find("VisitorPass", "vistorName", "Arun Mehta").get("verified").getAsBoolean());
        // Verifying an admission visit starts the enquiry form.
        waitUntil("the enquiry form", () -> shadowOf(pass).peekNextStartedActivity() != null);
        EnquiryActivity enquiry = next(pass);

        tap(viewWithText(root(enquiry), "Submit"));
        // An empty form fails on the student name first.
        assertEquals("Please enter student name.", lastToast());
        // Course rows come from the server; more than two entries are needed before position 2 can
        // be picked.
        waitUntil("the courses", () -> ((Spinner) enquiry.findViewById(R.id.enquiry_class)).getCount() > 2);
        type(root(enquiry), R.id.enquiry_student_name, "Riya Mehta");
        type(root(enquiry), R.id.enquiry_father_name, "Arun Mehta");
        type(root(enquiry), R.id.enquiry_mother_name, "Sita Mehta");
        pick((Spinner) enquiry.findViewById(R.id.enquiry_class), 2);
        pick((Spinner) enquiry.findViewById(R.id.enquiry_source), 1);
        // Source position 1 keeps the Other name field hidden.
        assertFalse("only the Other source asks for its name", enquiry.findViewById(R.id.enquiry_other).isShown());
        type(root(enquiry), R.id.enquiry_mobile, "9876500061");
        type(root(enquiry), R.id.enquiry_email, "arun.mehta@example.com");
        type(root(enquiry), R.id.enquiry_address, "3 River Road");
        // Position 0 is no source, so the submit below is refused.
        pick((Spinner) enquiry.findViewById(R.id.enquiry_source), 0);
        tap(viewWithText(root(enquiry), "Submit"));
        assertEquals("Please select source of enquiry.", lastToast());
        pick((Spinner) enquiry.findViewById(R.id.enquiry_source), 1);
        tap(viewWithText(root(enquiry), "Submit"));
        // Success is shown in a dialog whose texts include the thanks, not in a toast.
        waitUntil("the thanks", () -> lastDialog() != null && lastDialog().isShowing()
                && texts(lastDialog().getWindow().getDecorView()).contains("Thank you for visiting us."));
        assertEquals("Riya Mehta", last("AdmissionEnquiry").get("enquirerStudentName").getAsString());
        // Class position 2 is stored as classId 202.
        assertEquals("202", last("AdmissionEnquiry").get("classId").getAsString());
    }

    @Test
    public void visitorExitListsTodaysVisitorsAndMarksTheExit() {
        JsonObject visitor = new JsonObject();
        visitor.addProperty("id", 961);
        for (String[] kv : new String[][]{{"vistorName", "Arun Mehta"}, {"personCount", "2"}, {"visitorAddress", "3 River Road"},
                {"phoneNumber", "9876500061"}, {"vistorPassNumber", "VP-961"}, {"fileData", ""}}) {
            visitor.addProperty(kv[0], kv[1]);
        }
        // The visit is dated today, with a fixed time, so it is listed among today's visitors.
        visitor.addProperty("visitorDate", new SimpleDateFormat("yyyy-MM-dd'T'09:15:00", Locale.US).format(new Date()));
        visitor.addProperty("verified", true);
        visitor.addProperty("visitorStatus", false);
        server.records("VisitorPass").add(visitor);

        Activity exit = openTile("teacher1", "pass2", "Visitor Exit");
        waitForText(exit, "Arun Mehta");
        ViewGroup rows = exit.findViewById(R.id.recycler_view_visitor_exit);
        tap(rows.getChildAt(0).findViewById(R.id.visitor_exit));
        // android.R.id.button1 is the positive button of the confirmation dialog.
        tap(lastDialog().findViewById(android.R.id.button1));
        // The exit sets visitorStatus to true on the record that was added.
        waitUntil("the exit", () -> visitor.get("visitorStatus").getAsBoolean());
        waitUntil("the message", () -> "Arun Mehta has left the school.".equals(lastToast()));
    }

    @Test
    public void visitorFeedbackIsStored() {
        Activity feedback = openTile("teacher1", "pass2", "Visitor Feedback");
        tap(viewWithText(root(feedback), "Submit"));
        // An empty form is refused with the mandatory-fields toast.
        assertEquals("All Field are mandatory*", lastToast());
        type(root(feedback), R.id.visitor_name, "Arun Mehta");
        type(root(feedback), R.id.visitor_mobile_no, "9876500061");
        type(root(feedback), R.id.visitor_email, "arun@example.com");
        // Rating position 1 is stored as Impressed, and admission position 1 as interested.
        pick((Spinner) feedback.findViewById(R.id.spinner_feedback), 1);
        pick((Spinner) feedback.findViewById(R.id.spinner_adm_yes_no), 1);
        tap(feedback.findViewById(R.id.select_date));
        DatePicker day = ((DatePickerDialog) lastDialog()).getDatePicker();
        // The date dialog is accepted with the day it opened on.
        tap(((DatePickerDialog) lastDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE));
        type(root(feedback), R.id.remark_content, "Nice campus");
        tap(viewWithText(root(feedback), "Submit"));
        waitUntil("the app to take the answer", () -> shadowOf(feedback).peekNextStartedActivity() != null);
        JsonObject stored = last("VisitorFeedback");
        assertEquals("Arun Mehta", stored.get("vistorName").getAsString());
        assertEquals("9876500061", stored.get("mobileNumber").getAsString());
        assertEquals("arun@example.com", stored.get("email").getAsString());
        assertEquals("Impressed", stored.get("visiterRating").getAsString());
        assertTrue(stored.get("interestedForAdmission").getAsBoolean());
        // DatePicker months start at zero, so one is added; the parts are joined without zero
        // padding, so month index 2, day 5 gives the month and day parts 3-5.
        assertEquals(day.getYear() + "-" + (day.getMonth() + 1) + "-" + day.getDayOfMonth(), stored.get("expectedate").getAsString());
        assertEquals("Nice campus", stored.get("remarks").getAsString());
    }

    @Test
    public void visitorFeedbackNeedsBothAnswersAndSendsNoDateWithoutInterest() {
        Activity feedback = openTile("teacher1", "pass2", "Visitor Feedback");
        type(root(feedback), R.id.visitor_name, "Arun Mehta");
        type(root(feedback), R.id.visitor_mobile_no, "9876500061");
        tap(viewWithText(root(feedback), "Submit"));
        // Name and number alone are not enough: both spinner answers are required.
        assertEquals("All Field are mandatory*", lastToast());
        // Rating position 2 is stored as Satisfactory.
        pick((Spinner) feedback.findViewById(R.id.spinner_feedback), 2);
        pick((Spinner) feedback.findViewById(R.id.spinner_adm_yes_no), 1);
        tap(feedback.findViewById(R.id.select_date));
        tap(((DatePickerDialog) lastDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE));
        // Admission is switched to position 2 after a date was picked, so the interest is false.
        pick((Spinner) feedback.findViewById(R.id.spinner_adm_yes_no), 2);
        tap(viewWithText(root(feedback), "Submit"));
        waitUntil("the app to take the answer", () -> shadowOf(feedback).peekNextStartedActivity() != null);
        JsonObject stored = last("VisitorFeedback");
        assertEquals("Satisfactory", stored.get("visiterRating").getAsString());
        assertFalse(stored.get("interestedForAdmission").getAsBoolean());
        // Without interest the record has no expectedate at all, even though a date had been
        // picked.
        assertFalse(stored.has("expectedate"));
        // Even after the next screen has started, no toast with the text Successful has been
        // shown.
        assertFalse("success is told only after the reply", ShadowToast.showedToast("Successful"));
    }

    @Test
    public void scannedStudentCodeMarksTheStudentPresent() {
        JsonObject absence = new JsonObject();
        // An absence for user 11 dated today, which the scan is expected to clear.
        absence.addProperty("attendeeUserID", 11);
        absence.addProperty("absentDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        server.records("Attendance").add(absence);
        // Sets the code the scan is expected to report; the finally block clears it so it does not
        // reach other tests.
        System.setProperty("camera.code", "ADM-1001");
        try {
            QRScannerActivity scanner = openTile("teacher1", "pass2", "QR Scanner");
            SurfaceView surface = scanner.findViewById(R.id.surfaceView);
            // The fake surface holder does not create a surface by itself, so each registered
            // callback is told it was created.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            waitUntil("the scan", () -> last("ProcessQRCode") != null);
            // The scanned code is resolved to user 11.
            assertEquals("11", last("ProcessQRCode").get("userId").getAsString());
            // Marking present removes today's absence record.
            assertFalse(server.records("Attendance").contains(absence));
            waitUntil("the message", () -> lastToast() != null && lastToast().startsWith("Asha Verma (ADM-1001) is marked present"));
        } finally {
            System.clearProperty("camera.code");
        }
    }

    @Test
    public void scannerGivenTheCameraAtItsAskScansOnceTheAnswerResumesIt() {
        System.setProperty("camera.code", "ADM-1001");
        try {
            Activity dashboard = login("teacher1", "pass2");
            // The camera permission is denied before the scanner opens.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
            tapTile(dashboard, "QR Scanner");
            // The scanner is built through an ActivityController so the test can pause and resume
            // it later.
            ActivityController<QRScannerActivity> scanner = Robolectric.buildActivity(QRScannerActivity.class,
                    shadowOf(dashboard).getNextStartedActivity()).setup();
            SurfaceView surface = scanner.get().findViewById(R.id.surfaceView);
            // The scanner view is shown even without the permission.
            waitUntil("the scanner", surface::isShown);
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            // the user allows the camera in the system's dialog, which paused the screen
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            // Pausing and resuming the screen after the grant lets it take the now-granted camera
            // and scan.
            scanner.pause().resume();
            waitUntil("the scan", () -> last("ProcessQRCode") != null);
        } finally {
            System.clearProperty("camera.code");
        }
    }

    @Test
    public void teacherTransportListsTheBusAndSharesThePosition() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled and reports this position, which the service later stores.
        shadowOf(locations).simulateLocation(here);

        TeacherTransportActivity transport = openTile("teacher1", "pass2", "Transport");
        waitForText(transport, "Bus 7");
        // Opening the transport screen starts LocationService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The started service is created through Robolectric, so its onCreate runs here.
        Robolectric.buildService(LocationService.class, started).create();
        waitUntil("the position", () -> last("TransportVehicleGeoLocation") != null);
        // The stored position matches the simulated latitude, and the vehicle is the bus listed,
        // id 721.
        assertEquals(12.5, last("TransportVehicleGeoLocation").get("latitude").getAsDouble(), 1e-9);
        assertEquals("721", last("TransportVehicleGeoLocation").get("vehicle").getAsString());
    }

    @Test
    public void busBoardingIsMarkedForTheStudentsOfTheVehicle() {
        Activity boarding = openTile("teacher1", "pass2", "Transport Attendance");
        Spinner vehicles = boarding.findViewById(R.id.transport_spinner);
        // Exactly one vehicle is offered to this teacher.
        waitUntil("the vehicles", () -> vehicles.getCount() == 1);
        ListView students = boarding.findViewById(R.id.transport_attendance_list_view);
        waitUntil("the student rows", () -> {
            // Laying the list out on each check gives rows a height once their data has arrived.
            layOut(students);
            return students.getChildCount() == 1 && students.getChildAt(0).getHeight() > 0;
        });
        assertTrue(texts(students.getChildAt(0)).contains("Asha Verma"));
        touch(students.getChildAt(0).findViewById(R.id.transport_in_attendance_label));
        waitUntil("the mark", () -> last("TransportAttendance") != null);
        // Tapping the IN label stores attendanceMode 1 for user 11.
        assertEquals("1", last("TransportAttendance").get("attendanceMode").getAsString());
        assertEquals("11", last("TransportAttendance").get("userId").getAsString());
        waitUntil("the new label", () -> {
            layOut(students);
            // The label's text changes to begin with IN once the mark is stored.
            return ((TextView) students.getChildAt(0).findViewById(R.id.transport_in_attendance_label)).getText().toString().startsWith("IN ");
        });
    }

    @Test
    public void boardingAndAlightingTappedTogetherAreBothShown() {
        Activity boarding = openTile("teacher1", "pass2", "Transport Attendance");
        ListView students = boarding.findViewById(R.id.transport_attendance_list_view);
        waitUntil("the student rows", () -> {
            layOut(students);
            return students.getChildCount() == 1 && students.getChildAt(0).getHeight() > 0;
        });
        // both labels are tapped before the first answer arrives
        students.getChildAt(0).findViewById(R.id.transport_in_attendance_label).performClick();
        students.getChildAt(0).findViewById(R.id.transport_out_attendance_label).performClick();
        // Both taps are stored as separate records.
        waitUntil("both marks", () -> server.records("TransportAttendance").size() == 2);
        waitUntil("both new labels", () -> {
            layOut(students);
            List<String> shown = texts(students.getChildAt(0));
            // Both labels change, so the later reply does not undo the label set by the earlier
            // one.
            return shown.stream().anyMatch(t -> t.startsWith("IN ")) && shown.stream().anyMatch(t -> t.startsWith("OUT "));
        });
    }

    @Test
    public void boardingOfAnotherVehicleIsMarkedForThePickedDay() {
        JsonObject bus = new JsonObject();
        // A second bus, staffed by user 21, with user 11 riding from Hill Road.
        bus.addProperty("transportVehicleId", 722);
        bus.addProperty("vehicleNumber", "Bus 8");
        JsonArray staff = new JsonArray();
        staff.add(21);
        bus.add("employeeUserIds", staff);
        server.insert("TransportVehicle", bus, null);
        JsonObject rider = new JsonObject();
        rider.addProperty("transportVehicleId", 722);
        rider.addProperty("userId", 11);
        rider.addProperty("stopName", "Hill Road");
        server.insert("TransportStudent", rider, null);

        Activity boarding = openTile("teacher1", "pass2", "Transport Attendance");
        Spinner vehicles = boarding.findViewById(R.id.transport_spinner);
        // The seeded bus makes two vehicles.
        waitUntil("the vehicles", () -> vehicles.getCount() == 2);
        ListView students = boarding.findViewById(R.id.transport_attendance_list_view);
        waitUntil("the student rows", () -> students.getAdapter() != null && students.getAdapter().getCount() == 1);
        tap(boarding.findViewById(R.id.transport_attendance_date_layout));
        DatePicker day = ((DatePickerDialog) lastDialog()).getDatePicker();
        // Month index 0 is January, as DatePicker months start at zero, so the stored
        // attendanceDate carries month 01.
        day.updateDate(2026, 0, 15);
        tap(((DatePickerDialog) lastDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE));
        // Position 1 is the seeded bus.
        pick(vehicles, 1);
        waitUntil("the rows of Bus 8", () -> {
            layOut(students);
            // The rows are those of the seeded bus, shown by its stop name.
            return students.getChildCount() == 1 && texts(students.getChildAt(0)).contains("Hill Road");
        });
        touch(students.getChildAt(0).findViewById(R.id.transport_in_attendance_label));
        waitUntil("the mark", () -> last("TransportAttendance") != null);
        assertEquals("722", last("TransportAttendance").get("transportVehicleId").getAsString());
        // The mark uses the picked day, not today.
        assertEquals("2026-01-15", last("TransportAttendance").get("attendanceDate").getAsString());
    }

    @Test
    public void escortsOfAStudentAreListed() {
        JsonObject escort = new JsonObject();
        for (String[] kv : new String[][]{{"userId", "11"}, {"name", "Ravi Verma"}, {"relation", "Father"}, {"mobile", "9876500013"}, {"blobId", "502"}}) {
            escort.addProperty(kv[0], kv[1]);
        }
        // The id given on insert is copied into studentEscortId.
        server.insert("StudentEscort", escort, null).add("studentEscortId", escort.get("id"));
        Activity escorts = openTile("teacher1", "pass2", "Escort List");
        Spinner batches = escorts.findViewById(R.id.scott_batch_spinner);
        // Entry 0 of each spinner is not a real batch or student, so more than one entry is waited
        // for and position 1 is picked.
        waitUntil("the batches", () -> batches.getCount() > 1);
        pick(batches, 1);
        Spinner students = escorts.findViewById(R.id.scott_student_name_spinner);
        waitUntil("the students", () -> students.getAdapter().getCount() > 1);
        pick(students, 1);
        // Escorts are shown with a "Name : " prefix.
        waitForText(escorts, "Name : Ravi Verma");
    }

    @Test
    public void referralsAreListed() {
        JsonObject referral = new JsonObject();
        for (String[] kv : new String[][]{{"enquirer", "Kiran Das"}, {"phoneNumber", "9876500041"}, {"email", "kiran@example.com"},
                {"customData", "Uncle"}, {"referredBy", "Asha Verma"}, {"dateTimeStampIns", "2026-12-01T10:15:00"}}) {
            referral.addProperty(kv[0], kv[1]);
        }
        // The referral is inserted with user 11's record as the third argument.
        server.insert("StudentReferral", referral, server.find("users", "userId", "11"));
        Activity referrals = openTile("teacher1", "pass2", "Referrals");
        waitForText(referrals, "Kiran Das");
    }

    @Test
    public void referralWithoutATimeKeepsTheLaterOnesListed() {
        JsonObject referral = new JsonObject();
        for (String[] kv : new String[][]{{"enquirer", "Nisha Rao"}, {"phoneNumber", "9876500042"}, {"email", ""}, {"customData", "Aunt"}}) {
            referral.addProperty(kv[0], kv[1]);
        }
        // The null timestamp is a JsonNull, not a missing field.
        referral.add("dateTimeStampIns", JsonNull.INSTANCE);
        // Added at the front, so the referral without a timestamp comes before the others.
        server.records("StudentReferral").add(0, referral);
        Activity referrals = openTile("teacher1", "pass2", "Referrals");
        waitForText(referrals, "Nisha Rao");
        // This name is not added here; it comes from the referrals the server already held, and is
        // still listed after the null one.
        waitForText(referrals, "Kiran Mehta");
    }

    @Test
    public void visitorOnlyAccountGetsOnlyTheVisitorPass() {
        Activity dashboard = login("visitor1", "pass4");
        AdapterView<?> grid = dashboard.findViewById(R.id.grid_view);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile's view comes from the grid adapter itself, so tiles not laid out on screen
            // are counted too.
            tiles.addAll(texts(grid.getAdapter().getView(i, null, grid)));
        }
        // Empty texts are dropped, so only tile titles are compared.
        tiles.removeIf(String::isEmpty);
        assertEquals(Collections.singletonList("Visitor Pass"), tiles);
        tapTile(dashboard, "Visitor Pass");
        VisitorsPassActivity pass = next(dashboard);
        // The pass screen opened from this account hides the bottom navigation.
        assertEquals(View.GONE, pass.findViewById(R.id.bottom_navigation).getVisibility());
    }
}
