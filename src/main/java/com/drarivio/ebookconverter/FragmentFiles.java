/*
 * Shows the source files chosen for conversion, which are kept in the shared ConverterApp lists.
 * onCreateView binds the list view and fills it; add2filelist appends a path to the app's three
 * parallel lists and rebinds the view.
 */
package com.drarivio.ebookconverter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class FragmentFiles extends Fragment {


    private ListView myList;
    private ListView files;
    private ConverterApp app;

    /**
     * Returns this instance itself; no new fragment is created and sectionNumber is unused.
     */
    public FragmentFiles newInstance(int sectionNumber) {
        return this;
    }


    /**
     * Builds a new ListFilesAdapter only when the app, its lists and the activity are all present
     * and at least one file is listed; otherwise the current adapter stays in place.
     */
    public void FileList2Adapter() {
        if(app!=null){
            if(app.getListFiles()!=null) {
                if(app.getList()!=null) {
                    if (getActivity() != null) {
                        if (app.getListFiles().size()>0) {

                            // Create a new Adapter
                            // Assign adapter to List
                            app.setAdapter(new ListFilesAdapter(
                                    getActivity(), app.getList()));
                            myList.setAdapter(app.getAdapter());
                        }
                    }
                }
            }
        }

    }



    /**
     * Needs app set (by setApp or onCreateView) and the view created. Duplicate paths are skipped;
     * otherwise the path, a Model and a "..."-prefixed copy are appended together so the three
     * lists stay aligned.
     */
    public void add2filelist(String s)
    {
            if (!app.getListFiles().contains(s)) {
                app.getListFiles().add(s);
                app.getList().add(new Model(s));
                app.getListCutFiles().add("..."+s);
                files.setAdapter(app.getLF());

            }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        app = ((ConverterApp) getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_files, container,
                false);

        myList = (ListView) rootView.findViewById(android.R.id.list);
        // Both fields refer to the same ListView, so add2filelist replaces the adapter that
        // FileList2Adapter set.
        files = myList;
        FileList2Adapter();

        return rootView;
    }




    public void setApp(ConverterApp app) {
        this.app = app;
    }
}
