/*
 * Drives MainActivity through its real views under Robolectric and checks what a user would see:
 * list rows, dialogs, toasts and the CSV file on shadowed external storage. Before each test a
 * fresh items.csv is written. The helpers launch the activity, return that file from the document
 * picker, type a key and press Enter, then read results from the list adapter or from the dialogs
 * still showing. Steps must follow the screen's own order: a file is picked before any lookup that
 * expects rows, and the main looper is idled before posted work is checked.
 */
package com.nortevex.au.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Handed back by pick; some tests overwrite its contents after the setup step has written it.
     */
    private File csv;

    @Before
    public void placeFileOnStorage() throws Exception {
        // Storage is marked mounted before the write; mkdirs is needed because Files.writeString
        // fails when the parent directory is missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        csv = new File(Environment.getExternalStorageDirectory(), "Download/items.csv");
        csv.getParentFile().mkdirs();
        // A header and four rows, the last carrying a fourth value beyond the three headers;
        // looksKeyUp expects key 4 to list only Name and Price, so that extra value is not shown.
        Files.writeString(csv.toPath(), "ID,Name,Price\n1,Apple,3\n2,Bread,4\n3,Milk,2\n4,Egg,5,dozen");
    }

    private static MainActivity launch() {
        // setup takes the activity through create, start and resume, so its views, menu and
        // start-up dialogs exist when a test begins.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so dialogs and list updates that the activity
        // posts are done before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Select File and hands items.csv back from the document picker. */
    private void pick(MainActivity activity) {
        activity.findViewById(R.id.selectFile).performClick();
        // The click must have started the open-document picker for text types; RESULT_OK with
        // items.csv as a file Uri is then delivered as if the user had chosen it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("text/*", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
    }

    private static void lookup(MainActivity activity, String key) {
        EditText search = activity.findViewById(R.id.search_EditText);
        search.setText(key);
        // Only a key-down Enter is sent; the idle lets the activity show rows or a dialog before
        // the caller checks.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The rows that the list shows, as "Header: value". */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.datadisplay_ListView);
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // With no adapter the loop never runs and the list reads as empty. Each row view is built
        // fresh with no recycled view, and its two texts are joined by one space, so Name: and
        // Milk give Name: Milk.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.field_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.field_description)).getText());
        }
        return rows;
    }

    /** The showing dialog with this title whose message holds the given text, or null. */
    private static AlertDialog dialog(String title, String message) {
        // Idles first so that a dialog just requested is shown. The shadow keeps every dialog ever
        // shown, so only those still showing count. A dialog without a message view, such as Add
        // Entry with its custom layout, skips the message check, and an empty message matches any
        // message.
        idle();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.alertTitle);
            TextView m = d.findViewById(android.R.id.message);
            if (d.isShowing() && t != null && title.contentEquals(t.getText())
                    && (m == null || m.getText().toString().contains(message))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static List<EditText> fields(View view, List<EditText> found) {
        // Walks the tree depth first in child order, so fields come back in the order they were
        // added, one per header.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void opensMainScreen() {
        MainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        assertEquals("LookUp", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Select File", ((TextView) activity.findViewById(R.id.selectFile)).getText().toString());
        assertNotNull(activity.findViewById(R.id.clearButton));
        // Start-up shows a welcome toast and a demo warning, and the arrow view is visible and has
        // moved down after one second of looper time.
        assertTrue(ShadowToast.showedToast("Welcome to LookUp App"));
        assertNotNull(dialog("Warning", "DEMO APPLICATION"));
        View arrow = activity.findViewById(R.id.arrow_imageView);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(arrow.getTranslationY() > 0);

        // Confirming the advice dialog hides it, and a new launch does not show it again, so the
        // choice outlives the activity.
        dialog("Advice :", "instructions").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(dialog("Advice :", ""));
        launch();
        assertNull(dialog("Advice :", ""));
    }

    @Test
    public void choosesFile() {
        MainActivity activity = launch();
        pick(activity);
        // A picked file brings a warning about its first 20 records, hides the arrow and relabels
        // the button Change File.
        assertNotNull(dialog("Warning", "first 20 records"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrow_imageView).getVisibility());
        assertEquals("Change File", ((TextView) activity.findViewById(R.id.selectFile)).getText().toString());
        lookup(activity, "3");
        assertEquals(List.of("Name: Milk", "Price: 2"), rows(activity));

        // Cancelling a second pick keeps the file that is already loaded, so key 1 still finds
        // Apple.
        activity.findViewById(R.id.selectFile).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        lookup(activity, "1");
        assertEquals(List.of("Name: Apple", "Price: 3"), rows(activity));
    }

    @Test
    public void readsOnlyTheFirstTwentyRows() throws Exception {
        StringBuilder text = new StringBuilder("ID,Name,Price");
        // Writes 21 data rows after the header; row 20 is found but row 21 is not, so the header
        // does not count toward the twenty.
        for (int i = 1; i <= 21; i++) {
            text.append("\n").append(i).append(",Item").append(i).append(",").append(i);
        }
        Files.writeString(csv.toPath(), text);
        MainActivity activity = launch();
        pick(activity);
        lookup(activity, "20");
        assertEquals(List.of("Name: Item20", "Price: 20"), rows(activity));
        lookup(activity, "21");
        assertNotNull(dialog("Product not found!", "add"));
    }

    @Test
    public void reopensLastFile() throws Exception {
        pick(launch());
        // Toasts from the first launch are cleared, so the check sees only the second launch's
        // toast, which names the remembered file without a new pick.
        ShadowToast.reset();
        MainActivity again = launch();
        assertTrue(ShadowToast.showedToast("File in use: items.csv"));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.arrow_imageView).getVisibility());
        lookup(again, "2");
        assertEquals(List.of("Name: Bread", "Price: 4"), rows(again));

        // An emptied file is treated like no file: a later launch reports that none is selected.
        Files.writeString(csv.toPath(), "");
        lookup(launch(), "2");
        assertNotNull(dialog("FILE NOT SELECTED!", "select a .csv file"));
    }

    @Test
    public void looksKeyUp() {
        MainActivity activity = launch();
        pick(activity);
        lookup(activity, "1");
        assertEquals(List.of("Name: Apple", "Price: 3"), rows(activity));
        EditText search = activity.findViewById(R.id.search_EditText);
        // After a search the whole key is selected, here 0 to 1 for a one-character key.
        assertEquals(0, search.getSelectionStart());
        assertEquals(1, search.getSelectionEnd());

        search.setText("2");
        // The keyboard's search action looks the key up just as Enter does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Name: Bread", "Price: 4"), rows(activity));

        lookup(activity, "77");
        // Declining to add a missing key closes the dialog, leaves the list empty and opens no
        // fragment tagged dialog.
        dialog("Product not found!", "add").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(dialog("Product not found!", "add"));
        assertEquals(List.of(), rows(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        // The searches so far are 1, 2, 77, 3 and 4: five searches, found or not, leave the
        // activity running, and the sixth finishes it.
        lookup(activity, "3");
        lookup(activity, "4");
        assertEquals(List.of("Name: Egg", "Price: 5"), rows(activity));
        assertFalse(activity.isFinishing());
        lookup(activity, "3");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void looksUpWithNoFile() {
        MainActivity activity = launch();
        lookup(activity, "1");
        // With no file chosen, both a lookup and the Add Entry menu item report that a file must
        // be selected first.
        dialog("FILE NOT SELECTED!", "select a .csv file").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity).clickMenuItem(R.id.add_entry);
        assertNotNull(dialog("FILE NOT SELECTED!", "select a .csv file"));
    }

    @Test
    public void addsEntry() throws Exception {
        MainActivity activity = launch();
        pick(activity);
        String before = Files.readString(csv.toPath());
        lookup(activity, "9");
        // Agreeing to add a missing key opens Add Entry; cancelling it leaves the file unchanged.
        dialog("Product not found!", "add").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog add = dialog("Add Entry", "");
        add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(before, Files.readString(csv.toPath()));

        shadowOf(activity).clickMenuItem(R.id.add_entry);
        add = dialog("Add Entry", "");
        // The dialog holds one field per header, hinted ID, Name and Price in order, and the first
        // field is taken as the key.
        List<EditText> fields = fields(add.getWindow().getDecorView(), new ArrayList<EditText>());
        assertEquals(3, fields.size());
        String[] values = {"9", "Pen", "2"};
        for (int i = 0; i < 3; i++) {
            assertEquals(List.of("ID", "Name", "Price").get(i), fields.get(i).getHint().toString());
            fields.get(i).setText(values[i]);
        }
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saving appends a newline and the comma-joined values, shows a toast naming the file, and
        // makes key 9 findable at once.
        assertEquals(before + "\n9,Pen,2", Files.readString(csv.toPath()));
        assertTrue(ShadowToast.showedToast("items.csv Updated Successfully"));
        lookup(activity, "9");
        assertEquals(List.of("Name: Pen", "Price: 2"), rows(activity));

        // Counting the cancelled and the saved add as openings one and two, the loop opens three
        // to five without a warning, and the sixth opening warns of the limit of 5.
        for (int i = 3; i <= 5; i++) {
            shadowOf(activity).clickMenuItem(R.id.add_entry);
            assertNull(dialog("Warning", "exceeded"));
        }
        shadowOf(activity).clickMenuItem(R.id.add_entry);
        assertNotNull(dialog("Warning", "exceeded limit of 5 products"));
    }

    @Test
    public void clearsAndStaysClearAfterRotation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get());
        lookup(controller.get(), "1");
        // Clear empties both the search text and the list, and recreating the activity does not
        // bring the last result back.
        controller.get().findViewById(R.id.clearButton).performClick();
        assertEquals("", ((EditText) controller.get().findViewById(R.id.search_EditText)).getText().toString());
        assertEquals(List.of(), rows(controller.get()));
        controller.recreate();
        assertEquals(List.of(), rows(controller.get()));
    }

    @Test
    public void keepsStateOnRotation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get());
        lookup(controller.get(), "1");
        // Recreation keeps the rows, the Change File label, the hidden arrow and the search count:
        // one search before it and four after leave the activity running, and the sixth search
        // finishes it.
        controller.recreate();
        MainActivity activity = controller.get();
        assertEquals(List.of("Name: Apple", "Price: 3"), rows(activity));
        assertEquals("Change File", ((TextView) activity.findViewById(R.id.selectFile)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrow_imageView).getVisibility());
        for (int i = 2; i <= 5; i++) {
            lookup(activity, "2");
        }
        assertEquals(List.of("Name: Bread", "Price: 4"), rows(activity));
        assertFalse(activity.isFinishing());
        lookup(activity, "2");
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the screen from the intent that the menu item started, checks that the given text
     * appears exactly once, and then expects back to finish only that screen and not MainActivity.
     */
    private static void opensScreen(int item, Class<? extends Activity> screen, String text) {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(item);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        ArrayList<View> shown = new ArrayList<View>();
        opened.getWindow().getDecorView().findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        opened.onBackPressed();
        assertTrue(opened.isFinishing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void opensAboutUs() {
        opensScreen(R.id.about_us_id, AboutUs.class, "demo of a lookup app");
    }

    @Test
    public void opensInstructions() {
        opensScreen(R.id.basic_instructions, Instructions.class, "press Select File");
    }
}
