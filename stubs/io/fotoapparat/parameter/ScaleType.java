// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.parameter;

/**
 * Only CenterCrop is here; the library also has CenterInside.
 */
public enum ScaleType {
    CenterCrop
}
