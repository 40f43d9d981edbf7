// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat;

import android.content.Context;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.view.CameraView;

/**
 * Opens the camera that the lens selector picks through android.hardware.Camera and hands its
 * preview frames to the frame processor. with() and build() give the same object.
 */
public class Fotoapparat {

    private Function<Iterable<Integer>, Integer> lensPosition;
    private Function<Iterable<Camera.Size>, Camera.Size> previewResolution, photoResolution;
    private Function<Iterable<String>, String> focusMode;
    private FrameProcessor frameProcessor;
    private CameraErrorListener errorListener;
    private Camera camera;

    /**
     * In the library with() returns a separate builder and only build() makes the Fotoapparat;
     * here the builder is the instance.
     */
    public static Fotoapparat with(Context context) {
        return new Fotoapparat();
    }

    /**
     * The view is ignored here, while the library shows the preview in it.
     */
    public Fotoapparat into(CameraView view) {
        return this;
    }

    public Fotoapparat previewScaleType(ScaleType scaleType) {
        return this;
    }

    public Fotoapparat previewResolution(Function<Iterable<Camera.Size>, Camera.Size> selector) {
        previewResolution = selector;
        return this;
    }

    public Fotoapparat photoResolution(Function<Iterable<Camera.Size>, Camera.Size> selector) {
        photoResolution = selector;
        return this;
    }

    public Fotoapparat lensPosition(Function<Iterable<Integer>, Integer> selector) {
        lensPosition = selector;
        return this;
    }

    public Fotoapparat focusMode(Function<Iterable<String>, String> selector) {
        focusMode = selector;
        return this;
    }

    public Fotoapparat frameProcessor(FrameProcessor processor) {
        frameProcessor = processor;
        return this;
    }

    public Fotoapparat cameraErrorCallback(CameraErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public Fotoapparat build() {
        return this;
    }

    /**
     * The camera is opened on the calling thread here, while the library does its camera work on a
     * background executor.
     */
    public void start() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        List<Integer> facings = new ArrayList<>();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            facings.add(info.facing);
        }
        // If no lens selector is set, this throws outside the try; the library instead falls back
        // to back, then front, then external.
        Integer facing = lensPosition.apply(facings);
        try {
            if (facing == null) throw new CameraException("No camera has the lens position asked for");
            int id = facings.indexOf(facing);
            Camera.getCameraInfo(id, info);
            final int rotation = info.orientation;
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size preview = select(previewResolution, parameters.getSupportedPreviewSizes());
            Camera.Size picture = select(photoResolution, parameters.getSupportedPictureSizes());
            String focus = select(focusMode, parameters.getSupportedFocusModes());
            if (preview != null) parameters.setPreviewSize(preview.width, preview.height);
            if (picture != null) parameters.setPictureSize(picture.width, picture.height);
            if (focus != null) parameters.setFocusMode(focus);
            camera.setParameters(parameters);
            final Camera.Size size = parameters.getPreviewSize();
            camera.setPreviewCallback((data, camera) -> {
                if (frameProcessor != null) frameProcessor.process(new Frame(size.width, size.height, data, rotation));
            });
            camera.startPreview();
        } catch (RuntimeException e) {
            stop();
            if (errorListener != null)
                errorListener.onError(e instanceof CameraException ? (CameraException) e : new CameraException(e.toString()));
        }
    }

    public void stop() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private static <T> T select(Function<Iterable<T>, T> selector, List<T> values) {
        return selector == null || values == null ? null : selector.apply(values);
    }
}
