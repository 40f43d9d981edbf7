// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.exception.camera;

public class CameraException extends RuntimeException {
    public CameraException(String message) {
        super(message);
    }
}
