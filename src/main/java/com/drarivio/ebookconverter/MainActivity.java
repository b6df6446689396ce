/*
 * Runs the app's single screen: a pager with the main, files and results pages, all given the
 * shared ConverterApp, plus handlers for the menu, the picker result, the output folder dialog,
 * the store link and Convert. Picked paths go to the files page. Convert turns each listed path
 * into a result model and queues it on one background thread. That thread's convert reports each
 * state change by messaging the results page, whose handler redraws the list on the main thread.
 */
package com.drarivio.ebookconverter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {

    private static final int PICK_FILE = 1;
    private static final int MAX_TRIES = 3;

    private final FragmentMain fragmentMain = new FragmentMain().newInstance(1);
    private final FragmentFiles fragmentFiles = new FragmentFiles().newInstance(2);
    private final FragmentResult fragmentResult = new FragmentResult().newInstance(3);
    /**
     * One worker thread, so files convert one after another in the order Convert queued them while
     * the rest wait.
     */
    private final ExecutorService converter = Executors.newSingleThreadExecutor();
    private ConverterApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (ConverterApp) getApplication();
        fragmentMain.setApp(app);
        fragmentFiles.setApp(app);
        fragmentResult.setApp(app);
        // Each message, whichever thread sends it, ends in FileResult2Adapter on the main thread,
        // where the list view may be touched.
        fragmentResult.setH(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                fragmentResult.FileResult2Adapter();
                return true;
            }
        }));
        // Only when pro_mode is 0 does the results page get an interstitial, which is loaded here
        // ahead of time.
        if (getResources().getInteger(R.integer.pro_mode) == 0) {
            InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.loadAd(new AdRequest.Builder().build());
            fragmentResult.setInterstitial(interstitial);
        }

        final Fragment[] pages = {fragmentMain, fragmentFiles, fragmentResult};
        final String[] titles = getResources().getStringArray(R.array.pages);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps all three pages alive, so each page's views exist even while it is
        // off screen.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.add_file) return super.onOptionsItemSelected(item);
        // Any file type may be picked; the answer comes back to onActivityResult under PICK_FILE.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer without a URI, changes nothing.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Passes the path part of the URI; for a file: URI that is the file's own path.
            fragmentFiles.add2filelist(data.getData().getPath());
            fragmentMain.enableConvert(true);
        }
    }

    public void onDestDir(View view) {
        final EditText folder = new EditText(this);
        // A fixed id lets the field be found inside the dialog. Cancel discards whatever was
        // typed.
        folder.setId(android.R.id.edit);
        folder.setText(app.getSdestDir());
        new AlertDialog.Builder(this)
                .setTitle(R.string.save_to)
                .setView(folder)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        fragmentMain.SetDestDir(folder.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onBuy(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
    }

    public void onConvert(View view) {
        // listFiles is not cleared, so pressing Convert again queues every listed file a second
        // time.
        for (String path : app.getListFiles()) {
            final Model m = new Model(path);
            m.setOutput_format(app.getOutput_format());
            // The model joins list_result before its task runs, so the results page can show it as
            // waiting right away.
            app.getList_result().add(m);
            converter.execute(new Runnable() {
                public void run() {
                    convert(m);
                }
            });
        }
        fragmentResult.SendEmptyMessage();
    }

    private void convert(Model m) {
        // State 1 marks the model as converting and 2 as finished, whether or not it worked;
        // Start.done waits for 2 on every model.
        m.setState_converter(1);
        fragmentResult.SendEmptyMessage();
        ConverterHTTP http = new ConverterHTTP(app.getSdestDir(), getString(R.string.server_path));
        // The return value of GetIP is not checked here.
        http.GetIP();
        String result;
        do {
            result = http.uploadFile(m.getFullName(), m.getOutput_format(), null);
        } while (result.equals("try") && ++m.cnt_try < MAX_TRIES);
        // Any answer other than try, error or the empty string is taken as the saved file's path.
        // A failure leaves the success flag and result name as they were.
        if (!Arrays.asList("try", "error", "").contains(result)) {
            m.setSuccessConvert(true);
            m.setResult_fullname(result);
        }
        m.setState_converter(2);
        fragmentResult.SendEmptyMessage();
    }
}
