// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.preview;

/** One preview frame: NV21 bytes of width x height, and the clockwise rotation that makes it upright. */
public class Frame {
    /**
     * These are plain ints here, while the library's Frame carries a Resolution size.
     */
    public final int width, height;
    public final byte[] image;
    public final int rotation;

    public Frame(int width, int height, byte[] image, int rotation) {
        this.width = width;
        this.height = height;
        this.image = image;
        this.rotation = rotation;
    }
}
