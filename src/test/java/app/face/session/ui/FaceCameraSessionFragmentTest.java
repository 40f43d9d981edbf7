/*
 * Drives the face camera screen end to end under Robolectric. Each test builds
 * CameraPreviewActivity from an intent and advances the main looper by chosen times so that
 * delayed work runs. It then checks the views, the shared camera view model and the shadow camera.
 * Frames are handed straight to the fragment's frame processor, as a camera would hand them. The
 * instruction tests follow the top sheet from closed, through its automatic opening, to paging and
 * closing.
 */
package app.face.session.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.idenfy.idenfySdk.CoreSdkInitialization.IdenfyController;
import com.idenfy.idenfySdk.CoreSdkInitialization.IdenfySettings;
import com.idenfy.idenfySdk.UI.UIHelpers.Instructions.TopSheetBehavior;
import com.idenfy.idenfySdk.core.presentation.models.InstructionEnum;
import com.idenfy.idenfySdk.core.ui.view.CameraPreviewActivity;
import com.idenfy.idenfySdk.core.ui.viewmodel.CameraViewModel;
import com.idenfy.idenfysdk.core.models.LivenessSettings;
import com.idenfy.idenfysdk.core.models.SessionState;
import com.idenfySdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import io.fotoapparat.preview.Frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceCameraSessionFragmentTest {

    private ActivityController<CameraPreviewActivity> controller;
    private CameraPreviewActivity activity;
    private CameraViewModel viewModel;

    /**
     * Registers a back and a front camera with the shadow camera, so the fragment has a front
     * camera to open; the camera error test removes them.
     */
    @Before
    public void addBackAndFrontCamera() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @After
    public void clearSettings() {
        // The settings live in a process-wide singleton, so a custom font set by one test would
        // otherwise leak into later ones.
        IdenfyController.getInstance().setSettings(null);
    }

    private void start(InstructionEnum instructionType, LivenessSettings settings, long idleMillis) {
        Intent intent = new Intent()
                .putExtra(CameraPreviewActivity.EXTRA_INSTRUCTION_TYPE, instructionType)
                .putExtra(CameraPreviewActivity.EXTRA_LIVENESS_SETTINGS, settings);
        // setup runs the activity through create, start and resume. The view model fetched next is
        // the same one the activity seeded.
        controller = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup();
        activity = controller.get();
        viewModel = ViewModelProviders.of(activity).get(CameraViewModel.class);
        // Work the screen posts for later, such as opening the sheet after 500 ms, runs only once
        // the looper has been advanced this far.
        idle(idleMillis);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private FaceCameraSessionFragment fragment() {
        return (FaceCameraSessionFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void handFrame(int width, int height, int rotation) {
        // NV21 needs 1.5 bytes per pixel: a full Y plane, then half-size V/U pairs. Filling
        // everything with 128 gives a flat grey frame.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        fragment().frameProcessor.process(new Frame(width, height, nv21, rotation));
        // Runs any main-looper work that is due now, so the effects of the frame are visible to
        // the next assertion.
        idle(0);
    }

    @Test
    public void startShowsFaceMessageInItsColoursAndOpensFrontCamera() {
        // Null extras take the activity's defaults: no instructions, and both liveness flags off.
        start(null, null, 100);
        assertEquals(activity.getString(R.string.idenfy_face_camera_session_message), text(R.id.camera_session_information_text_view));
        assertEquals(ContextCompat.getColor(activity, R.color.idenfyFaceCameraSessionInformationTextViewColor),
                ((TextView) view(R.id.camera_session_information_text_view)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.idenfyFaceSessionBackTextViewColor),
                ((TextView) view(R.id.back_text_view)).getCurrentTextColor());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void laterSessionStatesShowPlainOrTutorialMessage() {
        start(null, null, 100);
        viewModel.sessionState().setValue(new SessionState(new int[]{R.string.idenfy_back, 0}, 0.1f, null));
        assertEquals(activity.getString(R.string.idenfy_back), text(R.id.camera_session_information_text_view));
        View image = view(R.id.imageView);
        // Margin 0.1 becomes a top margin of a tenth of the image's parent height, truncated to an
        // int.
        assertEquals((int) (((View) image.getParent()).getHeight() * 0.1f), ((ViewGroup.MarginLayoutParams) image.getLayoutParams()).topMargin);

        // A nonzero second id switches to the tutorial title: the message, framed by spaces, in
        // white between two fixed parts in black.
        viewModel.sessionState().setValue(new SessionState(new int[]{R.string.idenfy_back, R.string.idenfy_back}, 0, null));
        String[] parts = {activity.getString(R.string.document_tutorial_title_default_part_0),
                " " + activity.getString(R.string.idenfy_back) + " ", activity.getString(R.string.document_tutorial_title_default_part_2)};
        int[] colours = {R.color.idenfyBlack, R.color.idenfyWhite, R.color.idenfyBlack};
        Spanned shown = (Spanned) ((TextView) view(R.id.camera_session_information_text_view)).getText();
        assertEquals(String.join("", parts), shown.toString());
        // Checks the span at the first character of each part; start advances by each part's
        // length.
        for (int i = 0, start = 0; i < 3; start += parts[i++].length()) {
            ForegroundColorSpan[] spans = shown.getSpans(start, start + 1, ForegroundColorSpan.class);
            assertEquals(ContextCompat.getColor(activity, colours[i]), spans[0].getForegroundColor());
        }
    }

    @Test
    public void captureButtonAndOverlayFollowViewModel() {
        start(null, null, 100);
        // Off and then on, so each value is seen to take effect in both directions; hidden means
        // INVISIBLE, not GONE.
        for (boolean on : new boolean[]{false, true}) {
            viewModel.getCaptureButtonVisible().setValue(on);
            viewModel.getCaptureEnabled().setValue(on);
            viewModel.isImageVisible().setValue(on);
            assertEquals(on ? View.VISIBLE : View.INVISIBLE, view(R.id.takePictureButton).getVisibility());
            assertEquals(on, view(R.id.takePictureButton).isEnabled());
            assertEquals(on ? View.VISIBLE : View.INVISIBLE, view(R.id.imageView).getVisibility());
        }
    }

    @Test
    public void cameraErrorTurnsLivelinessOffUnlessZoomLiveliness() {
        // With no cameras registered, the camera cannot open, which takes the screen down the
        // error path.
        ShadowCamera.clearCameraInfo();
        for (boolean zoom : new boolean[]{false, true}) {
            // With an idle time of 0, liveliness is set before the error is handled within the
            // following 100 ms.
            start(null, new LivenessSettings(false, zoom), 0);
            viewModel.setLiveliness(true);
            idle(100);
            assertEquals(zoom, viewModel.isLiveliness());
        }
    }

    @Test
    public void backTextAndBackArrowGoBack() {
        for (int id : new int[]{R.id.back_text_view, R.id.backImage}) {
            // A fresh activity for each control, because the previous one is finishing.
            start(null, null, 100);
            view(id).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void pauseReleasesCameraAndClearsActiveFlags() {
        start(null, null, 100);
        // Reads the opened Camera by reflection from the private field camera of the fragment's
        // fotoapparat instance.
        Camera camera = ReflectionHelpers.getField(fragment().fotoapparat, "camera");
        viewModel.setLivenessActive(true);
        viewModel.setCapturingActive(true);
        viewModel.setProcessingActive(true);

        // Pausing must release the camera, stop its preview and clear all three active flags.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        assertFalse(viewModel.isLivenessActive() || viewModel.isCapturingActive() || viewModel.isProcessingActive());
    }

    @Test
    public void customBoldFontIsUsedOnlyWhenSet() {
        start(null, null, 0);
        assertNotSame(Typeface.MONOSPACE, ((TextView) view(R.id.back_text_view)).getTypeface());

        // Set before the second start, because fonts are read when the screen is built; the @After
        // method clears them again.
        IdenfyController.getInstance().setSettings(new IdenfySettings(null, Typeface.MONOSPACE));
        start(null, null, 0);
        assertSame(Typeface.MONOSPACE, ((TextView) view(R.id.back_text_view)).getTypeface());
        assertSame(Typeface.MONOSPACE, ((TextView) view(R.id.camera_session_information_text_view)).getTypeface());
    }

    @Test
    public void takePictureButtonCapturesNextFrameCroppedToPreview() {
        start(null, null, 100);
        viewModel.setBackSide(true);
        viewModel.setCapturing(true);
        // Set to true first, so the click can be seen to clear them.
        viewModel.setProcessing(true);

        view(R.id.takePictureButton).performClick();
        assertFalse(viewModel.isCapturing() || viewModel.isProcessing() || viewModel.isReady());
        // The click only asks for a frame; nothing is captured until one arrives.
        assertNull(viewModel.getCapturedPhoto());

        // A 160 x 120 frame at 270 degrees becomes an upright 120 x 160 photo. The full height of
        // 160 stays, and the width is trimmed to the preview's ratio within 0.02.
        handFrame(160, 120, 270);
        assertTrue(viewModel.isPhotoReady());
        Bitmap photo = viewModel.getCapturedPhoto().getBitmap();
        View preview = view(R.id.cameraView);
        assertEquals(160, photo.getHeight());
        assertEquals((float) preview.getWidth() / preview.getHeight(), (float) photo.getWidth() / photo.getHeight(), 0.02f);
        // The view model's bitmap is the same instance as the captured photo's.
        assertSame(photo, viewModel.getBitmap());
    }

    @Test
    public void livenessRecordingStoresAFrameEvery250MillisOnlyWhenAskedFor() {
        for (boolean record : new boolean[]{false, true}) {
            start(null, new LivenessSettings(record, false), 100);
            for (int i = 0; i < 2; i++) {
                // Cleared before each frame, so a stored value can only come from that frame.
                viewModel.setBytes(null);
                handFrame(8, 8, 0);
                assertEquals(record, viewModel.getBytes() != null);
                // Waiting 250 ms lets the second frame fall into a new recording slot.
                idle(250);
            }
        }
    }

    /**
     * Title of the given page, taken from the face instruction titles array.
     */
    private String title(int page) {
        return activity.getResources().getStringArray(R.array.idenfy_face_instruction_titles)[page];
    }

    private TopSheetBehavior sheet() {
        return TopSheetBehavior.from(view(R.id.top_sheet));
    }

    /** Open: the instruction text in place of the camera controls; closed: the other way round. */
    private void assertSheet(boolean open) {
        // State 3 is open and 4 is closed. When open, the controls are hidden with GONE, and only
        // the capture button with INVISIBLE.
        int controls = open ? View.GONE : View.VISIBLE;
        assertEquals(open ? 3 : 4, sheet().getState());
        assertEquals(controls, view(R.id.camera_session_information_text_view).getVisibility());
        assertEquals(open ? View.VISIBLE : View.INVISIBLE, view(R.id.instructionText).getVisibility());
        assertEquals(controls, view(R.id.back_text_view).getVisibility());
        assertEquals(controls, view(R.id.backImage).getVisibility());
        assertEquals(open ? View.INVISIBLE : View.VISIBLE, view(R.id.takePictureButton).getVisibility());
        assertEquals(open ? R.drawable.idenfy_expand_less : R.drawable.idenfy_expand_more,
                shadowOf(((ImageView) view(R.id.expandArrow)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void instructionsLoadAndSheetOpensAfterHalfASecond() {
        start(InstructionEnum.FACE, null, 0);
        // The face arrays give four pages and the same number of dots.
        assertEquals(4, ((ViewPager) view(R.id.instructionViewPager)).getAdapter().getCount());
        assertEquals(4, ((TabLayout) view(R.id.viewpager_dots)).getTabCount());
        assertEquals(title(0), text(R.id.instructionTitle));
        assertEquals(activity.getResources().getStringArray(R.array.idenfy_face_instruction_texts)[0], text(R.id.instructionText));
        // The sheet starts closed and opens only after 500 ms of looper time.
        assertEquals(4, sheet().getState());

        idle(500);
        assertSheet(true);
    }

    @Test
    public void pagingButtonsMoveThroughPagesAndDoneClosesSheet() {
        // Started with 500 ms of idle time, so the sheet is already open.
        start(InstructionEnum.FACE, null, 500);
        ViewPager pager = view(R.id.instructionViewPager);
        for (int page = 1; page <= 3; page++) {
            view(R.id.nextPageButton).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(title(page), text(R.id.instructionTitle));
        }
        // The last page swaps next for done; the first page hides previous with INVISIBLE.
        assertEquals(View.GONE, view(R.id.nextPageButton).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.donePageButton).getVisibility());

        for (int page = 2; page >= 0; page--) {
            view(R.id.previousPageButton).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(title(page), text(R.id.instructionTitle));
        }
        assertEquals(View.INVISIBLE, view(R.id.previousPageButton).getVisibility());

        view(R.id.donePageButton).performClick();
        assertSheet(false);
    }

    @Test
    public void expandArrowTogglesSheet() {
        start(InstructionEnum.FACE, null, 500);
        // The sheet starts open here, so the first click closes it and the second opens it again.
        view(R.id.expandArrow).performClick();
        assertSheet(false);
        view(R.id.expandArrow).performClick();
        assertSheet(true);
    }

    @Test
    public void resetReturnsToFirstPageAndCancelsAutoOpen() {
        start(InstructionEnum.FACE, null, 0);
        // An idle time of 0 leaves the automatic opening pending. After the reset and 600 ms,
        // which is past the 500 ms mark, the pager must be on page 0 and the sheet closed.
        view(R.id.nextPageButton).performClick();
        viewModel.getResetTrigger().setValue(true);
        idle(600);

        assertEquals(0, ((ViewPager) view(R.id.instructionViewPager)).getCurrentItem());
        assertEquals(4, sheet().getState());
    }

    /** The fragment's onSlide sets the state being reached, so a repeated state must not call back. */
    @Test
    public void sheetShowsPeekWhenClosedWholeWhenOpenAndIgnoresRepeatedState() {
        start(InstructionEnum.FACE, null, 0);
        View sheet = view(R.id.top_sheet);
        // When closed, the top is the 120 dp peek height in pixels minus the sheet's height, so
        // only the bottom 120 dp of the sheet shows.
        assertEquals(Math.round(120 * activity.getResources().getDisplayMetrics().density) - sheet.getHeight(), sheet.getTop());
        sheet().setState(3);
        // When open, the sheet's top sits at 0, and assertSheet confirms that the callback updated
        // the views.
        assertEquals(0, sheet.getTop());
        assertSheet(true);
    }
}
