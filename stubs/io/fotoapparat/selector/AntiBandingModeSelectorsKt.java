// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.selector;

import android.hardware.Camera;

import java.util.function.Function;

public class AntiBandingModeSelectorsKt {
    /**
     * Modes are Camera.Parameters strings here; the library picks among its own AntiBandingMode
     * values.
     */
    public static Function<Iterable<String>, String> auto() {
        return SelectorsKt.single(Camera.Parameters.ANTIBANDING_AUTO);
    }

    public static Function<Iterable<String>, String> hz50() {
        return SelectorsKt.single(Camera.Parameters.ANTIBANDING_50HZ);
    }

    public static Function<Iterable<String>, String> hz60() {
        return SelectorsKt.single(Camera.Parameters.ANTIBANDING_60HZ);
    }

    public static Function<Iterable<String>, String> none() {
        return SelectorsKt.single(Camera.Parameters.ANTIBANDING_OFF);
    }
}
