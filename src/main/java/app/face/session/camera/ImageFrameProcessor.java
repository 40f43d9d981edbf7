/*
 * Turns the camera's NV21 preview frames into an ARGB bitmap and JPEG bytes, but only while some
 * caller is waiting. requestPhoto and requestFrame queue one-shot callbacks. process, called for
 * every frame, takes the whole queue, converts that frame once and answers every waiting callback
 * with it. Photo callbacks get the bitmap and a Base64 copy of the JPEG; frame callbacks get the
 * JPEG bytes and the path of a cache file they were written to.
 */
package app.face.session.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;

/**
 * Takes the camera's preview frames and answers each request once, with the next frame after it.
 */
public class ImageFrameProcessor implements FrameProcessor {

    public interface FrameCallback {
        void onFrame(byte[] frame, int orientation, String file);
    }

    public interface PhotoCallback {
        void onPhotoTaken(Bitmap bitmap, int orientation, String base64Image);
    }

    private final File frameFile;
    private List<FrameCallback> frameCallbacks = new ArrayList<>();
    private List<PhotoCallback> photoCallbacks = new ArrayList<>();

    public ImageFrameProcessor(Context context) {
        frameFile = new File(context.getCacheDir(), "liveness_frame.jpg");
    }

    public synchronized void requestFrame(FrameCallback callback) {
        frameCallbacks.add(callback);
    }

    public synchronized void requestPhoto(PhotoCallback callback) {
        photoCallbacks.add(callback);
    }

    @Override
    public void process(Frame frame) {
        List<FrameCallback> frameRequests;
        List<PhotoCallback> photoRequests;
        synchronized (this) {
            // Swapping in fresh lists under the lock gives each request exactly one frame. A
            // request added while callbacks run waits for the next frame, and the callbacks
            // themselves run outside the lock.
            if (frameCallbacks.isEmpty() && photoCallbacks.isEmpty()) return;
            frameRequests = frameCallbacks;
            photoRequests = photoCallbacks;
            frameCallbacks = new ArrayList<>();
            photoCallbacks = new ArrayList<>();
        }
        Bitmap bitmap = toBitmap(frame.image, frame.width, frame.height);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();

        for (PhotoCallback callback : photoRequests) {
            callback.onPhotoTaken(bitmap, frame.rotation, Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        String path = null;
        if (!frameRequests.isEmpty()) {
            // The same cache file is overwritten on every frame that has frame requests. If the
            // write fails, the path stays null, but the bytes are still delivered.
            try (FileOutputStream out = new FileOutputStream(frameFile)) {
                out.write(bytes);
                path = frameFile.getPath();
            } catch (IOException ignored) {
            }
        }
        for (FrameCallback callback : frameRequests) {
            callback.onFrame(bytes, frame.rotation, path);
        }
    }

    /**
     * NV21 (a full-size Y plane, then V and U interleaved at half size) to ARGB, with the BT.601
     * video-range equations.
     */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Each 2 x 2 block of pixels shares one V/U pair. For pixel (2, 1) of a 4 x 2 frame, i
            // is 6 and uv is 8 + 0 + 2 = 10.
            int uv = width * height + (i / width >> 1) * width + (i % width & ~1);
            float y = 1.164f * Math.max((nv21[i] & 0xff) - 16, 0);
            int v = (nv21[uv] & 0xff) - 128;
            int u = (nv21[uv + 1] & 0xff) - 128;
            pixels[i] = 0xff000000 | clamp(y + 1.596f * v) << 16 | clamp(y - 0.813f * v - 0.391f * u) << 8 | clamp(y + 2.018f * u);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
