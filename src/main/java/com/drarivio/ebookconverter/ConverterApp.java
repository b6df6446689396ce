/*
 * Keeps the state that the activity and its fragments share for the life of the process: the
 * picked file paths and their shortened forms, the result models, the output folder and format,
 * the converter type, and the image option widgets. onCreate sets the default output folder and
 * builds the LF adapter. The getters hand out the live lists themselves, so a change made through
 * one caller is seen by every other. ViewImageUI works only after the three widget setters have
 * run, since it touches each widget.
 */
package com.drarivio.ebookconverter;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;

public class ConverterApp extends Application {

    private final ArrayList<String> listFiles = new ArrayList<String>();
    private final ArrayList<Model> list = new ArrayList<Model>();
    private final ArrayList<String> listCutFiles = new ArrayList<String>();
    private final ArrayList<Model> list_result = new ArrayList<Model>();
    private final ImageSettings img = new ImageSettings();
    private final Feedback fb = new Feedback();
    private ArrayAdapter<String> LF;
    private ListFilesAdapter adapter;
    private String sdestDir;
    /**
     * Starts as the build's product flavor name; setType_converter can replace it, as the vector
     * test does before the activity starts.
     */
    private String type_converter = BuildConfig.FLAVOR;
    private String output_format;
    private Button configureImage, resizeButton;
    private CheckBox en_resize;

    @Override
    public void onCreate() {
        super.onCreate();
        // The default output folder is the external storage root plus DocToPdf; if the root were
        // /sdcard, this gives /sdcard/DocToPdf. setSdestDir overrides it.
        sdestDir = Environment.getExternalStorageDirectory() + File.separator + "DocToPdf";
        // ArrayAdapter keeps the listCutFiles object itself, so entries added to that list show up
        // once the adapter is told of the change.
        LF = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listCutFiles);
    }

    public void ViewImageUI(boolean hide) {
        // true hides the three image controls completely, since GONE takes no layout space; false
        // shows them.
        int visibility = hide ? View.GONE : View.VISIBLE;
        configureImage.setVisibility(visibility);
        resizeButton.setVisibility(visibility);
        en_resize.setVisibility(visibility);
    }

    public ArrayList<String> getListFiles() {
        return listFiles;
    }

    public ArrayList<Model> getList() {
        return list;
    }

    public ArrayList<String> getListCutFiles() {
        return listCutFiles;
    }

    public ArrayAdapter<String> getLF() {
        return LF;
    }

    public ArrayList<Model> getList_result() {
        return list_result;
    }

    public ListFilesAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListFilesAdapter adapter) {
        this.adapter = adapter;
    }

    public String getSdestDir() {
        return sdestDir;
    }

    public void setSdestDir(String sdestDir) {
        this.sdestDir = sdestDir;
    }

    public String getType_converter() {
        return type_converter;
    }

    public void setType_converter(String type_converter) {
        this.type_converter = type_converter;
    }

    public String getOutput_format() {
        return output_format;
    }

    public void setOutput_format(String output_format) {
        this.output_format = output_format;
    }

    public ImageSettings getImg() {
        return img;
    }

    public Feedback getFb() {
        return fb;
    }

    public void setConfigureImage(Button configureImage) {
        this.configureImage = configureImage;
    }

    public void setResizeButton(Button resizeButton) {
        this.resizeButton = resizeButton;
    }

    public void setEn_resize(CheckBox en_resize) {
        this.en_resize = en_resize;
    }
}
