/*
 * Builds the conversion settings screen: a destination label, a convert button and an
 * output-format spinner whose choices depend on the app's converter type. Chosen values go
 * straight into the shared ConverterApp, which also receives the image and resize widgets so it
 * can show or hide them. SetDestDir, onStart and onResume all write the label text from
 * app.getSdestDir(), so the label catches up with changes made while the view did not exist.
 */
package com.drarivio.ebookconverter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

public class FragmentMain extends Fragment {

    private CheckBox en_resize;
    private Button resizeButton, configureImage;
    public TextView destDir;
    private View rootView;
    private int closeAd=0;
    private ConverterApp app;
    private Button convert;
    private String array_spinner[];

    /**
     * The value is stored in app before the view check, so a call made before onCreateView still
     * takes effect and is shown later by onStart or onResume.
     */
    public void SetDestDir(String SdestDir) {

        app.setSdestDir(SdestDir);
        if(rootView!=null) {
            TextView destDir = (TextView) rootView.findViewById(R.id.destDir);
            String save=getString(R.string.save_to);
            destDir.setText(save+SdestDir) ;
        }

    }

    /**
     * Returns this instance itself; sectionNumber is unused.
     */
    public FragmentMain newInstance(int sectionNumber) {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = ((ConverterApp) getActivity().getApplicationContext());


        rootView = inflater.inflate(R.layout.fragment_main, container, false);



        TextView destDir = (TextView) rootView.findViewById(R.id.destDir);
        configureImage = (Button) rootView.findViewById(R.id.configureImage);
        resizeButton = (Button) rootView.findViewById(R.id.configureResize);
        en_resize = (CheckBox) rootView.findViewById(R.id.en_rz);
        convert = (Button) rootView.findViewById(R.id.convert);
        // The button starts enabled only when at least one source file is listed; enableConvert
        // changes it later.
        if(app.getListFiles().size()>0) convert.setEnabled(true);
        else   convert.setEnabled(false);



        String save=getString(R.string.save_to);
        destDir.setText(save+app.getSdestDir()) ;
        Spinner s = (Spinner) rootView.findViewById(R.id.spinner_format);



        // The widgets are handed to app before any ViewImageUI call below, which runs in every
        // branch.
        app.setConfigureImage((Button) rootView.findViewById(R.id.configureImage));
        app.setResizeButton((Button) rootView.findViewById(R.id.configureResize));
        app.setEn_resize((CheckBox) rootView.findViewById(R.id.en_rz));

        s.setVisibility(View.VISIBLE);

             // Ebook formats are a fixed list and no earlier choice is restored. The vector and
             // image branches restore app's format when it is in the list: a stored "SVG" gives
             // position 1. Any other or null type forces "pdf" and hides the spinner.
             if ((app.getType_converter() != null)&&(app.getType_converter().equals("ebook"))) {


                 array_spinner=new String[]{
                         "FB2", "AZW3", "LRF", "SNB", "RB", "PDB", "OEB", "MOBI", "LIT", "EPUB"
                 };

                  ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(),
                                 android.R.layout.simple_spinner_item, array_spinner);
                 s.setAdapter(adapter);

                 app.ViewImageUI(true);

             }
            else if ((app.getType_converter() != null)&&(app.getType_converter().equals("vector"))) {

                 array_spinner = new String[] {
                         "AI", "SVG", "CGM", "WMF", "SK", "SK1", "PDF", "PS", "PLT"
                 };

                 ArrayAdapter<String>  adapter = new ArrayAdapter<String>(rootView.getContext(),
                        android.R.layout.simple_spinner_item, array_spinner);
                 s.setAdapter(adapter);
                 if(app.getOutput_format()!=null) {
                     int spinnerPosition = adapter.getPosition(app.getOutput_format());
                     if (spinnerPosition >= 0) {
                         s.setSelection(spinnerPosition);
                     }
                 }


                app.ViewImageUI(true);

             }

             else  if ((app.getType_converter() != null)&&(app.getType_converter().equals("image"))) {

                 array_spinner =   app.getImg().getFormats();

                 ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(),
                         android.R.layout.simple_spinner_item, array_spinner);
                 s.setAdapter(adapter);
                 if(app.getOutput_format()!=null) {
                     int spinnerPosition = adapter.getPosition(app.getOutput_format());
                     if (spinnerPosition >= 0) {
                         s.setSelection(spinnerPosition);
                     }
                 }


                app.ViewImageUI(false);

                 // The buy view is shown only when the pro_mode integer resource is 0, in this
                 // branch and in the fallback one.
                 if(getResources().getInteger(R.integer.pro_mode)==0){
                     rootView.findViewById(R.id.buy).setVisibility(View.VISIBLE );


                 }


             }
            else {
                app.setOutput_format("pdf");
                        app.ViewImageUI(true);
                s.setVisibility(View.GONE);

                rootView.findViewById(R.id.textView1).setVisibility(View.GONE);
                if(getResources().getInteger(R.integer.pro_mode)==0){
                    rootView.findViewById(R.id.buy).setVisibility(View.VISIBLE );


                }
            }


        // Android also reports the first shown item once the spinner is laid out, so app's format
        // is overwritten, e.g. with "FB2" at position 0 for ebooks. The fallback branch sets no
        // adapter, so nothing is reported and "pdf" stays.
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id)
            {
                app.setOutput_format(array_spinner[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        return rootView;
    }



    /**
     * The null check lets the host call this before onCreateView has created the button.
     */
    public void enableConvert(boolean en){
        if(convert!=null) {
            convert.setEnabled(en);
        }
    }

    public void setApp(ConverterApp app) {
        this.app = app;
    }


    /**
     * Returns null until onCreateView has run.
     */
    public  Button getResizeButton(){

        return resizeButton;
    }


    /**
     * Refreshes the label from app, since SetDestDir may have changed the folder while this
     * fragment was off screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(rootView!=null && app!=null) {

            TextView destDir = (TextView) rootView.findViewById(R.id.destDir);
            String save=getString(R.string.save_to);

            destDir.setText(save+app.getSdestDir()) ;

        }
    }
    @Override
    public void onResume() {
        super.onResume();

        if(rootView!=null && app!=null) {

            TextView destDir = (TextView) rootView.findViewById(R.id.destDir);
            String save=getString(R.string.save_to);

            destDir.setText(save+app.getSdestDir()) ;

        }
    }

}
