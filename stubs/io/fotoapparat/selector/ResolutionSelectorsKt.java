// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.selector;

import android.hardware.Camera;

import java.util.function.Function;

public class ResolutionSelectorsKt {
    /**
     * The library also offers lowestResolution().
     */
    public static Function<Iterable<Camera.Size>, Camera.Size> highestResolution() {
        return SelectorsKt.highest((a, b) -> Long.compare((long) a.width * a.height, (long) b.width * b.height));
    }
}
