// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.selector;

import java.util.function.Function;

public class SensorSensitivitySelectorsKt {
    public static Function<Iterable<Integer>, Integer> highestSensorSensitivity() {
        return SelectorsKt.highest(Integer::compare);
    }
}
