/*
 * Cuts a camera photo down to what the user saw: it turns the bitmap upright, takes the centred
 * region with the preview's aspect ratio, can narrow that to a window given in preview pixels, and
 * can then trim it to a fixed ratio. All the steps work on one RectF in float photo pixels, and
 * rounding happens only at the final createBitmap.
 */
package app.face.session.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.idenfy.idenfysdk.core.ui.uihelpers.CameraViewSize;

import io.fotoapparat.result.BitmapPhoto;

public class BitmapCropper {

    /**
     * Turns the photo upright and keeps what the center-cropped preview showed of it. A non-empty
     * cropRect, in preview pixels, narrows that to a window; a positive cropRatio (width / height)
     * then trims the result to the largest centred region of that ratio.
     */
    public static Bitmap crop(BitmapPhoto photo, CameraViewSize previewSize, RectF cropRect, double cropRatio) {
        Bitmap upright = photo.bitmap;
        // Only a whole multiple of 360 keeps the original bitmap; -90 or 450 still rotate, because
        // only the remainder is tested.
        if (photo.rotationDegrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(photo.rotationDegrees);
            upright = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), matrix, true);
        }
        float width = upright.getWidth();
        float height = upright.getHeight();

        // A 0 x 0 preview, before the first layout, shows the whole photo.
        boolean laidOut = previewSize.getWidth() > 0 && previewSize.getHeight() > 0;
        float previewWidth = laidOut ? previewSize.getWidth() : width;
        float previewHeight = laidOut ? previewSize.getHeight() : height;
        RectF region = centred(width, height, previewWidth / previewHeight);

        if (!cropRect.isEmpty()) {
            // The region has the preview's ratio, so one factor maps both axes. A 100 x 100
            // preview over a 20 x 20 region gives 0.2, and cropRect (50, 0, 100, 100) becomes (20,
            // 0, 30, 20).
            float scale = region.width() / previewWidth;
            RectF window = new RectF(region.left + cropRect.left * scale, region.top + cropRect.top * scale,
                    region.left + cropRect.right * scale, region.top + cropRect.bottom * scale);
            // intersect clips the window to the region; a window lying wholly outside it returns
            // the full upright photo.
            if (!window.intersect(region)) return upright;
            region = window;
        }
        if (cropRatio > 0) {
            RectF trimmed = centred(region.width(), region.height(), (float) cropRatio);
            // centred measures from the origin, so the trim is shifted back onto the region.
            trimmed.offset(region.left, region.top);
            region = trimmed;
        }
        int left = Math.round(region.left);
        int top = Math.round(region.top);
        // After rounding, width and height are capped at the bitmap edge and kept at least 1,
        // because createBitmap rejects a zero size.
        return Bitmap.createBitmap(upright, left, top,
                Math.max(1, Math.min(Math.round(region.width()), upright.getWidth() - left)),
                Math.max(1, Math.min(Math.round(region.height()), upright.getHeight() - top)));
    }

    /** The largest region of the given aspect ratio centred in a width x height area. */
    private static RectF centred(float width, float height, float ratio) {
        float regionWidth = Math.min(width, height * ratio);
        float regionHeight = Math.min(height, width / ratio);
        float left = (width - regionWidth) / 2;
        float top = (height - regionHeight) / 2;
        return new RectF(left, top, left + regionWidth, top + regionHeight);
    }
}
