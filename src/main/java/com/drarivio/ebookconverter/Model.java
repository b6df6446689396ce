/*
 * Holds one file's progress through conversion: its source path and display name, selection and
 * disabled flags, conversion state and success, result path, and source and result sizes. The
 * constructor reads the file system once. Every other member is a plain getter or setter, so the
 * fields change only when callers set them.
 */
package com.drarivio.ebookconverter;

import java.io.File;

public class Model {
    /* 0 - в ожидании
        1 - конвертация
        2 - конвертация закончена
     */


    public int cnt_try;
    private boolean disabled;
	private boolean selected;
	private	String fullname;
    private	String name;
	private	boolean converter_success;
	private	boolean deleted;
	/**
	 * Stays null until set; FragmentResult reads it only for entries marked successful.
	 */
	private	String result_fullname;
    /**
     * Takes the values 0 to 2 listed in the comment above; ListResultAdapter treats any other
     * value like 2.
     */
    private	int state_converter;
    private String output_format;
    private long filesize_source;
    private  long filesize_result;

    /**
     * A directory is marked disabled and keeps a source size of 0; for a file, the size is its
     * length at construction time, which is 0 if the file does not exist. fullname keeps the
     * argument as given, while name is only its last path component.
     */
    public Model(String name) {
		super();
		this.fullname = name;
        this.state_converter = 0;
        this.cnt_try = 0;
        File f = new File(name);

        if(f.isDirectory()){
            this.disabled = true;
        }
        else
        {
            this.disabled = false;
            this.filesize_source =f.length();
        }
        this.name = f.getName();
		this.converter_success = false;
		this.deleted = false;
		this.selected = false;
	}

    public String getFullName() {
        return fullname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }
    public boolean isDisabled() {
        return disabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }


    public boolean isDeleted() {
        return deleted;
    }
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getResult_fullname() {
        return result_fullname;
    }

    public void setResult_fullname(String result_fullname) {
        this.result_fullname = result_fullname;
    }

    public boolean isSuccessConvert() {
        return converter_success;
    }

    public void setSuccessConvert(boolean converter_success) {
        this.converter_success = converter_success;
    }

    public int getState_converter() {
        return state_converter;
    }

    public void setState_converter(int state_converter) {
        this.state_converter = state_converter;
    }

    public String getOutput_format() {
        return output_format;
    }

    public void setOutput_format(String output_format) {
        this.output_format = output_format;
    }

    public long getFilesize_source() {
        return filesize_source;
    }

    public void setFilesize_source(long filesize_source) {
        this.filesize_source = filesize_source;
    }

    public long getFilesize_result() {
        return filesize_result;
    }

    public void setFilesize_result(long filesize_result) {
        this.filesize_result = filesize_result;
    }
}
