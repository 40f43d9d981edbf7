// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.preview;

public interface FrameProcessor {
    void process(Frame frame);
}
