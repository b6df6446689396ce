/*
 * Drives MainActivity under Robolectric as a user would, with ProxyServer answering as the
 * conversion server. start creates a fresh activity over the same ConverterApp, so picked files,
 * the output folder and results survive a restart within one test. pick answers the file picker,
 * rows reads a page's rows after running pending main-thread work, and convert runs a whole
 * conversion against a scripted server. The tests cover the first screen, adding files, the folder
 * dialog, the vector formats, the conversion results and the three buttons of the result dialog.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public ProxyServer proxy = new ProxyServer();

    private final ConverterApp app = (ConverterApp) RuntimeEnvironment.getApplication();
    private MainActivity activity;

    void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    void pick(String... names) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        for (String name : names) {
            File file = new File(tmp.getRoot(), name);
            // tmp.newFile fails on a name that already exists, so a name picked twice reuses the
            // first file. That file's content is its name plus text.
            if (!file.exists()) Files.write(tmp.newFile(name).toPath(), (name + " text").getBytes());
            assertTrue(shadow.clickMenuItem(R.id.add_file));
            // This is the picker request the activity just started; handing back a file: URI plays
            // the user's choice.
            Intent picker = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
    }

    String[] rows(Class<?> page) {
        // Posted work, such as the results page's handler messages, runs first so that the rows
        // are current.
        shadowOf(Looper.getMainLooper()).idle();
        return Start.rows(activity, page);
    }

    // Serves each upload a result named after its token; holds ip.txt until the queued rows are read, and
    // drops the upload of bad.odt. Returns the Results rows as they stand right after Convert.
    String[] convert(String... names) throws Exception {
        // Opened once the queued rows are read. Until then the ip.txt answer waits, which keeps
        // the worker thread on its first file.
        final CountDownLatch queued = new CountDownLatch(1);
        proxy.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String line = request.getRequestLine();
                // This is the GetIP request; waiting here for up to 10 seconds holds back every
                // conversion.
                if (line.contains("/ip.txt")) {
                    queued.await(10, TimeUnit.SECONDS);
                    return new MockResponse().setBody("conv.example");
                }
                if (line.startsWith("POST")) {
                    String form = request.getBody().readUtf8();
                    // Closing the connection after the bad.odt upload makes uploadFile answer try,
                    // so that file is sent three times and then fails.
                    if (form.contains("bad.odt")) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                    // The token is the uploaded name up to its first dot, so filename="a.odt"
                    // gives a.
                    return new MockResponse().setBody(form.substring(form.indexOf("filename=\"") + 10).split("\\.")[0]);
                }
                return new MockResponse().setHeader("Content-Disposition", "attachment; filename=r.pdf")
                        .setBody("pdf of " + line.split("/")[4]);
            }
        });
        // Set before start so the new activity and its conversions use the temporary folder.
        app.setSdestDir(tmp.newFolder("out").getPath());
        start();
        pick(names);
        activity.findViewById(R.id.convert).performClick();
        String[] rows = rows(FragmentResult.class);
        // The rows are taken before the latch opens, so they show the queue; only then may the
        // server answer.
        queued.countDown();
        // Waits up to 300 times 100 ms, 30 seconds, for every model to reach state 2, and returns
        // anyway on timeout.
        for (int i = 0; i < 300 && !Start.done(app); i++) Thread.sleep(100);
        return rows;
    }

    private void tap(ListView results, int button) {
        results.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsThreePagesAndTheMainPage() {
        start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Results", pager.getAdapter().getPageTitle(2));
        assertEquals("Save to: " + app.getSdestDir(), ((TextView) activity.findViewById(R.id.destDir)).getText());
        // Before any choice the output format is pdf, and the five format and image controls are
        // GONE.
        assertEquals("pdf", app.getOutput_format());
        for (int id : new int[]{R.id.spinner_format, R.id.textView1, R.id.configureImage, R.id.configureResize, R.id.en_rz}) {
            assertEquals(View.GONE, visibility(id));
        }
        // Convert stays disabled until a file is picked.
        assertFalse(activity.findViewById(R.id.convert).isEnabled());
        assertEquals(View.VISIBLE, visibility(R.id.buy));
        activity.findViewById(R.id.buy).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Buy opens the store page named by the application id.
        assertEquals("market://details?id=com.drarivio.doctopdfconverter", store.getDataString());
    }

    @Test
    public void addedFilesShowOnceAndEnableConvert() throws Exception {
        start();
        pick("a.odt", "b.docx", "a.odt");
        String a = new File(tmp.getRoot(), "a.odt").getPath(), b = new File(tmp.getRoot(), "b.docx").getPath();
        // a.odt picked twice appears once, and this activity shows each path with a ... prefix.
        assertArrayEquals(new String[]{"..." + a, "..." + b}, rows(FragmentFiles.class));
        assertTrue(activity.findViewById(R.id.convert).isEnabled());
        start();
        // The new activity lists the same files from ConverterApp, now without the prefix, and
        // Convert is still enabled.
        assertArrayEquals(new String[]{a, b}, rows(FragmentFiles.class));
        assertTrue(activity.findViewById(R.id.convert).isEnabled());
    }

    @Test
    public void destinationTypedInTheDialogIsKept() {
        start();
        activity.findViewById(R.id.destDir).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("/sdcard/Converted");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/sdcard/Converted", app.getSdestDir());
        assertEquals("Save to: /sdcard/Converted", ((TextView) activity.findViewById(R.id.destDir)).getText());
    }

    @Test
    public void vectorTypeOffersItsFormats() {
        // Set before start so the new activity builds its page for the vector type.
        app.setType_converter("vector");
        start();
        Spinner formats = (Spinner) activity.findViewById(R.id.spinner_format);
        assertEquals(View.VISIBLE, formats.getVisibility());
        // The vector type offers nine formats, and index 1 is SVG.
        assertEquals(9, formats.getAdapter().getCount());
        formats.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SVG", app.getOutput_format());
    }

    @Test
    public void convertSendsEachFileToTheServer() throws Exception {
        String[] queued = convert("a.odt", "b.docx", "bad.odt");
        // While ip.txt is held, the second file is still in queue.
        assertEquals("Source file: b.docx | in queue", queued[1]);
        String out = tmp.getRoot() + "/out/";
        assertArrayEquals(new String[]{"Source file: a.odt | Result: " + out + "a.pdf",
                "Source file: b.docx | Result: " + out + "b.pdf",
                "Source file: bad.odt | Error converting, please contact us"}, rows(FragmentResult.class));
        assertEquals("pdf of a", new String(Files.readAllBytes(new File(out, "a.pdf").toPath())));
        assertEquals("pdf of b", new String(Files.readAllBytes(new File(out, "b.pdf").toPath())));
        // bad.odt used up all three tries.
        assertEquals(3, app.getList_result().get(2).cnt_try);
    }

    @Test
    public void resultDialogOpensSharesAndDeletes() throws Exception {
        convert("a.odt", "bad.odt");
        File pdf = new File(tmp.getRoot(), "out/a.pdf");
        ListView results = Start.list(activity, FragmentResult.class);
        // Row 1 is bad.odt, and its failure opens no dialog.
        results.performItemClick(null, 1, 1);
        // No dialog has been shown in this test yet, so null proves the click opened none.
        assertNull(ShadowDialog.getLatestDialog());

        tap(results, AlertDialog.BUTTON_POSITIVE);
        // Open shows the path and views the file as application/pdf.
        assertEquals("Result: " + pdf, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(pdf), open.getData());
        assertEquals("application/pdf", open.getType());

        tap(results, AlertDialog.BUTTON_NEGATIVE);
        // Share goes through a chooser whose EXTRA_INTENT is the send intent, with the file as its
        // stream.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(pdf), share.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(results, AlertDialog.BUTTON_NEUTRAL);
        // Delete removes the file and its row, leaving only the failed one.
        assertFalse(pdf.exists());
        assertArrayEquals(new String[]{"Source file: bad.odt | Error converting, please contact us"},
                rows(FragmentResult.class));
    }
}
