/*
 * Serializable so that it can travel as an intent extra; the activity falls back to both flags
 * false. Recording stores liveness frames, and zoom liveliness keeps liveliness on after a camera
 * error.
 */
package com.idenfy.idenfysdk.core.models;

import java.io.Serializable;

public class LivenessSettings implements Serializable {

    private final boolean recordIdentification;
    private final boolean zoomLiveliness;

    public LivenessSettings(boolean recordIdentification, boolean zoomLiveliness) {
        this.recordIdentification = recordIdentification;
        this.zoomLiveliness = zoomLiveliness;
    }

    public boolean getRecordIdentification() {
        return recordIdentification;
    }

    public boolean getZoomLiveliness() {
        return zoomLiveliness;
    }
}
