// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.selector;

import android.hardware.Camera;

import java.util.function.Function;

/** Lens positions are the facings of android.hardware.Camera.CameraInfo. */
public class LensPositionSelectorsKt {
    /**
     * The library also offers back() and external().
     */
    public static Function<Iterable<Integer>, Integer> front() {
        return SelectorsKt.single(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
}
