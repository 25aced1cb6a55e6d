/*
 * Drives the messaging screens against the school server and checks both what the lists show and
 * the UserMail records the server keeps. Each test logs in, opens the inbox from the dashboard's
 * Communication tile, and moves through the thread, compose and recipient-picking screens by
 * tapping and typing. The private helpers follow one pattern: lay the window out so that lists
 * bind their rows, then poll with waitUntil, because server answers arrive asynchronously. relogin
 * switches accounts by logging out and in again, so a message one account writes can be checked
 * from the other account's inbox.
 */
package com.norvetia.android.maplepre;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvetia.android.maplepre.fragments.TeacherFragment;

import org.junit.Test;

import java.util.List;

public class MessagesTest extends AppTestBase {

    /** Lays the screen out, so that lists and pagers make their rows. */
    private void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Both sizes are exact, so lists and pagers get a non-zero area. A RecyclerView that has
        // never been laid out has no view holders, so findViewHolderForAdapterPosition would stay
        // null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Idling runs the work that the layout pass posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        // A list without an adapter counts as empty, so the count can be polled before the
        // screen's data has arrived.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at that position of the list, laid out. */
    private View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // Layout is redone on every poll, because a row gets a view holder only when the list is
        // laid out after its adapter has filled. Position 0 is the first row.
        waitUntil("row " + position, () -> {
            layout(a);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Nothing runs between the last successful check and this call, so the holder found there
        // is still present.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The inbox, opened from the dashboard tile, with its threads in. */
    private Activity inbox(Activity dashboard, int threads) {
        tapTile(dashboard, "Communication");
        Activity inbox = next(dashboard);
        // The wait is for the exact number of threads, so an extra or missing thread makes it time
        // out.
        waitUntil("the inbox", () -> count(inbox, R.id.inboxList) == threads);
        return inbox;
    }

    private Activity relogin(Activity dashboard, String user, String password) {
        // The logout item starts one screen. next builds and resumes that screen so its work runs,
        // and only then does login open a fresh login screen.
        tapMenu(dashboard, R.id.action_logout);
        next(dashboard);
        return login(user, password);
    }

    private JsonObject lastMessage() {
        List<JsonObject> mail = server.records("UserMail");
        // The last record in the server's list is read as the newest message. With no records,
        // get(-1) throws.
        return mail.get(mail.size() - 1);
    }

    @Test
    public void studentRepliesInTheThreadAndTheTeacherSeesTheReply() {
        Activity dashboard = login("student1", "pass1");
        Activity inbox = inbox(dashboard, 1);
        View first = row(inbox, R.id.inboxList, 0);
        assertEquals("Sunil Rao", text(first, R.id.textViewName));
        assertEquals("Please bring the science project on Monday.", text(first, R.id.textViewVersion));
        assertEquals("14 Dec 2026", text(first, R.id.textViewTime));

        tap(first);
        Activity thread = next(inbox);
        waitUntil("the thread", () -> count(thread, R.id.recycler_view_message_list) == 1);
        assertEquals("Sunil Rao", text(row(thread, R.id.recycler_view_message_list, 0), R.id.sent_by_name));

        // Sending with the compose field empty must only toast. The server still holds its single
        // seeded message.
        tap(thread.findViewById(R.id.send_message_thread));
        assertEquals("Please type message", lastToast());
        assertEquals(1, server.records("UserMail").size());

        type(thread.getWindow().getDecorView(), R.id.compose_thread, "It is ready.");
        tap(thread.findViewById(R.id.send_message_thread));
        waitUntil("the reply in the thread", () -> count(thread, R.id.recycler_view_message_list) == 2);
        assertEquals("It is ready.", text(row(thread, R.id.recycler_view_message_list, 1), R.id.msg_from));
        // The reply keeps the thread's messageId and goes from user 11 to user 21. The next test
        // sends the other way, from 21 to 11.
        assertEquals("602", lastMessage().get("messageId").getAsString());
        assertEquals("11", lastMessage().get("from").getAsString());
        assertEquals("21", lastMessage().get("toUserID").getAsString());

        // From the teacher's side the same single thread shows the reply as its latest text, and
        // the thread holds two messages with the reply second.
        Activity teacherInbox = inbox(relogin(dashboard, "teacher1", "pass2"), 1);
        View teacherRow = row(teacherInbox, R.id.inboxList, 0);
        assertEquals("Asha Verma", text(teacherRow, R.id.textViewName));
        assertEquals("It is ready.", text(teacherRow, R.id.textViewVersion));
        tap(teacherRow);
        Activity teacherThread = next(teacherInbox);
        waitUntil("the teacher's thread", () -> count(teacherThread, R.id.recycler_view_message_list) == 2);
        assertEquals("Asha Verma", text(row(teacherThread, R.id.recycler_view_message_list, 1), R.id.sent_by_name));
    }

    @Test
    public void teacherWritesToTheStudentsOfABatch() {
        Activity dashboard = login("teacher1", "pass2");
        Activity inbox = inbox(dashboard, 1);
        tap(inbox.findViewById(R.id.compose));
        Activity compose = next(inbox);
        tap(compose.findViewById(R.id.add_user_icon));
        Activity pick = next(compose);
        Spinner batches = pick.findViewById(R.id.add_student_for_batch);
        // The spinner must list two entries. Index 1 is batch A, which is the one selected next.
        waitUntil("the batches", () -> batches.getAdapter().getCount() == 2);
        assertEquals("A", ((TextView) batches.getAdapter().getView(1, null, batches).findViewById(R.id.text1)).getText().toString());
        // The selection is set without animation. The following layout lets the spinner deliver
        // the selection, which is what loads that batch's students.
        batches.setSelection(1, false);
        layout(pick);
        waitUntil("the students", () -> count(pick, R.id.recycler_view) == 1);
        assertEquals("Asha K Verma", text(row(pick, R.id.recycler_view, 0), R.id.text_view));
        // Select-all and then done hand the chosen students to a new compose screen that lists
        // them.
        tap(pick.findViewById(R.id.c_select_all));
        tap(pick.findViewById(R.id.done_btn));

        Activity ready = next(pick);
        assertEquals("Asha K Verma", text(row(ready, R.id.recycler_view_emp_catg, 0), android.R.id.text1));
        type(ready.getWindow().getDecorView(), R.id.compose, "Sports day is on Friday.");
        tap(ready.findViewById(R.id.send_message));
        // The only sign of success is the Sent toast, so the wait polls lastToast.
        waitUntil("the message to be sent", () -> "Sent".equals(lastToast()));
        assertEquals("21", lastMessage().get("from").getAsString());
        assertEquals("11", lastMessage().get("toUserID").getAsString());

        // The student now has two threads, with the new message first.
        Activity studentInbox = inbox(relogin(dashboard, "student1", "pass1"), 2);
        View newest = row(studentInbox, R.id.inboxList, 0);
        assertEquals("Sunil Rao", text(newest, R.id.textViewName));
        assertEquals("Sports day is on Friday.", text(newest, R.id.textViewVersion));
    }

    @Test
    public void studentWritesToATeacherPickedFromTheTeacherTab() {
        Activity inbox = inbox(login("student1", "pass1"), 1);
        tap(inbox.findViewById(R.id.compose));
        Activity compose = next(inbox);
        tap(compose.findViewById(R.id.add_user_icon));
        Activity pick = next(compose);
        ViewPager pager = pick.findViewById(R.id.viewPager);
        // The adapter appears once the recipient lists are set up. Page 1 is where the teacher
        // list is read from below.
        waitUntil("the recipient lists", () -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        layout(pick);
        // Two passes are made before the teacher list's children are read. Those rows are taken
        // through getChildAt, so they must exist as laid-out children.
        layout(pick);
        RecyclerView teachers = null;
        // The tab is found by fragment type, not by position. If there were no TeacherFragment,
        // teachers would stay null and the loop below would throw.
        for (Fragment tab : ((FragmentActivity) pick).getSupportFragmentManager().getFragments()) {
            if (tab instanceof TeacherFragment) {
                teachers = tab.getView().findViewById(R.id.recycler_view);
            }
        }
        View sunil = null;
        // Only rows that have been laid out are scanned. If several rows match, the last match is
        // kept.
        for (int i = 0; i < teachers.getChildCount(); i++) {
            if ("Sunil".equals(text(teachers.getChildAt(i), R.id.text_view))) {
                sunil = teachers.getChildAt(i);
            }
        }
        tap(sunil.findViewById(R.id.c_checkbox));
        tap(pick.findViewById(R.id.done_btn));

        Activity ready = next(pick);
        assertEquals("Sunil", text(row(ready, R.id.recycler_view_emp_catg, 0), android.R.id.text1));
        type(ready.getWindow().getDecorView(), R.id.compose, "May I meet you on Monday?");
        tap(ready.findViewById(R.id.send_message));
        waitUntil("the message to be sent", () -> "Sent".equals(lastToast()));
        // The server now holds two records: the seeded one and this message, sent from 11 to 21.
        assertEquals(2, server.records("UserMail").size());
        assertEquals("11", lastMessage().get("from").getAsString());
        assertEquals("21", lastMessage().get("toUserID").getAsString());
    }

    @Test
    public void composeWantsATextAndARecipient() {
        Activity inbox = inbox(login("student1", "pass1"), 1);
        tap(inbox.findViewById(R.id.compose));
        Activity compose = next(inbox);
        // An empty text is refused first, then a text with no recipient. Neither attempt reaches
        // the server, which still holds one record.
        tap(compose.findViewById(R.id.send_message));
        assertEquals("Please type message", lastToast());
        type(compose.getWindow().getDecorView(), R.id.compose, "Hello");
        tap(compose.findViewById(R.id.send_message));
        assertEquals("Please select Employee", lastToast());
        assertEquals(1, server.records("UserMail").size());
    }
}
