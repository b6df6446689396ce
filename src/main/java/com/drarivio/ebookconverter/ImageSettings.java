/*
 * Hands out a new array of six image format names on every call.
 */
package com.drarivio.ebookconverter;

public class ImageSettings {

    public String[] getFormats() {
        return new String[]{"JPG", "PNG", "BMP", "GIF", "TIFF", "WEBP"};
    }
}
