/*
 * Carries a captured photo together with the orientation, frame size and rotation it was taken
 * with. Every value is set once in the constructor, and the camera view model keeps one instance
 * as its captured photo.
 */
package app.face.session.model;

import android.graphics.Bitmap;

public class CapturedPhotoData {

    private final Bitmap bitmap;
    public final int captureOrientation;
    public final int orientation;
    public final int frameWidth;
    public final int frameHeight;
    public final int rotationDegrees;

    public CapturedPhotoData(Bitmap bitmap, int captureOrientation, int orientation, int frameWidth,
                             int frameHeight, int rotationDegrees) {
        this.bitmap = bitmap;
        this.captureOrientation = captureOrientation;
        this.orientation = orientation;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.rotationDegrees = rotationDegrees;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
