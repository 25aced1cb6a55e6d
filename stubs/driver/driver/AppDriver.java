// The start driver: the host's part of running the app here, not part of the app. It starts the
// stand-in school server on 127.0.0.1, points the app at it, launches the launcher activity
// (SplashScreen) under Robolectric, follows the activities the app starts, prints the screen in front
// after each command and reads commands from standard input (see README, "Start").
package driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvetia.android.maplepre.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {
    private final List<Activity> stack = new ArrayList<>();
    private int toastsSeen;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(AppDriver.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AndroidHost.install();
        SchoolServer server = SchoolServer.start(0);
        System.setProperty("maplepre.server", server.baseUrl());
        System.setProperty("maplepre.store", server.baseUrl() + "store/apps/details?id=com.norvetia.android.maplepre&hl=en");
        // the user allows every permission the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        stack.add(Robolectric.buildActivity(SplashScreen.class, launch).setup().get());
        System.out.println("School server at " + server.baseUrl() + ". Commands: tap <id|text>, type <id> <text>, "
                + "pick <id> <position|text>, menu <item id>, back, wait <seconds>, shot <file.png>, quit");
        settle(0);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) {
                continue;
            }
            try {
                if (w[0].equals("quit")) {
                    break;
                } else if (w[0].equals("tap")) {
                    find(line.trim().substring(4).trim()).performClick();
                } else if (w[0].equals("type")) {
                    ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                } else if (w[0].equals("pick")) {
                    pick((AdapterView<?>) find(w[1]), w[2]);
                } else if (w[0].equals("menu")) {
                    top().onOptionsItemSelected(new RoboMenuItem(top().getResources().getIdentifier(w[1], "id", top().getPackageName())));
                } else if (w[0].equals("back")) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                } else if (w[0].equals("wait")) {
                    settle(Double.parseDouble(w[1]));
                } else if (w[0].equals("shot")) {
                    shot(w[1]);
                } else {
                    System.out.println("unknown command: " + w[0]);
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(0);
            print();
        }
        server.stop();
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    // Runs the main looper for about a second of real time (letting server answers in), advancing
    // the app's clock by the given seconds first, and follows started and finished activities.
    private void settle(double seconds) throws InterruptedException {
        if (seconds > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            Thread.sleep(20);
        }
    }

    private void follow() {
        // Robolectric keeps one list of started activities for the whole app and hands out the newest first
        List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(top()).getNextStartedActivity(); intent != null; intent = shadowOf(top()).getNextStartedActivity()) {
            started.add(0, intent);
        }
        for (Intent intent : started) {
            start(intent);
        }
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            if (stack.get(i).isFinishing()) {
                stack.remove(i);
            }
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            System.out.println("(the app closed its last screen)");
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                stack.clear();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (Exception e) {
            System.out.println("started outside the app: " + intent);
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private View find(String key) {
        View root = root();
        int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) {
            v = byText(root, key);
        }
        if (v == null) {
            v = inLists(root, key);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + key);
        }
        return v;
    }

    // A list or grid item that is not on the screen yet: its view as the adapter makes it
    private View inLists(View v, String text) {
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = byText(list.getAdapter().getView(i, null, list), text);
                if (item != null) {
                    return item;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = inLists(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            return c != null && c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void pick(AdapterView<?> list, String which) {
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && which.equals(item.toString())) {
                pos = i;
            }
        }
        if (pos < 0) {
            pos = Integer.parseInt(which);
        }
        if (list instanceof Spinner) {
            list.setSelection(pos);
        } else {
            View row = list.getAdapter().getView(pos, null, list);
            list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        }
    }

    private void print() {
        System.out.println("== " + top().getClass().getSimpleName());
        dump(top().getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            if (dialog instanceof AlertDialog) {
                for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(b);
                    if (button != null && button.isShown()) {
                        System.out.println("  button: " + button.getText());
                    }
                }
            }
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "#" + v.getId();
            }
        }
        String text = "";
        if (v instanceof EditText) {
            text = "[" + ((EditText) v).getText() + "]" + (((EditText) v).getHint() == null ? "" : " hint: " + ((EditText) v).getHint());
        } else if (v instanceof TextView) {
            text = ((TextView) v).getText().toString();
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            text = "selected: " + ((Spinner) v).getSelectedItem();
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            text = ((AdapterView<?>) v).getAdapter().getCount() + " items";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + (id.isEmpty() ? "-" : id) + " " + v.getClass().getSimpleName()
                    + (text.isEmpty() ? "" : ": " + text.replace('\n', ' ')));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    private void shot(String file) throws Exception {
        View v = root();
        int w = Math.max(v.getWidth(), 1);
        int h = Math.max(v.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + w + "x" + h + ")");
    }
}
