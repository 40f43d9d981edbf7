// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.configuration;

import java.util.function.Function;

import io.fotoapparat.preview.FrameProcessor;

/** Holds the camera settings that it is given; builder() and build() give the same object. */
public class CameraConfiguration {

    public Function<?, ?> previewFpsRange, sensorSensitivity, antiBandingMode, focusMode;
    public FrameProcessor frameProcessor;

    public static CameraConfiguration builder() {
        return new CameraConfiguration();
    }

    public CameraConfiguration previewFpsRange(Function<?, ?> selector) {
        previewFpsRange = selector;
        return this;
    }

    public CameraConfiguration sensorSensitivity(Function<?, ?> selector) {
        sensorSensitivity = selector;
        return this;
    }

    public CameraConfiguration frameProcessor(FrameProcessor processor) {
        frameProcessor = processor;
        return this;
    }

    public CameraConfiguration antiBandingMode(Function<?, ?> selector) {
        antiBandingMode = selector;
        return this;
    }

    public CameraConfiguration focusMode(Function<?, ?> selector) {
        focusMode = selector;
        return this;
    }

    public CameraConfiguration build() {
        return this;
    }
}
