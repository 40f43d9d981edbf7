/*
 * Preview view size in pixels. A 0 x 0 size, before layout, makes the cropper keep the whole
 * photo.
 */
package com.idenfy.idenfysdk.core.ui.uihelpers;

public class CameraViewSize {

    private final int width;
    private final int height;

    public CameraViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
