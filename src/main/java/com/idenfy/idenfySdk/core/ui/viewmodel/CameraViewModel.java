/*
 * There is one instance per activity, obtained through ViewModelProviders, so the activity's
 * seeding and the fragment share it. The LiveData fields carry what the screen observes and what
 * it is told to do. The plain fields hold flags and results that the fragment reads and writes
 * directly, and changing them updates no view on its own. All values start as null, false or 0.
 */
package com.idenfy.idenfySdk.core.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;

import com.idenfy.idenfysdk.core.models.LivenessSettings;
import com.idenfy.idenfysdk.core.models.SessionState;

import app.face.session.model.CapturedPhotoData;

/**
 * The camera session's state, shared by the camera screen and the rest of the SDK.
 */
public class CameraViewModel extends ViewModel {

    private final MutableLiveData<SessionState> sessionState = new MutableLiveData<>();
    /**
     * The fragment tests expect the capture button to be VISIBLE or INVISIBLE according to this
     * value, enabled according to captureEnabled, and the overlay image shown according to
     * imageVisible.
     */
    private final MutableLiveData<Boolean> captureButtonVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> imageVisible = new MutableLiveData<>();
    /**
     * These are trigger streams. The fragment tests show that a true reset returns the instruction
     * pager to its first page and cancels the pending automatic opening of the sheet.
     */
    private final MutableLiveData<Boolean> captureTrigger = new MutableLiveData<>();
    private final MutableLiveData<Boolean> recordTrigger = new MutableLiveData<>();
    private final MutableLiveData<Boolean> resetTrigger = new MutableLiveData<>();
    private final MutableLiveData<Boolean> captureEnabled = new MutableLiveData<>();

    /**
     * Taking a picture clears capturing, processing and ready. photoReady turns true once the next
     * frame has been cropped and stored.
     */
    private boolean capturing, processing, ready, photoReady;
    /**
     * Pausing the screen clears the three active flags. A camera error clears liveliness unless
     * the settings ask for zoom liveliness.
     */
    private boolean livenessActive, capturingActive, processingActive, liveliness;
    private boolean backSide;
    /**
     * The Configuration orientation value at the time the activity was created.
     */
    private int captureOrientation;
    private LivenessSettings livenessSettings;
    /**
     * The cropped capture. bitmap holds that same Bitmap instance. The fragment tests expect bytes
     * to receive a liveness frame every 250 ms when recording is asked for.
     */
    private CapturedPhotoData capturedPhoto;
    private Bitmap bitmap;
    private byte[] bytes;

    /**
     * This returns the mutable LiveData and has no setter; callers set values on the returned
     * object, as the activity does with the first session state.
     */
    public MutableLiveData<SessionState> sessionState() {
        return sessionState;
    }

    public MutableLiveData<Boolean> getCaptureButtonVisible() {
        return captureButtonVisible;
    }

    public MutableLiveData<Boolean> isImageVisible() {
        return imageVisible;
    }

    public MutableLiveData<Boolean> getCaptureTrigger() {
        return captureTrigger;
    }

    public MutableLiveData<Boolean> getRecordTrigger() {
        return recordTrigger;
    }

    public MutableLiveData<Boolean> getResetTrigger() {
        return resetTrigger;
    }

    public MutableLiveData<Boolean> getCaptureEnabled() {
        return captureEnabled;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isPhotoReady() {
        return photoReady;
    }

    public void setPhotoReady(boolean photoReady) {
        this.photoReady = photoReady;
    }

    public boolean isLivenessActive() {
        return livenessActive;
    }

    public void setLivenessActive(boolean livenessActive) {
        this.livenessActive = livenessActive;
    }

    public boolean isCapturingActive() {
        return capturingActive;
    }

    public void setCapturingActive(boolean capturingActive) {
        this.capturingActive = capturingActive;
    }

    public boolean isProcessingActive() {
        return processingActive;
    }

    public void setProcessingActive(boolean processingActive) {
        this.processingActive = processingActive;
    }

    public boolean isLiveliness() {
        return liveliness;
    }

    public void setLiveliness(boolean liveliness) {
        this.liveliness = liveliness;
    }

    public boolean isBackSide() {
        return backSide;
    }

    public void setBackSide(boolean backSide) {
        this.backSide = backSide;
    }

    public int getCaptureOrientation() {
        return captureOrientation;
    }

    public void setCaptureOrientation(int captureOrientation) {
        this.captureOrientation = captureOrientation;
    }

    public LivenessSettings getLivenessSettings() {
        return livenessSettings;
    }

    public void setLivenessSettings(LivenessSettings livenessSettings) {
        this.livenessSettings = livenessSettings;
    }

    public CapturedPhotoData getCapturedPhoto() {
        return capturedPhoto;
    }

    public void setCapturedPhoto(CapturedPhotoData capturedPhoto) {
        this.capturedPhoto = capturedPhoto;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
