/*
 * Besides its own run, Start lends MainActivityTest the helpers done, list and rows. The run goes
 * through the screen in a fixed order: proxy settings first, so the app's HTTP requests go to the
 * backend, then the activity, the folder, the files, Convert, the wait and the tap. Each later
 * step is skipped when its property is missing.
 */
package com.drarivio.ebookconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

// The app's start. Robolectric hosts the app here as a device would: it creates MainActivity, types -Ddest
// as the destination folder, answers the file picker with each file named in -Dfiles and prints the pages;
// with -Dbackend=host:port (the conversion server, reached through the JVM's proxy settings) it also
// presses Convert, waits for the conversions and prints the Results page; -Dtap=open|share|delete then taps
// the first result and that button of its dialog, and prints what it started and the Results page again.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String backend = System.getProperty("backend");
        // backend must hold a colon, or reading the port index fails.
        if (backend != null) {
            System.setProperty("http.proxyHost", backend.split(":")[0]);
            System.setProperty("http.proxyPort", backend.split(":")[1]);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        if (System.getProperty("dest") != null) {
            activity.findViewById(R.id.destDir).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(System.getProperty("dest"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Empty entries are skipped, so the default empty list picks nothing and a,,b picks two
        // files.
        for (String file : System.getProperty("files", "").split(",")) {
            if (file.isEmpty()) continue;
            shadow.clickMenuItem(R.id.add_file);
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
        }
        // Runs the posted page updates before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main: " + ((TextView) activity.findViewById(R.id.destDir)).getText()
                + "; Convert enabled: " + activity.findViewById(R.id.convert).isEnabled());
        print("Files", FragmentFiles.class, activity);
        // Without a backend the run stops after printing the files.
        if (backend == null) return;
        activity.findViewById(R.id.convert).performClick();
        ConverterApp app = (ConverterApp) activity.getApplication();
        // Waits up to 1200 times 100 ms, two minutes, and each pass also runs the results page's
        // pending updates. With no result models, done is true at once.
        for (int i = 0; i < 1200 && !done(app); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        print("Results", FragmentResult.class, activity);
        String tap = System.getProperty("tap"); // open, share or delete: that button of the first row's dialog
        if (tap == null) return;
        // Forgets activities started earlier, so only what the tap starts gets printed.
        shadow.clearNextStartedActivities();
        list(activity, FragmentResult.class).performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // open gives -1 (BUTTON_POSITIVE), share gives -2 (NEGATIVE) and delete gives -3
        // (NEUTRAL). Any other word gives 0, which matches none of the three buttons.
        dialog.getButton(-1 - Arrays.asList("open", "share", "delete").indexOf(tap)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Follows each intent to the one wrapped in its EXTRA_INTENT, so a chooser is printed and
        // then the send intent inside it.
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = i.getParcelableExtra(Intent.EXTRA_INTENT)) {
            // A view intent carries the file as its data, and a send intent carries it as
            // EXTRA_STREAM.
            Object data = i.getData() != null ? i.getData() : i.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println("Started: " + i.getAction() + " " + data + " " + i.getType());
        }
        print("Results", FragmentResult.class, activity);
    }

    /**
     * An empty result list counts as done.
     */
    static boolean done(ConverterApp app) {
        for (Model m : app.getList_result()) {
            if (m.getState_converter() != 2) return false;
        }
        return true;
    }

    /**
     * Takes the first attached fragment of the given page class and reads its ListView by
     * android.R.id.list, or returns null when there is no such fragment. The view exists because
     * the pager keeps every page alive.
     */
    static ListView list(MainActivity activity, Class<?> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (ListView) f.getView().findViewById(android.R.id.list);
        }
        return null;
    }

    // The rows of a page as they show.
    static String[] rows(MainActivity activity, Class<?> page) {
        ListView list = list(activity, page);
        // A list with no adapter yet has zero rows.
        String[] rows = new String[list.getAdapter() == null ? 0 : list.getAdapter().getCount()];
        // Calling getView with no view to reuse builds each row fresh.
        for (int i = 0; i < rows.length; i++) rows[i] = text(list.getAdapter().getView(i, null, list));
        return rows;
    }

    private static void print(String page, Class<?> type, MainActivity activity) {
        String[] rows = rows(activity, type);
        System.out.println(page + " page: " + rows.length + " rows");
        for (String row : rows) System.out.println("  " + row);
    }

    /**
     * A TextView gives its text, and a group joins its children's texts with |, so two TextViews
     * holding x and y read x | y. Every leaf must be a TextView, or the cast to ViewGroup fails.
     */
    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(i > 0 ? " | " : "").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }
}
