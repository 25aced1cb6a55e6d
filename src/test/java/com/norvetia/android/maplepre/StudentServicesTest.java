/*
 * Robolectric tests of the student's service screens: transport and its bus map, gallery, three
 * feedback surveys, inventory and social links, referrals, escorts and documents. Most tests log
 * in, open a screen from a dashboard tile or menu item, and act on its views. They then check the
 * toast, the dialog message or the records `server` holds afterwards. Some records are changed
 * before login to steer what a screen loads, and a few activities are built directly. The helpers
 * wait for RecyclerView rows, read the last dialog's message, pick spinner entries and write small
 * JPEG files that tests hand to the camera and file-picker flows.
 */
package com.norvetia.android.maplepre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.Spinner;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.norvetia.android.maplepre.activities.FacultyFeedbackActivity;
import com.norvetia.android.maplepre.activities.GalleryActivity;
import com.norvetia.android.maplepre.activities.InventoryActivity;
import com.norvetia.android.maplepre.activities.NDIMFacultyFeedbackActivity;
import com.norvetia.android.maplepre.activities.RefferalListingActivity;
import com.norvetia.android.maplepre.activities.SocialMediaActivity;
import com.norvetia.android.maplepre.activities.StudentDocumentUploadActivity;
import com.norvetia.android.maplepre.activities.StudentReferralActivity;
import com.norvetia.android.maplepre.activities.StudentScottActivity;
import com.norvetia.android.maplepre.activities.StudentScottListActivity;
import com.norvetia.android.maplepre.activities.GalleryItemActivity;
import com.norvetia.android.maplepre.activities.PhotoViewActivity;
import com.norvetia.android.maplepre.activities.TransportActivity;
import com.norvetia.android.maplepre.activities.TransportBusMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Student screens: gallery, transport, surveys, inventory and social links, referrals, escorts, documents. */
public class StudentServicesTest extends AppTestBase {

    /**
     * Fails with ClassCastException when the id is not a TextView, and with NullPointerException
     * when the activity has no such view.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void transportShowsTheRouteAndTheLatestBusPosition() {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Transport");
        final TransportActivity transport = next(dashboard);
        waitUntil("the route", () -> text(transport, R.id.busNumber).equals("Bus 7"));
        assertEquals("Mohan Lal", text(transport, R.id.driver_name));
        assertEquals("9876500071", text(transport, R.id.driver_number));
        assertEquals("Lake Road", text(transport, R.id.pickup_point));
        // Three stops are expected in the route details list.
        assertEquals(3, ((ListView) transport.findViewById(R.id.route_details_list_view)).getAdapter().getCount());

        JsonObject moved = new JsonObject();
        moved.addProperty("latitude", 28.62);
        moved.addProperty("longitude", 77.21);
        moved.addProperty("vehicle", 721);
        // The new position is added after the transport screen has loaded and before the map
        // opens, so the map must fetch the position itself and show this one.
        server.insert("TransportVehicleGeoLocation", moved, server.find("users", "userId", "21"));
        tap(transport.findViewById(R.id.bus_map));
        final TransportBusMapActivity map = next(transport);
        waitUntil("the position", () -> text(map, R.id.bus_location).contains("Latitude"));
        // The text is joined by \n: the bus number line, then latitude, then longitude, as given
        // in the inserted record.
        assertEquals("Bus 7 is at\nLatitude: 28.62\nLongitude: 77.21", text(map, R.id.bus_location));
    }

    @Test
    public void transportWithoutADriverNumberShowsTheRest() {
        // driverNumber is set to JSON null while helperNumber is removed outright, so one check
        // covers a null field and the other an absent one. Each must show "-".
        server.find("TransportUserRouteMaping", "id", "720").add("driverNumber", JsonNull.INSTANCE);
        server.find("TransportUserRouteMaping", "id", "720").remove("helperNumber");
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Transport");
        final TransportActivity transport = next(dashboard);
        waitUntil("the route", () -> text(transport, R.id.busNumber).equals("Bus 7"));
        assertEquals("-", text(transport, R.id.driver_number));
        assertEquals("-", text(transport, R.id.helper_number));
        assertEquals(3, ((ListView) transport.findViewById(R.id.route_details_list_view)).getAdapter().getCount());
    }

    /** The view with that id in the list row at that position, once the list shows it. */
    private View row(final Activity a, int list, final int position, int id) {
        final RecyclerView recycler = a.findViewById(list);
        // findViewHolderForAdapterPosition is null until the RecyclerView has laid out that
        // position, so the test waits first and repeats the lookup afterwards.
        waitUntil("row " + position, () -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void galleryShowsAlbumsPicturesAndVideosAndSavesAPicture() {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Gallery");
        GalleryActivity gallery = next(dashboard);
        assertEquals("Annual Day", ((TextView) row(gallery, R.id.recycler_view, 0, R.id.title)).getText().toString());
        touch(row(gallery, R.id.recycler_view, 0, R.id.title));
        GalleryItemActivity album = next(gallery);
        waitUntil("the pictures", () -> ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // A single Next tap gives "2 of 2", so the slideshow opens on the first of the album's two
        // items.
        tap(album.findViewById(R.id.slideshow));
        Activity slides = next(album);
        tap(slides.findViewById(R.id.next));
        assertEquals("2 of 2", text(slides, R.id.count));

        // Item 1 is the video. Tapping its thumbnail starts an activity whose "url" extra holds
        // the video address, and getNextStartedActivity consumes that intent. Item 0 is a picture
        // and opens PhotoViewActivity instead.
        tap(row(album, R.id.recycler_view, 1, R.id.thumbnail));
        assertEquals("https://video.example/annual-day.mp4", shadowOf(album).getNextStartedActivity().getStringExtra("url"));
        tap(row(album, R.id.recycler_view, 0, R.id.thumbnail));
        PhotoViewActivity photo = next(album);
        tap(photo.findViewById(R.id.download));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sports-day.png");
        // The toast names the saved path. Once it appears, the file in the public Downloads folder
        // must have bytes.
        waitUntil("the saved picture", () -> "Saved in Storage/Download/sports-day.png".equals(lastToast()));
        assertTrue(saved.length() > 0);
    }

    private String dialogMessage() {
        // When there is no dialog, or no message view, the result is "". Waits that compare
        // against a message then keep waiting instead of throwing.
        TextView message = lastDialog() == null ? null : (TextView) lastDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Idling the main looper runs the selection callbacks queued by setSelection before the
        // test's next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A small JPEG picture in a file. */
    private File picture(File file) throws IOException {
        // mkdirs creates the parent folder if needed, and try-with-resources closes the stream
        // even if compress throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 ARGB bitmap is compressed as JPEG at quality 90. The width of 8 is checked
            // again after the upload in the recreate test.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private List<JsonObject> records(String collection) {
        return server.records(collection);
    }

    @Test
    public void parentSurveyIsStoredOnceAndThenReportedAsFilled() {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Feedback");
        MBFeedbackActivity survey = next(dashboard);
        // Next with nothing chosen is refused with a toast before any page is answered.
        tap(survey.findViewById(R.id.button_confirm_next));
        assertEquals("Please select an answer", lastToast());
        // There are six pages. Pages 1 to 5 take two answers (radio_button1 and radio_button21),
        // page 6 takes only radio_button1, and each page ends with Next.
        for (int page = 1; page <= 6; page++) {
            tap(survey.findViewById(R.id.radio_button1));
            if (page < 6) {
                tap(survey.findViewById(R.id.radio_button21));
            }
            tap(survey.findViewById(R.id.button_confirm_next));
        }
        type(survey.getWindow().getDecorView(), R.id.comment_box, "Good school");
        tap(survey.findViewById(R.id.button_submit));
        waitUntil("the thanks", () -> dialogMessage().equals("Thank you."));
        // surveyFeedback holds the answers as a JSON string, which is parsed here into an object.
        // Keys are checked exactly as they are spelled.
        JsonObject answers = com.google.gson.JsonParser.parseString(records("TeacherFeedback").get(0).get("surveyFeedback").getAsString()).getAsJsonObject();
        assertEquals("Strongly Agree", answers.get("mb_fist").getAsString());
        assertEquals("Agree", answers.get("mb_tenth").getAsString());
        assertEquals("Strongly Recommend", answers.get("mb_eleven").getAsString());
        assertEquals("Good school", answers.get("mb_first_comment").getAsString());

        // Opening Feedback again after one stored survey must show the already-filled message
        // instead of the form.
        tapTile(dashboard, "Feedback");
        next(dashboard);
        waitUntil("the filled message", () -> dialogMessage().equals("You have already filled up the feedback."));
    }

    @Test
    public void facultySurveyFromTheDrawerIsStoredAndASecondOneRefused() {
        Activity dashboard = login("student1", "pass1");
        tapMenu(dashboard, R.id.action_feedback);
        FacultyFeedbackActivity survey = next(dashboard);
        int[] spinners = {R.id.first_list_spinner, R.id.second_list_spinner, R.id.third_list_spinner, R.id.fourth_list_spinner,
                R.id.fifth_list_spinner, R.id.six_list_spinner, R.id.seven_list_spinner, R.id.eight_list_spinner,
                R.id.nine_list_spinner, R.id.ten_list_spinner, R.id.recommed_school_spinner};
        // A submit before any spinner is chosen must store nothing.
        tap(survey.findViewById(R.id.submit_feedback));
        assertEquals(0, records("TeacherFeedback").size());
        for (int spinner : spinners) {
            // Position 2 is chosen in every spinner. For the recommend spinner, that entry is
            // stored as "Recommend".
            pick(survey, spinner, 2);
        }
        ((EditText) survey.findViewById(R.id.second_comments)).setText("More labs");
        tap(survey.findViewById(R.id.submit_feedback));
        waitUntil("the confirmation", () -> dialogMessage().equals("Your feedback is successfully Submitted"));
        // The answers are checked as text inside the surveyFeedback JSON string, with key and
        // value together.
        assertTrue(records("TeacherFeedback").get(0).get("surveyFeedback").getAsString().contains("\"mb_recommend\":\"Recommend\""));
        assertTrue(records("TeacherFeedback").get(0).get("surveyFeedback").getAsString().contains("\"mb_second_comment\":\"More labs\""));
        // A second submit from the same screen must be refused and leave exactly one record.
        tap(survey.findViewById(R.id.submit_feedback));
        waitUntil("the refusal", () -> dialogMessage().equals("You have already filled up.."));
        assertEquals(1, records("TeacherFeedback").size());
    }

    @Test
    public void teacherRatingsInTheInstituteAreStoredPerTeacher() {
        // The second student logs in, and the faculty spinner starts with three entries.
        Activity dashboard = login("student2", "pass5");
        tapMenu(dashboard, R.id.action_feedback);
        final NDIMFacultyFeedbackActivity survey = next(dashboard);
        waitUntil("the teachers", () -> ((Spinner) survey.findViewById(R.id.faculty_name_spinner)).getCount() == 3);
        int[] spinners = {R.id.faculty_name_spinner, R.id.method_of_technology_spinner, R.id.subject_knowledge_spinner,
                R.id.power_of_Explanation_spinner, R.id.class_control_spinner, R.id.response_to_question_spinner,
                R.id.use_of_examples_spinner, R.id.accessibility_spinner, R.id.behaviour_spinner, R.id.new_idea_spinner};
        tap(survey.findViewById(R.id.submit_button));
        assertEquals(0, records("TeacherFeedback").size());
        for (int spinner : spinners) {
            pick(survey, spinner, 1);
        }
        // the spinner under the "Power of explanation" label
        pick(survey, R.id.class_control_spinner, 2);
        tap(survey.findViewById(R.id.submit_button));
        // One submit stores one record, and the dialog asks for one more. The wait below then
        // expects the faculty spinner to drop from three entries to two.
        waitUntil("the count left", () -> dialogMessage().equals("Your feedback is not submitted. Please submit 1 more feedback."));
        assertEquals(1, records("TeacherFeedback").size());
        assertEquals(21, records("TeacherFeedback").get(0).get("teacherId").getAsInt());
        assertEquals(41, records("TeacherFeedback").get(0).get("subjectId").getAsInt());
        assertEquals("1", records("TeacherFeedback").get(0).get("classControl").getAsString());
        assertEquals("2", records("TeacherFeedback").get(0).get("PowerOfExplanation").getAsString());
        waitUntil("one teacher left", () -> ((Spinner) survey.findViewById(R.id.faculty_name_spinner)).getCount() == 2);
        // the next teacher is still to be picked and rated
        tap(survey.findViewById(R.id.submit_button));
        // This refusal comes as a toast, and the record count stays at one.
        assertEquals("All Field are mandatory*", lastToast());
        assertEquals(1, records("TeacherFeedback").size());
    }

    @Test
    public void inventoryAndSocialLinksOpenTheSchoolsSettings() {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Inventory");
        InventoryActivity inventory = next(dashboard);
        // Idling the main looper lets queued work finish before the links are tried.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The purchase item is tapped again on each try until an intent carrying the uniform shop
        // address is started, since that address comes from the school's settings. Each
        // getNextStartedActivity call removes the intent it returns.
        waitUntil("the purchase link", () -> {
            tap(inventory.findViewById(R.id.menu_uniform_purchase));
            Intent opened = shadowOf(inventory).getNextStartedActivity();
            return opened != null && Uri.parse("https://shop.example/norvetia/uniforms").equals(opened.getData());
        });
        tap(inventory.findViewById(R.id.menu_linkedin_login));
        Intent page = shadowOf(inventory).getNextStartedActivity();
        // The menu_linkedin_login item only has to start an ACTION_VIEW intent; its address is not
        // checked.
        assertTrue(page != null && Intent.ACTION_VIEW.equals(page.getAction()));

        tapTile(dashboard, "Social Media");
        SocialMediaActivity social = next(dashboard);
        tap(social.findViewById(R.id.ss_fb_card_view));
        waitUntil("the school page", () -> {
            // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity
            // call below can still read its data.
            Intent opened = shadowOf(social).peekNextStartedActivity();
            return opened != null && Intent.ACTION_VIEW.equals(opened.getAction());
        });
        assertEquals(Uri.parse("https://facebook.example/norvetia-school"), shadowOf(social).getNextStartedActivity().getData());
    }

    @Test
    public void socialLinkThatNoAppOpensIsToldAndTheScreenStays() {
        // facebookUrlSetting gets an address without a scheme. checkActivities(true) makes
        // Robolectric throw ActivityNotFoundException when no activity resolves an intent, so the
        // screen must answer with a toast rather than fail.
        server.records("organizations").get(0).getAsJsonObject("moduleSettings").addProperty("facebookUrlSetting", "facebook.example/norvetia-school");
        shadowOf(app).checkActivities(true);
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Social Media");
        SocialMediaActivity social = next(dashboard);
        tap(social.findViewById(R.id.ss_fb_card_view));
        waitUntil("the answer", () -> "No app can open this link".equals(lastToast()));
    }

    @Test
    public void socialMediaLeftBeforeItsSettingCameShowsNoAlert() {
        // The module is switched off, yet no deactivated alert may appear once the screen has
        // finished before the setting arrives.
        server.records("organizations").get(0).getAsJsonObject("moduleSettings").addProperty("disableSocialMediaSetting", "1");
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Social Media");
        // held returns a latch for the GET of OrganizationModuleSetting. The screen is finished
        // first and the latch counted down after, so the answer arrives at a finished activity.
        CountDownLatch left = held("GET", "OrganizationModuleSetting");
        SocialMediaActivity social = next(dashboard);
        Dialog loading = lastDialog();
        social.finish();
        left.countDown();
        waitUntil("the setting", () -> !loading.isShowing());
        // The loading dialog is still the last dialog created, so no alert followed the late
        // answer.
        assertSame(loading, lastDialog());
    }

    @Test
    public void referralIsStoredAndListed() {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Referral");
        StudentReferralActivity referral = next(dashboard);
        View form = referral.getWindow().getDecorView();
        // Submit checks the fields in order: referred parent name, mobile number, then relation.
        // Each missing field is reported by its own toast.
        tap(referral.findViewById(R.id.sf_submit));
        assertEquals("Please enter Referred Parent Name.", lastToast());
        type(form, R.id.sf_enquirer, "Neha Kapoor");
        tap(referral.findViewById(R.id.sf_submit));
        assertEquals("Please enter mobile number", lastToast());
        type(form, R.id.sf_mobile_no, "9876500091");
        tap(referral.findViewById(R.id.sf_submit));
        assertEquals("Please Select relation", lastToast());
        pick(referral, R.id.relation, 2);
        tap(referral.findViewById(R.id.sf_submit));
        // Two records are expected because one referral is already seeded, and the new one is
        // appended at index 1.
        waitUntil("the stored referral", () -> records("StudentReferral").size() == 2);
        // Relation position 2 is stored as "Friends" in customData.
        assertEquals("Friends", records("StudentReferral").get(1).get("customData").getAsString());
        // another referral after "Add more" needs its own relation again
        waitUntil("the thanks", () -> dialogMessage().equals("Thank You."));
        // After Add more, only the name and mobile are typed again, so the submit stops at the
        // relation toast and the count stays at two.
        tap(viewWithText(lastDialog().getWindow().getDecorView(), "Add more"));
        type(form, R.id.sf_enquirer, "Ravi Kapoor");
        type(form, R.id.sf_mobile_no, "9876500092");
        tap(referral.findViewById(R.id.sf_submit));
        assertEquals("Please Select relation", lastToast());
        assertEquals(2, records("StudentReferral").size());

        tap(referral.findViewById(R.id.list_referral));
        RefferalListingActivity list = next(referral);
        RecyclerView rows = list.findViewById(R.id.recycler_view_refferal);
        waitUntil("both referrals", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // Row 0 of the listing shows the seeded referral, not the one just added.
        assertEquals("Kiran Mehta", ((TextView) row(list, R.id.recycler_view_refferal, 0, R.id.refferal_name)).getText().toString());
    }

    @Test
    public void escortIsAddedWithAPhotoEditedAndDeleted() throws IOException {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Escort");
        StudentScottListActivity list = next(dashboard);
        // Row 0 shows the escort that is already in the seeded records.
        assertEquals("Name : Ravi Verma", ((TextView) row(list, R.id.recycler_view_scott, 0, R.id.name)).getText().toString());

        tap(list.findViewById(R.id.add_person));
        StudentScottActivity add = next(list);
        View form = add.getWindow().getDecorView();
        // a new person's form offers Submit alone, under an upright Photo
        assertEquals(0f, add.findViewById(R.id.sc_attachments).getRotation(), 0f);
        assertEquals(View.GONE, add.findViewById(R.id.sc_update).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.sc_upload).getVisibility());
        // Submit checks name, relation, mobile number and finally the photo, each with its own
        // toast.
        tap(add.findViewById(R.id.sc_submit));
        assertEquals("please enter Name", lastToast());
        type(form, R.id.sc_receiver_name, "Meena Verma");
        tap(add.findViewById(R.id.sc_submit));
        assertEquals("please enter relation", lastToast());
        type(form, R.id.sc_relation_person, "Mother");
        tap(add.findViewById(R.id.sc_submit));
        assertEquals("please enter Mobile Number", lastToast());
        type(form, R.id.sc_mobile_number, "9876500014");
        tap(add.findViewById(R.id.sc_submit));
        assertEquals("Take Picture", lastToast());
        forgetFileProviderRoots();
        tap(add.findViewById(R.id.sc_take_picture));
        // The camera intent carries EXTRA_OUTPUT, the Uri the picture is to be written to. The
        // test writes a JPEG named by that Uri's last path segment into DCIM/Camera if that folder
        // exists, otherwise into Pictures.
        Intent camera = shadowOf(add).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera/");
        picture(new File(dcim.exists() ? dcim : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()));
        // The blob count is taken before the camera result is delivered, so exactly one new blob
        // must follow the upload.
        int blobs = records("blobs").size();
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("the uploaded photo", () -> !lastDialog().isShowing());
        assertEquals(blobs + 1, records("blobs").size());
        tap(add.findViewById(R.id.sc_submit));
        waitUntil("the thanks", () -> dialogMessage().equals("Thank you"));
        // The new escort is the second record. Its blobId must equal the id of the blob at the old
        // count's index, which is the one just uploaded.
        JsonObject added = records("StudentEscort").get(1);
        assertEquals("Meena Verma", added.get("name").getAsString());
        assertEquals(records("blobs").get(blobs).get("id").getAsString(), added.get("blobId").getAsString());

        // A fresh list activity is built directly so that it loads the records as they now stand.
        StudentScottListActivity again = Robolectric.buildActivity(StudentScottListActivity.class).setup().get();
        tap(row(again, R.id.recycler_view_scott, 0, R.id.edit_scott));
        StudentScottActivity edit = next(again);
        type(edit.getWindow().getDecorView(), R.id.sc_mobile_number, "9876500099");
        tap(edit.findViewById(R.id.sc_update));
        // Editing row 0 of the list changes record 0, so the new mobile number must land there.
        waitUntil("the update", () -> records("StudentEscort").get(0).get("mobile").getAsString().equals("9876500099"));

        tap(row(again, R.id.recycler_view_scott, 0, R.id.delete_scott));
        // Deleting row 0 removes the seeded escort, leaving only the one added in this test.
        waitUntil("the removal", () -> records("StudentEscort").size() == 1);
        assertEquals("Meena Verma", records("StudentEscort").get(0).get("name").getAsString());
    }

    @Test
    public void escortPhotoIsUploadedAfterTheScreenIsRecreatedBehindTheCamera() throws IOException {
        login("student1", "pass1");
        ActivityController<StudentScottActivity> add = Robolectric.buildActivity(StudentScottActivity.class).setup();
        forgetFileProviderRoots();
        tap(add.get().findViewById(R.id.sc_take_picture));
        Intent camera = shadowOf(add.get()).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera/");
        picture(new File(dcim.exists() ? dcim : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()));
        int blobs = records("blobs").size();
        // recreate() destroys and rebuilds the activity between starting the camera and receiving
        // its result, and the upload must still happen after the rebuild.
        add.recreate();
        shadowOf(add.get()).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("the uploaded photo", () -> records("blobs").size() == blobs + 1);
        // The blob's data field is Base64 text. Decoded and read with ImageIO, it must be the
        // 8-pixel-wide picture written above.
        byte[] uploaded = java.util.Base64.getDecoder().decode(records("blobs").get(blobs).get("data").getAsString());
        assertEquals(8, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(uploaded)).getWidth());
    }

    @Test
    public void studentWithoutDocumentsStaysOnTheUploadScreen() {
        // All Document records are removed before login, so the screen loads none.
        records("Document").clear();
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Documents");
        StudentDocumentUploadActivity documents = next(dashboard);
        waitUntil("the alert", () -> dialogMessage().equals("Data not found!"));
        tap(viewWithText(lastDialog().getWindow().getDecorView(), "Close"));
        // Closing the alert must neither finish the screen nor start another activity.
        assertFalse(documents.isFinishing());
        assertNull(shadowOf(documents).getNextStartedActivity());
    }

    @Test
    public void documentIsUploadedAndListedWithItsType() throws IOException {
        Activity dashboard = login("student1", "pass1");
        tapTile(dashboard, "Documents");
        StudentDocumentUploadActivity documents = next(dashboard);
        assertEquals("Title : birth-certificate.png", ((TextView) row(documents, R.id.document_list_view, 0, R.id.doc_title)).getText().toString());

        // Three document types are expected, and position 2 is stored as "Transfer Certificate".
        waitUntil("the types", () -> ((Spinner) documents.findViewById(R.id.document_spinner)).getCount() == 3);
        pick(documents, R.id.document_spinner, 2);
        tap(documents.findViewById(R.id.document_text));
        // Tapping the field starts an activity for result. The intent it used is kept so the
        // result can be delivered against it.
        Intent chooser = shadowOf(documents).getNextStartedActivityForResult().intent;
        File file = picture(new File(app.getExternalFilesDir(null), "transfer.jpg"));
        forgetFileProviderRoots();
        // The file is turned into a content Uri through FileProvider, with the package name as
        // authority, in the form a picker returns.
        Intent picked = new Intent().setData(FileProvider.getUriForFile(app, app.getPackageName(), file));
        shadowOf(documents).receiveResult(chooser, Activity.RESULT_OK, picked);
        waitUntil("the stored document", () -> records("Document").size() == 2);
        assertEquals("Transfer Certificate", records("Document").get(1).get("documentType").getAsString());
        RecyclerView rows = documents.findViewById(R.id.document_list_view);
        // The list must grow to two rows without leaving the screen, so the screen reloads its
        // rows after storing the document.
        waitUntil("both documents", () -> rows.getAdapter().getItemCount() == 2);
    }
}
