package com.norvetia.android.maplepre;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Teacher jobs T9-T13, T16-T18: posting circulars, events, homework and SMS requests. */
public class TeacherPostTest extends AppTestBase {

    private Activity open(String tile) {
        Activity dashboard = login("teacher1", "pass2");
        tapTile(dashboard, tile);
        return next(dashboard);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private void waitForList(final Activity a, final int id, final int count) {
        waitUntil("list " + id, () -> {
            View v = a.findViewById(id);
            return v instanceof ListView ? ((ListView) v).getCount() >= count
                    : v != null && ((android.support.v7.widget.RecyclerView) v).getAdapter() != null
                    && ((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount() >= count;
        });
    }

    @Test
    public void postsCircularToBatchesAndListsItAsOwn() {
        Activity a = open("Circular");
        waitForList(a, R.id.list, 2);
        type(root(a), R.id.message_title, "Sports day");
        type(root(a), R.id.message_content, "Wear white");
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
        waitUntil("circular stored", () -> server.records("OrgNews").size() == 1);
        JsonObject news = server.records("OrgNews").get(0);
        assertEquals("Wear white", news.get("content").getAsString());
        assertTrue(news.get("specificCircular").getAsString().contains("102"));

        Activity again = open("Circular");
        waitForList(again, R.id.list, 2);
        tap(again.findViewById(R.id.circular_list_view));
        final Activity list = next(again);
        waitUntil("circulars", () -> ((ExpandableListView) list.findViewById(R.id.circular_exp_list)).getCount() == 1);
        assertTrue(texts(list.findViewById(R.id.circular_exp_list)).contains("Sports day"));
    }

    @Test
    public void circularNeedsABatchAndContent() {
        Activity a = open("Circular");
        waitForList(a, R.id.list, 2);
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.select_atleast_one_batch), lastToast());
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.write_some_content), lastToast());
        assertEquals(0, server.records("OrgNews").size());
    }

    @Test
    public void smsToWholeBatchStoresItsStudentsNumbers() {
        Activity a = open("SMS");
        waitForList(a, R.id.list, 2);
        tap(a.findViewById(R.id.selectAllTextView));
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.write_some_content), lastToast());
        type(root(a), R.id.message_content, "School closed tomorrow");
        tap(a.findViewById(R.id.button_send));
        waitUntil("sms stored", () -> server.records("SMSRequest").size() == 1);
        JsonObject sms = server.records("SMSRequest").get(0);
        assertEquals("2", sms.get("requestType").getAsString());
        assertEquals("9876500011", sms.getAsJsonArray("recipients").get(0).getAsJsonObject().get("number").getAsString());
    }

    @Test
    public void smsToChosenStudents() {
        Activity a = open("SMS");
        tap(a.findViewById(R.id.button_student));
        waitUntil("batches", () -> a.findViewById(R.id.spinner) != null
                && ((Spinner) a.findViewById(R.id.spinner)).getCount() == 3);
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
        waitForList(a, R.id.recycler_view, 1);
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.please_select_atleast_one_student), lastToast());
        tap(a.findViewById(R.id.selectAllTextView));
        type(root(a), R.id.message_content, "Bring your book");
        tap(a.findViewById(R.id.button_send));
        waitUntil("sms stored", () -> server.records("SMSRequest").size() == 1);
        JsonObject to = server.records("SMSRequest").get(0).getAsJsonArray("recipients").get(0).getAsJsonObject();
        assertEquals("11", to.get("userId").getAsString());
        assertEquals("9876500011", to.get("number").getAsString());
    }

    @Test
    public void smsToDepartmentEmployees() {
        Activity a = open("SMS");
        tap(a.findViewById(R.id.button_department));
        waitUntil("departments", () -> a.findViewById(R.id.spinner) != null
                && ((Spinner) a.findViewById(R.id.spinner)).getCount() == 3);
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
        waitForList(a, R.id.recycler_view, 2);
        tap(a.findViewById(R.id.button_send));
        assertEquals(a.getString(R.string.select_atleast_one_employee), lastToast());
        tap(a.findViewById(R.id.selectAllTextView));
        type(root(a), R.id.message_content, "Staff meeting at 3");
        tap(a.findViewById(R.id.button_send));
        waitUntil("sms stored", () -> server.records("SMSRequest").size() == 1);
        JsonObject sms = server.records("SMSRequest").get(0);
        assertEquals("3", sms.get("requestType").getAsString());
        assertEquals(2, sms.getAsJsonArray("recipients").size());
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.append(texts(g.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
