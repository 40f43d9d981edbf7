/*
 * Reads the instruction type and liveness settings from its intent and falls back to defaults for
 * each when it is absent. It seeds the shared camera view model with them, the current orientation
 * and a first session message. It then adds the camera fragment over the whole content area.
 */
package com.idenfy.idenfySdk.core.ui.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.idenfy.idenfySdk.core.presentation.models.InstructionEnum;
import com.idenfy.idenfySdk.core.ui.viewmodel.CameraViewModel;
import com.idenfy.idenfysdk.core.models.LivenessSettings;
import com.idenfy.idenfysdk.core.models.SessionState;
import com.idenfySdk.R;

import app.face.session.ui.FaceCameraSessionFragment;

/**
 * Hosts the face camera screen, seeding its view model from the intent's extras on first creation.
 */
public class CameraPreviewActivity extends AppCompatActivity {

    public static final String EXTRA_INSTRUCTION_TYPE = "instructionType";
    public static final String EXTRA_LIVENESS_SETTINGS = "livenessSettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, the fragment manager restores the fragment, so adding one again would
        // stack a second. After a configuration change the view model also still holds its values.
        if (savedInstanceState != null) return;

        InstructionEnum instructionType = (InstructionEnum) getIntent().getSerializableExtra(EXTRA_INSTRUCTION_TYPE);
        if (instructionType == null) instructionType = InstructionEnum.INSTRUCTION_NOT_NEEDED;
        LivenessSettings livenessSettings = (LivenessSettings) getIntent().getSerializableExtra(EXTRA_LIVENESS_SETTINGS);
        if (livenessSettings == null) livenessSettings = new LivenessSettings(false, false);

        CameraViewModel cameraViewModel = ViewModelProviders.of(this).get(CameraViewModel.class);
        cameraViewModel.setLivenessSettings(livenessSettings);
        cameraViewModel.setCaptureOrientation(getResources().getConfiguration().orientation);
        // A second message id of 0 means there is no tutorial part. The fragment tests expect a
        // plain message in that case, and a coloured three-part tutorial title otherwise.
        int tutorial = instructionType == InstructionEnum.INSTRUCTION_NOT_NEEDED ? 0 : R.string.idenfy_face_tutorial_name;
        // 0.1 is a margin fraction: the image's top margin becomes a tenth of its parent's height.
        cameraViewModel.sessionState().setValue(new SessionState(
                new int[]{R.string.idenfy_face_camera_session_message, tutorial}, 0.1f, instructionType));

        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FaceCameraSessionFragment())
                .commit();
    }
}
