/*
 * Checks the cropping and NV21 conversion rules on small hand-made inputs, running under
 * Robolectric with native graphics so that bitmaps hold real pixels. Each crop case is reduced to
 * a string of its size and top-left colour, so one assertion covers it.
 */
package app.face.session.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.idenfy.idenfysdk.core.ui.uihelpers.CameraViewSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.result.BitmapPhoto;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {

    /** Crops a 40 x 20 photo, red left and blue right; gives the size and top-left colour. */
    private static String crop(int rotation, int previewSize, RectF window, double ratio) {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) photo.setPixel(x, y, Color.BLUE);
        }
        // One number is used for both sides of the preview; 0 means a preview that is not yet laid
        // out.
        Bitmap cropped = BitmapCropper.crop(new BitmapPhoto(photo, rotation),
                new CameraViewSize(previewSize, previewSize), window, ratio);
        return cropped.getWidth() + "x" + cropped.getHeight() + (cropped.getPixel(0, 0) == Color.RED ? " red" : " blue");
    }

    @Test
    public void cropperRotatesThenKeepsPreviewRegionWindowAndRatio() {
        // No rotation, no preview size, an empty window and a negative ratio leave the photo as it
        // is.
        assertEquals("40x20 red", crop(0, 0, new RectF(), -1));
        // Turned clockwise the left (red) half comes on top; turned anticlockwise the right one does.
        assertEquals("20x40 red", crop(90, 0, new RectF(), -1));
        assertEquals("20x40 blue", crop(270, 0, new RectF(), -1));
        // A square preview of 100 x 100 shows the centred 20 x 20; its right half is the blue 10 x 20.
        assertEquals("20x20 red", crop(0, 100, new RectF(), -1));
        assertEquals("10x20 blue", crop(0, 100, new RectF(50, 0, 100, 100), -1));
        // Ratio 0.5 on the 20 x 20 region keeps a 10 x 20 strip from x 15 to x 25, whose left
        // column is still red.
        assertEquals("10x20 red", crop(0, 100, new RectF(), 0.5));
    }

    @Test
    public void nv21FrameBecomesRightColours() {
        // 4 x 2 in BT.601 video range: Y 16, 235, 81, 81 in both rows; the left pixel pairs share V/U
        // 128/128 (no colour), the right ones V/U 240/90 (red).
        byte[] nv21 = {16, (byte) 235, 81, 81, 16, (byte) 235, 81, 81, (byte) 128, (byte) 128, (byte) 240, 90};
        final Bitmap[] photo = new Bitmap[1];
        ImageFrameProcessor processor = new ImageFrameProcessor(RuntimeEnvironment.getApplication());
        processor.requestPhoto((bitmap, orientation, jpeg) -> photo[0] = bitmap);
        // process calls the photo callback before it returns, so photo[0] is already set on the
        // next line.
        processor.process(new Frame(4, 2, nv21, 0));

        int[] expected = {Color.BLACK, Color.WHITE, Color.RED, Color.RED};
        for (int x = 0; x < 4; x++) {
            // Row 1 uses the same V/U row as row 0. For the third pixel, y is 1.164 x 65 = 75.7
            // and red is 75.7 + 1.596 x 112 = 254.4, while green and blue come out just below 0;
            // the result 254, 0, 0 is within the tolerance of 2.
            int pixel = photo[0].getPixel(x, 1);
            assertEquals(Color.alpha(expected[x]), Color.alpha(pixel));
            assertEquals(Color.red(expected[x]), Color.red(pixel), 2);
            assertEquals(Color.green(expected[x]), Color.green(pixel), 2);
            assertEquals(Color.blue(expected[x]), Color.blue(pixel), 2);
        }
    }
}
