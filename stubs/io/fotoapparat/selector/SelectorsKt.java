// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.selector;

import java.util.Comparator;
import java.util.function.Function;

public class SelectorsKt {

    @SafeVarargs
    public static <T> Function<Iterable<T>, T> firstAvailable(final Function<Iterable<T>, T>... selectors) {
        return values -> {
            for (Function<Iterable<T>, T> selector : selectors) {
                T choice = selector.apply(values);
                if (choice != null) return choice;
            }
            return null;
        };
    }

    /** The given value, when offered. */
    static <T> Function<Iterable<T>, T> single(final T wanted) {
        return values -> {
            for (T value : values) {
                if (wanted.equals(value)) return value;
            }
            return null;
        };
    }

    /** The greatest value offered. */
    static <T> Function<Iterable<T>, T> highest(final Comparator<T> order) {
        return values -> {
            T best = null;
            for (T value : values) {
                if (best == null || order.compare(value, best) > 0) best = value;
            }
            return best;
        };
    }
}
