/*
 * Holds one int, view_file, which only its setter touches.
 */
package com.drarivio.ebookconverter;

public class Feedback {

    private int view_file;

    public void setView_file(int view_file) {
        this.view_file = view_file;
    }
}
