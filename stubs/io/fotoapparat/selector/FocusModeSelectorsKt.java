// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.selector;

import android.hardware.Camera;

import java.util.function.Function;

public class FocusModeSelectorsKt {
    /**
     * Modes are Camera.Parameters strings here; the library picks among its own FocusMode values.
     */
    public static Function<Iterable<String>, String> continuousFocusPicture() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static Function<Iterable<String>, String> continuousFocusVideo() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    public static Function<Iterable<String>, String> autoFocus() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static Function<Iterable<String>, String> fixed() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_FIXED);
    }
}
