/*
 * Lists conversion results from app's list_result and, on a tap on a successful entry, offers to
 * open, share or delete its output file. FileResult2Adapter first drops successful entries whose
 * output file no longer exists, then rebinds or redraws the list, and each dialog button calls it
 * again when its file is missing. When setInterstitial has supplied an ad, ActionResult shows the
 * ad first and opens the dialog when the ad closes. A host-supplied Handler can be pinged with
 * message 0 through SendEmptyMessage.
 */
package com.drarivio.ebookconverter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Iterator;

public class FragmentResult extends Fragment {


    private ListView myList;
    private ConverterApp app;
    private boolean use_ad=false;
    /**
     * The button handlers read this field, not their parameter, so they act on whichever file the
     * latest showDialog call named.
     */
    private String DialogFilename;
    private InterstitialAd interstitial;
    /**
     * Stays null until the result list is first non-empty while an activity is attached.
     */
    ArrayAdapter<Model> adapter=null;
    private Handler h;
    /**
     * Does nothing until setH has supplied a handler.
     */
    public void SendEmptyMessage() {
        if(h!=null) h.sendEmptyMessage(0);
    }
    public void FileResult2Adapter() {
        if(app!=null) {
            if (app.getList_result() != null ) {

                if(app.getList_result().size()>0) {
                    // Removing through the iterator allows deletion during the walk. Only
                    // successful entries are checked, so pending or failed ones always stay.
                    Iterator<Model> iter = app.getList_result().listIterator();
                    Model m;
                    while (iter.hasNext()) {
                        m = iter.next();
                        if (m.isSuccessConvert()) {
                            File f = new File(m.getResult_fullname());
                            if (!f.exists()) {
                                iter.remove();
                            }
                        }
                    }
                }

                // A fresh adapter wraps the same list object, so when the list has become empty,
                // notifying the old adapter is enough to show it empty.
                if(app.getList_result().size()>0) {
                    if (getActivity() != null) {
                        // Create a new Adapter
                        // Assign adapter to List
                        adapter=new ListResultAdapter(getActivity(), app.getList_result());
                        myList.setAdapter(adapter);
                    }
                }
                else
                {
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Returns this instance itself; sectionNumber is unused.
     */
    public FragmentResult newInstance(int sectionNumber) {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        app = ((ConverterApp) getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_result, container, false);
        myList = (ListView) rootView.findViewById(android.R.id.list);
        // ListView Item Click Listener
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes app's list directly; this matches the rows because the
                // adapter wraps that same list.
                Model m = app.getList_result().get(position);
                if(m.isSuccessConvert()) {
                    ActionResult(m.getResult_fullname());
                }
            } });


        FileResult2Adapter();

        return rootView;
    }

    public void setH(Handler h) {
        this.h = h;
    }

    /**
     * A missing file only refreshes the list. With ads on, the listener is replaced on every call
     * so that closing the ad opens this file's dialog and requests a new ad when none is loading
     * or loaded. If no ad is ready, the dialog opens at once.
     */
    public void ActionResult(String filename){

        File file = new File(filename);
        if (!file.exists())
        {
            FileResult2Adapter();
        }
        else {

            if (use_ad) {
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        showDialog(filename);
                        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitial.loadAd(adRequest);
                        }
                    }
                });

                if (interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    showDialog(filename);
                }
            }
            else {
                showDialog(filename);
            }
        }

    }



    public void showDialog(String filename){
        // вызываем диалог
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.result_r) + filename);
        String share=getString(R.string.share);

        String open=getString(R.string.open);
        String delete=getString(R.string.delete);
        DialogFilename=filename;

        // Each button checks again at click time that the file still exists, and refreshes the
        // list when it does not.
        alert.setPositiveButton(open,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        File file = new File(DialogFilename);

                        if (file.exists()) {

                            //ACTION_VIEW
                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            // Uses the text after the last dot: "out.pdf" looks up "pdf". With no
                            // dot, lastIndexOf gives -1, so the whole path is looked up.
                            String mimeType = myMime
                                    .getMimeTypeFromExtension(DialogFilename.substring(
                                            DialogFilename.lastIndexOf(".") + 1,
                                            DialogFilename.length()));
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_VIEW);


                            intent.setDataAndType(Uri.fromFile(file),
                                    mimeType);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            try {
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException e){
                                Toast.makeText(getActivity(), R.string.no_open_file, Toast.LENGTH_LONG).show();
                            }

                            // Runs even when no viewer was found, because the catch above only
                            // shows a toast.
                            app.getFb().setView_file(1);


                        }
                        else {
                            FileResult2Adapter();
                        }

                    }
                });
        alert.setNegativeButton(share,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        File file = new File(DialogFilename);
                        if (file.exists()) {
                            Intent share = new Intent();

                            share.setAction(Intent.ACTION_SEND);
                            Uri uri = Uri.parse("file://" + DialogFilename);

                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            share.setType("*/*");

                            startActivity(Intent.createChooser(share,
                                    getString(R.string.send_to)));


                        }
                        else {
                            FileResult2Adapter();
                        }



                    }
                });


        // The return value of delete is ignored; the refresh afterwards removes the entry only if
        // the file is actually gone.
        alert.setNeutralButton(delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                            File file = new File(DialogFilename);
                            if (file.exists()) {

                                file.delete();
                            }
                        FileResult2Adapter();

                    }

                });

        alert.show();


    }

    /**
     * Turns on the ad path in ActionResult, which then uses this object without a null check.
     */
    public void setInterstitial(InterstitialAd interstitial) {
        this.use_ad=true;
        this.interstitial = interstitial;
    }

    public void setApp(ConverterApp app) {
        this.app = app;
    }

    /**
     * Redraws on return so that rows show model changes made while the fragment was hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }
}
