// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.selector;

import java.util.function.Function;

/** Fps ranges are {min, max} pairs, as Camera.Parameters lists them. */
public class PreviewFpsRangeSelectorsKt {
    public static Function<Iterable<int[]>, int[]> highestFps() {
        return SelectorsKt.highest((a, b) -> a[1] != b[1] ? Integer.compare(a[1], b[1]) : Integer.compare(a[0], b[0]));
    }
}
