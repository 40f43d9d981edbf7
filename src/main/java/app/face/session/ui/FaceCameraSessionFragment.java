/*
 * Runs a front-camera capture screen. It builds a camera session with a frame processor, shows
 * status text and an optional pager of instructions in a top sheet, and turns a button press into
 * a cropped photo handed to an activity-scoped camera view model. The layout it inflates depends
 * on whether the view model's session state asks for instructions, and that choice sets
 * hasInstructions, which later gates the top sheet, the pager and their listeners. onStart creates
 * the frame processor and camera, onResume starts the camera after a short delay, and onPause
 * stops it. Capture flows from the frame processor to processPhoto, then BitmapCropper, then the
 * view model.
 */
package app.face.session.ui;

import app.face.session.camera.BitmapCropper;
import app.face.session.camera.ImageFrameProcessor;
import app.face.session.model.CapturedPhotoData;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageButton;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.idenfy.idenfySdk.CoreSdkInitialization.IdenfyController;
import com.idenfy.idenfySdk.CoreSdkInitialization.IdenfySettings;
import com.idenfy.idenfySdk.UI.UIHelpers.Instructions.TopSheetBehavior;
import com.idenfy.idenfySdk.UI.UIHelpers.Instructions.InstructionHelper;
import com.idenfy.idenfySdk.UI.UIHelpers.Instructions.InstructionPagerAdapter;
import com.idenfy.idenfySdk.ViewModelsCoreLogic.InstructionViewModel;
import com.idenfy.idenfySdk.ViewModelsCoreLogic.LivenessesViewModel;
import com.idenfy.idenfySdk.core.presentation.models.InstructionEnum;
import com.idenfy.idenfySdk.core.ui.view.CameraPreviewActivity;
import com.idenfy.idenfySdk.core.ui.viewmodel.CameraViewModel;
import com.idenfy.idenfysdk.core.extensions.livedataextensions.ViewLifecycleFragment;
import com.idenfy.idenfysdk.core.logging.LoggingHelper;
import com.idenfy.idenfysdk.core.models.InstructionModel;
import com.idenfy.idenfysdk.core.ui.uihelpers.CameraViewSize;
import com.idenfySdk.R;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.view.CameraView;

import java.util.List;
import java.util.Objects;

import static io.fotoapparat.selector.AntiBandingModeSelectorsKt.auto;
import static io.fotoapparat.selector.AntiBandingModeSelectorsKt.hz50;
import static io.fotoapparat.selector.AntiBandingModeSelectorsKt.hz60;
import static io.fotoapparat.selector.AntiBandingModeSelectorsKt.none;
import static io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus;
import static io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture;
import static io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusVideo;
import static io.fotoapparat.selector.FocusModeSelectorsKt.fixed;
import static io.fotoapparat.selector.LensPositionSelectorsKt.front;
import static io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps;
import static io.fotoapparat.selector.ResolutionSelectorsKt.highestResolution;
import static io.fotoapparat.selector.SelectorsKt.firstAvailable;
import static io.fotoapparat.selector.SensorSensitivitySelectorsKt.highestSensorSensitivity;

public class FaceCameraSessionFragment extends ViewLifecycleFragment {

    /**
     * Built in startCamera during onStart and set to null in onDestroyView. capturePhoto and the
     * delayed start in onResume check it for null before using it.
     */
    public Fotoapparat fotoapparat;

    private ViewPager instructionPager;
    private ImageView expandArrow, nextPageButton, previousPageButton, donePageButton;
    private TextView instructionText, instructionTitle;
    private TopSheetBehavior topSheetBehavior;
    ConstraintLayout topSheet;
    ConstraintLayout topSheetLayout;
    private InstructionPagerAdapter pagerAdapter;
    CameraView cameraView;
    CameraViewModel cameraViewModel;
    InstructionViewModel instructionViewModel;
    LivenessesViewModel livenessesViewModel;
    ConstraintLayout showImageLayout;
    TextView cameraSessionInfoTextView;
    private AppCompatImageButton takePictureButton;
    /**
     * A new instance is created in each onStart before startCamera builds the camera, so the
     * camera always gets the current instance. Photo capture and the repeating frame loop both
     * request their data from it.
     */
    ImageFrameProcessor frameProcessor;
    private InstructionHelper instructionHelper;
    /**
     * Runs the repeating frame loop posted by startCaptureLoop. Its queue is cleared only in
     * onDestroyView.
     */
    Handler handler = new Handler();
    private ImageView imageView;
    private TextView documentOverlayTitle;
    private View rootView;
    ImageView backImage;
    TextView backTextView;
    /**
     * Filled by the instruction LiveData and null until then, which is why updatePagerButtons
     * checks it before reading its size.
     */
    List<InstructionModel> instructions;
    /**
     * Set to true only in onCreateView, and nothing in this class sets it back to false. It gates
     * the top sheet setup, the pager listeners and the pager button updates.
     */
    boolean hasInstructions;
    private CameraConfiguration cameraConfiguration;
    private Handler cleanupHandler = new Handler();
    private Handler sheetHandler = new Handler();
    private long delay = 50;
    private int frameWidth;
    private int frameHeight;
    private int orientation;
    private int rotationDegrees;
    private int cropBottom;
    private int cropTop;
    private int cropRight;
    private int cropLeft;
    ConstraintLayout resultsBackground;

    /**
     * Builds a configuration that asks for the highest preview frame rate and sensor sensitivity
     * and attaches the given frame processor. For anti-banding and for focus it takes the first
     * mode in each list that the camera supports, trying them in the order written.
     */
    private void configureCamera(FrameProcessor frameProcessor) {
        cameraConfiguration = CameraConfiguration.builder()
                .previewFpsRange(highestFps())
                .sensorSensitivity(highestSensorSensitivity())
                .frameProcessor(frameProcessor)
                .antiBandingMode(firstAvailable(
                        auto(),
                        hz60(),
                        hz50(),
                        none()
                ))
                .focusMode(firstAvailable(
                        continuousFocusPicture(),
                        continuousFocusVideo(),
                        autoFocus(),
                        fixed()))
                .build();
    }

    /**
     * Called from onCreateView right after inflation. It runs before any observer or listener
     * touches these fields.
     */
    private void bindViews(View rootView) {
        instructionPager = rootView.findViewById(R.id.instructionViewPager);
        expandArrow = rootView.findViewById(R.id.expandArrow);
        nextPageButton = rootView.findViewById(R.id.nextPageButton);
        previousPageButton = rootView.findViewById(R.id.previousPageButton);
        donePageButton = rootView.findViewById(R.id.donePageButton);
        topSheet = rootView.findViewById(R.id.top_sheet);
        topSheetLayout = rootView.findViewById(R.id.idenfy_topsheet_layout);
        instructionText = rootView.findViewById(R.id.instructionText);
        instructionTitle = rootView.findViewById(R.id.instructionTitle);
        cameraView = rootView.findViewById(R.id.cameraView);
        showImageLayout = rootView.findViewById(R.id.showImageLayout);
        cameraSessionInfoTextView = rootView.findViewById(R.id.camera_session_information_text_view);
        takePictureButton = rootView.findViewById(R.id.takePictureButton);
        backImage = rootView.findViewById(R.id.backImage);
        backTextView = rootView.findViewById(R.id.back_text_view);
        resultsBackground = rootView.findViewById(R.id.results_background);
        imageView = rootView.findViewById(R.id.imageView);
        documentOverlayTitle = rootView.findViewById(R.id.document_overlay_title);
    }

    /**
     * On each non-null session state, updates the status text and image margins and forwards the
     * instruction type. When instructions are shown, it also loads them and observes the resulting
     * list, rebuilding the pager whenever a list arrives.
     */
    private void observeSessionState() {
        cameraViewModel.sessionState().observe(getViewLifecycleOwner(), sessionState -> {
            if (sessionState != null) {
                showInstructionMessage(sessionState.getMessageIds());
                adjustImageMargins(sessionState.getMargin());
                instructionViewModel.setInstruction(sessionState.getInstructionType());
                if (hasInstructions && getContext() != null) {
                    instructionViewModel.loadInstructions(getContext());
                    // Each emitted list replaces the field and goes through setupPager, which
                    // rebuilds the adapter and schedules the sheet to expand.
                    instructionViewModel.getInstructionsLiveData().observe(getViewLifecycleOwner(), it -> {
                        instructions = it;
                        setupPager();
                    });
                }
            }
        });


    }

    /**
     * Maps each flag to VISIBLE or INVISIBLE, so hidden views keep their space in the layout. A
     * null value leaves the view as it is.
     */
    private void observeButtonVisibility() {
        cameraViewModel.getCaptureButtonVisible().observe(getViewLifecycleOwner(),
                visible -> {
                    if (visible != null) {
                        takePictureButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }
                });


        cameraViewModel.isImageVisible().observe(getViewLifecycleOwner(), visible -> {
            if (visible != null) {
                imageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });


    }

    /**
     * Both the capture trigger and the record trigger start the frame loop on a true value. The
     * remaining wiring (sheet callback, pager buttons, page listener, arrow toggle and reset) is
     * set up only when instructions are shown.
     */
    private void setupListeners() {
        cameraViewModel.getCaptureTrigger().observe(getViewLifecycleOwner(), shouldCapture -> {
            if (shouldCapture != null && shouldCapture) {
                startCaptureLoop();
            }
        });

        cameraViewModel.getRecordTrigger().observe(getViewLifecycleOwner(), shouldRecord -> {
            if (shouldRecord != null && shouldRecord) {
                startCaptureLoop();
            }
        });

        if (hasInstructions) {
            topSheetBehavior.setSheetCallback(sheetCallback);
            nextPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Button visibility here is computed from the page before the move. Being on
                    // page count - 2 means this click lands on the last page, so done replaces
                    // next. For example, with 4 pages, a click on page 2 shows done and moves to
                    // page 3. onPageSelected then sets the buttons again for the page it arrives
                    // on.
                    if (instructionPager.getCurrentItem() == 0) {
                        previousPageButton.setVisibility(View.INVISIBLE);
                    } else {
                        previousPageButton.setVisibility(View.VISIBLE);
                    }

                    if (instructionPager.getCurrentItem() == pagerAdapter.getCount() - 2) {
                        nextPageButton.setVisibility(View.GONE);
                        donePageButton.setVisibility(View.VISIBLE);
                    } else {
                        nextPageButton.setVisibility(View.VISIBLE);
                        donePageButton.setVisibility(View.GONE);
                    }

                    instructionPager.setCurrentItem(getWrappedPageIndex(1), true);

                }
            });
            previousPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Unlike the next handler, this one moves first, so the previous button is set
                    // from the page it lands on.
                    instructionPager.setCurrentItem(getWrappedPageIndex(-1), true);

                    if (instructionPager.getCurrentItem() == 0) {
                        previousPageButton.setVisibility(View.INVISIBLE);
                    } else {
                        previousPageButton.setVisibility(View.VISIBLE);
                    }
                    nextPageButton.setVisibility(View.VISIBLE);
                }
            });

            donePageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
                }
            });

            instructionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Reads the title and text from the instructions list by position, so the list
                    // must hold at least as many entries as the adapter has pages. The last page
                    // shows done in place of next, and page 0 hides previous.
                    instructionTitle.setText(instructions.get(position).getInstructionTitle());
                    instructionText.setText(instructions.get(position).getInstructionText());
                    if (position == 0) {
                        previousPageButton.setVisibility(View.INVISIBLE);
                    } else {
                        previousPageButton.setVisibility(View.VISIBLE);
                    }
                    if (position == pagerAdapter.getCount() - 1) {
                        nextPageButton.setVisibility(View.GONE);
                        donePageButton.setVisibility(View.VISIBLE);
                    } else {
                        nextPageButton.setVisibility(View.VISIBLE);
                        donePageButton.setVisibility(View.GONE);
                    }
                }
            });

            expandArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any state other than expanded, including one between expanded and collapsed,
                    // counts as collapsed, so a tap expands the sheet.
                    if (topSheetBehavior.getState() == TopSheetBehavior.STATE_EXPANDED) {
                        topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
                    } else
                        topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
                }
            });
            // A reset returns the pager to its first page and drops a pending delayed expansion
            // from setupPager. It then recomputes the next and previous buttons for page 0.
            cameraViewModel.getResetTrigger().observe(getViewLifecycleOwner(), reset -> {
                if (reset != null && reset) {
                    instructionPager.setCurrentItem(0);
                    sheetHandler.removeCallbacksAndMessages(null);
                    updatePagerButtons();
                }
            });
        }
    }

    private void observeButtonEnabled() {
        cameraViewModel.getCaptureEnabled().observe(getViewLifecycleOwner(), enabled -> {
            if (enabled != null) {
                takePictureButton.setEnabled(enabled);
            }
        });

    }

    /**
     * Turns a fraction of the parent size into pixel margins. Left and right margins come from the
     * parent width and top and bottom from its height. For example, a factor of 0.1 on a 1080 by
     * 1920 parent gives 108 px left and right and 192 px top and bottom. A parent that has not
     * been laid out yet reports zero size and so yields zero margins.
     */
    private void applyImageMargins(float factorMargin) {

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        ConstraintLayout parent = (ConstraintLayout) imageView.getParent();
        int right = (int) (parent.getWidth() * factorMargin);
        int bottom = (int) (parent.getHeight() * factorMargin);

        layoutParams.setMargins(right, bottom, right, bottom);

        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Clears the capturing, processing and ready flags in the view model first. It then captures
     * only while the fragment is attached to an activity.
     */
    private void setupCaptureButton() {
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraViewModel.setCapturing(false);
                cameraViewModel.setProcessing(false);
                cameraViewModel.setReady(false);
                if (getActivity() != null) {
                    capturePhoto();
                }
            }
        });
    }

    /**
     * Joins three colored parts: a fixed leading string in one color, the given text padded with a
     * space on each side in a second color, and a fixed trailing string in the first color.
     * Without an activity the colors cannot be resolved, so it returns an empty builder.
     */
    private SpannableStringBuilder buildTutorialTitle(String additionalText) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (getActivity() == null) {
            ssb.append("");
            return ssb;
        } else {

            ssb.append(createSpannedText(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.idenfyBlack)), getResources().getString(R.string.document_tutorial_title_default_part_0)));
            ssb.append(createSpannedText(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.idenfyWhite)), " " + additionalText + " "));
            ssb.append(createSpannedText(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.idenfyBlack)), getResources().getString(R.string.document_tutorial_title_default_part_2)));

        }

        return ssb;
    }

    /**
     * Covers the whole string with exclusive bounds, so text appended next to it in a builder does
     * not take on this color.
     */
    private SpannableString createSpannedText(ForegroundColorSpan foregroundColorSpan, String spannedString) {

        SpannableString spannableString = new SpannableString(spannedString);

        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Tints the back arrow with DrawableCompat from API 22 up, and below that with a color filter
     * on a mutated drawable. Mutating first keeps the filter from reaching other users of the same
     * drawable resource.
     */
    private void applyColors() {

        if (getActivity() == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getActivity(), R.color.idenfyFaceSessionCameraBackArrowColor));
        } else {
            backImage.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.idenfyFaceSessionCameraBackArrowColor), PorterDuff.Mode.SRC_IN);
        }

        backTextView.setTextColor(getResources().getColor(R.color.idenfyFaceSessionBackTextViewColor));
        cameraSessionInfoTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.idenfyFaceCameraSessionInformationTextViewColor));

    }

    /**
     * Called from onViewCreated only when instructions are shown. It must run before
     * setupListeners in onActivityCreated, which attaches the sheet callback to topSheetBehavior.
     */
    private void initTopSheet() {

        topSheetBehavior = TopSheetBehavior.from(topSheet);

        instructionHelper.setup(getContext(), instructionText, instructionTitle, instructionPager);

    }

    /**
     * Rebuilds the adapter from the current instructions and sets the offscreen limit to the list
     * size, so every page stays alive. It links the dot indicator to the pager. It needs
     * instructions to be non-null and rootView to still be set.
     */
    void setupPager() {

        TabLayout dotsIndicator = rootView.findViewById(R.id.viewpager_dots);
        pagerAdapter = new InstructionPagerAdapter(this.getChildFragmentManager(), instructions, instructionTitle, instructionText, instructions.size());
        instructionPager.setOffscreenPageLimit(instructions.size());
        instructionPager.setPageMargin(dpToPixels(20));
        instructionPager.setAdapter(pagerAdapter);
        dotsIndicator.setupWithViewPager(instructionPager, true);
        // Opens the sheet half a second after the pager is filled; this post is
        // cancelled on reset.
        sheetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
            }
        }, 500);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The three view models are scoped to the host activity, so their state is shared with that
     * activity and anything else scoped to it. requireNonNull throws when the fragment has no
     * activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

        livenessesViewModel = ViewModelProviders.of(getActivity()).get(LivenessesViewModel.class);
        instructionViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(InstructionViewModel.class);
        cameraViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(CameraViewModel.class);

        instructionHelper = new InstructionHelper();

        LoggingHelper.FragmentsInfo("onFaceSessionOnCreate");
    }

    /**
     * Only a present session state whose instruction type is not INSTRUCTION_NOT_NEEDED selects
     * the layout with instructions. A null state selects the plain layout.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (cameraViewModel.sessionState().getValue() != null && cameraViewModel.sessionState().getValue().getInstructionType() != InstructionEnum.INSTRUCTION_NOT_NEEDED) {
            hasInstructions = true;
            rootView = inflater.inflate(R.layout.idenfy_face_camera_preview_session_fragment_with_instructions, container, false);
        } else {
            rootView = inflater.inflate(R.layout.idenfy_face_camera_preview_session_fragment, container, false);
        }
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraViewModel.setReady(true);
        applyColors();
        if (hasInstructions)
            initTopSheet();
    }

    public void adjustImageMargins(@Nullable float factorMargin) {
        applyImageMargins(factorMargin);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Wires the controls and observers once the activity exists. The observers are tied to the
     * view lifecycle owner, so they end with the view. The typeface is applied only when the
     * shared controller has settings.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setupCaptureButton();

        if (IdenfyController.getInstance().getSettings() != null) {
            IdenfySettings settings = IdenfyController.getInstance().getSettings();
            applyTypeface(settings.getCustomRegularFont(), settings.getCustomBoldTypeFace());
        }

        backTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();

            }
        });

        observeButtonVisibility();
        observeButtonEnabled();
        observeSessionState();
        setupListeners();
        cameraViewModel.setReady(true);
        cameraViewModel.setReady(true);
        LoggingHelper.FragmentsInfo("onFaceSessionActivityCreated");

    }

    /**
     * Asks the frame processor for the next photo rather than taking one through the camera. The
     * callback wraps the bitmap with its orientation and passes it to processPhoto. Nothing
     * happens while the camera is not built.
     */
    public void capturePhoto() {
        if (fotoapparat != null) {
            frameProcessor.requestPhoto(new ImageFrameProcessor.PhotoCallback() {
                @Override
                public void onPhotoTaken(Bitmap bitmap, int orientation, String base64Image) {
                    BitmapPhoto photo = new BitmapPhoto(bitmap, orientation);
                    processPhoto(photo);
                }
            });
        }
    }

    public CameraViewSize getPreviewSize() {
        return new CameraViewSize(cameraView.getWidth(), cameraView.getHeight());
    }

    public double cropRatio = -1;

    /**
     * Posts to the UI thread and checks the activity and the camera view again there, because the
     * fragment may have detached or lost its view after the post. The crop uses the preview size
     * plus the crop rectangle and ratio fields. For the back side, the bitmap is also stored on
     * its own. In both branches the photo data is set before the ready flag is raised.
     */
    public void processPhoto(@NonNull final BitmapPhoto photo) {
        if (getActivity() != null) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        if (cameraView == null) return;

                        Bitmap croppedBitmap = BitmapCropper.crop(photo,
                                getPreviewSize(), new RectF(cropLeft, cropTop, cropRight, cropBottom), cropRatio);

                        CapturedPhotoData data = new CapturedPhotoData(croppedBitmap, cameraViewModel.getCaptureOrientation(),
                                orientation, frameWidth, frameHeight, rotationDegrees);

                        if (cameraViewModel.isBackSide()) {
                            submitBitmap(croppedBitmap);
                            cameraViewModel.setCapturedPhoto(data);
                            cameraViewModel.setPhotoReady(true);
                        } else {
                            cameraViewModel.setCapturedPhoto(data);
                            cameraViewModel.setPhotoReady(true);
                        }
                    }
                }
            });
        }
    }

    void submitBitmap(Bitmap croppedBitmap) {
        cameraViewModel.setBitmap(croppedBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LoggingHelper.FragmentsInfo("onDestriyFaceCameraSessionFragment");

    }

    /**
     * Stops the camera, drops a pending delayed start, and clears the liveness, capturing and
     * processing flags in the view model.
     */
    @Override
    public void onPause() {
        super.onPause();
        fotoapparat.stop();
        cleanupHandler.removeCallbacksAndMessages(null);
        cameraViewModel.setLivenessActive(false);
        cameraViewModel.setCapturingActive(false);
        cameraViewModel.setProcessingActive(false);

    }

    @Override
    public void onStop() {
        super.onStop();
        LoggingHelper.onStop(FaceCameraSessionFragment.class.getSimpleName());
    }

    /**
     * A fresh frame processor is created only when there is an activity. startCamera then builds
     * the camera with it, and builds nothing while the fragment is not added.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            frameProcessor = new ImageFrameProcessor(getActivity());
            configureCamera(frameProcessor);
        }
        startCamera();


        LoggingHelper.FragmentsInfo("onStartFaceCameraSessionFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the next and previous buttons back in line with the current page on return.
        if (hasInstructions)
            updatePagerButtons();
        // Waits 100 ms before starting the camera; onPause and onDestroyView cancel the wait.
        cleanupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check covers a camera that onDestroyView has cleared. After the camera
                // starts, the frame loop begins if recording is enabled.
                if (fotoapparat != null) {
                    fotoapparat.start();
                    startCaptureLoop();
                }
            }
        }, 100);

        LoggingHelper.FragmentsInfo("onResumeFaceCameraSessionFragment");

    }

    /**
     * Detaches the sheet callback, releases the view references and the camera, and clears the
     * camera-start and frame-loop handlers. The cast requires the host activity to be a
     * CameraPreviewActivity.
     */
    @Override
    public void onDestroyView() {
        LoggingHelper.onDestroyView(FaceCameraSessionFragment.class.getSimpleName());
        super.onDestroyView();

        if (topSheetBehavior != null)
            topSheetBehavior.setSheetCallback(null);

        cameraView = null;
        fotoapparat = null;
        backTextView = null;
        backImage = null;
        showImageLayout = null;
        cameraSessionInfoTextView = null;
        takePictureButton = null;
        ((CameraPreviewActivity) getActivity()).setSupportActionBar(null);
        cleanupHandler.removeCallbacksAndMessages(null);
        imageView = null;
        documentOverlayTitle = null;
        rootView = null;
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Builds the camera on the bound camera view with the front lens, a center-crop preview, the
     * highest preview and photo resolution, and the first supported focus mode. It does not start
     * the camera; the delayed task in onResume does. A camera error turns liveliness off only when
     * liveness settings exist and zoom liveliness is off.
     */
    public void startCamera() {

        FragmentActivity activity = getActivity();

        if (isAdded() && activity != null) {
            fotoapparat = Fotoapparat
                    .with(getActivity())
                    .into(cameraView)
                    .previewScaleType(ScaleType.CenterCrop)
                    .previewResolution(highestResolution())
                    .lensPosition(front())
                    .focusMode(firstAvailable(
                            continuousFocusPicture(),
                            continuousFocusVideo(),
                            autoFocus(),
                            fixed()))
                    .photoResolution(highestResolution())
                    .frameProcessor(frameProcessor)
                    .cameraErrorCallback(new CameraErrorListener() {
                        @Override
                        public void onError(@NonNull CameraException e) {
                            if (cameraViewModel.getLivenessSettings() != null && !cameraViewModel.getLivenessSettings().getZoomLiveliness()) {
                                cameraViewModel.setLiveliness(false);
                            }

                        }
                    })
                    .build();
        }

    }

    /**
     * Hands off to the activity's back handling. Both the back text and the back arrow call it.
     */
    public void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Only the bold face is applied. A null bold face leaves both views unchanged whatever the
     * regular face is.
     */
    public void applyTypeface(Typeface regularFont, Typeface boldFont) {

        if (boldFont == null)
            return;
        backTextView.setTypeface(boldFont);
        cameraSessionInfoTextView.setTypeface(boldFont);
    }

    /**
     * Scales by the screen's physical horizontal dots per inch over the 160 dpi baseline, not by
     * the density bucket. For example, 20 dp on a screen with an xdpi of 420 gives 20 * 2.625 =
     * 52.5, which rounds to 53 px.
     */
    public int dpToPixels(int dp) {
        Resources resources = getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float pixelsPerDp = metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;

        return Math.round(dp * pixelsPerDp);
    }

    /**
     * Expects at least two ids. A zero second id shows the first id's string as plain text.
     * Otherwise the second id's string is placed inside the colored tutorial title and the first
     * id is not used.
     */
    private void showInstructionMessage(int[] messageIds) {
        if (messageIds[1] == 0) {
            cameraSessionInfoTextView.setText(getResources().getString(messageIds[0]));
        } else {
            cameraSessionInfoTextView.setText(buildTutorialTitle(getResources().getString(messageIds[1])));
        }
    }

    /**
     * When recording is on, posts a task that asks the frame processor for a frame, pushes its
     * bytes to the view model, and reposts itself every 250 ms. Each call starts its own chain,
     * and a chain keeps running until handler is cleared in onDestroyView.
     */
    private void startCaptureLoop() {

        if (cameraViewModel.getLivenessSettings().getRecordIdentification()) {

            final Runnable r = new Runnable() {

                @Override

                public void run() {

                    frameProcessor.requestFrame(new ImageFrameProcessor.FrameCallback() {
                        @Override
                        public void onFrame(byte[] frame, int orientation, String file) {
                            cameraViewModel.setBytes(frame);
                        }
                    });

                    handler.postDelayed(this, 250);
                }
            };
            handler.post(r);
        }
    }

    /**
     * A step below zero clamps to the first page, and a step past the end wraps with modulo. With
     * 5 pages, step +1 from page 4 gives 5 % 5 = 0, and step -1 from page 0 gives 0. The pager
     * must have an adapter or requireNonNull throws.
     */
    private int getWrappedPageIndex(int step) {
        int currentItem = instructionPager.getCurrentItem();
        int total = Objects.requireNonNull(instructionPager.getAdapter()).getCount();
        int next = currentItem + step;
        if (next < 0) {
            return 0;
        } else {
            return Math.abs(next % total);
        }
    }

    /**
     * Sets next and previous from the current page only. The last page hides next as INVISIBLE
     * without showing done. A one-page list takes the first branch, so previous is shown and next
     * hidden.
     */
    private void updatePagerButtons() {

        if (instructions == null) return;

        if (instructionPager.getCurrentItem() == instructions.size() - 1) {
            nextPageButton.setVisibility(View.INVISIBLE);
            previousPageButton.setVisibility(View.VISIBLE);
        } else if (instructionPager.getCurrentItem() == 0) {
            nextPageButton.setVisibility(View.VISIBLE);
            previousPageButton.setVisibility(View.INVISIBLE);
        } else {
            nextPageButton.setVisibility(View.VISIBLE);
            previousPageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attached in setupListeners and detached in onDestroyView. All of its work happens in
     * onSlide.
     */
    TopSheetBehavior.SheetCallback sheetCallback = new TopSheetBehavior.SheetCallback() {
        @Override
        public void onStateChanged(@NonNull View sheet, int newState) {

        }

        @Override
        public void onSlide(@NonNull View sheet, float slideOffset, @Nullable Boolean isOpening) {

            // rootView is set to null in onDestroyView, so slides after that are ignored. The
            // status text view is looked up through rootView on each slide.
            if (rootView == null) return;

            TextView cameraSessionInformationTextView = rootView.findViewById(R.id.camera_session_information_text_view);

            if (isOpening == null) return;

            // Snaps at the thresholds: opening past 0.7 forces the open state and swaps the
            // header for the instruction text, closing below 0.3 forces the closed state and
            // restores the camera controls. Between the thresholds nothing changes, and a null
            // direction is ignored.
            if (isOpening) {
                if (slideOffset > 0.7) {
                    topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
                    expandArrow.setImageResource(R.drawable.idenfy_expand_less);
                    cameraSessionInformationTextView.setVisibility(View.GONE);
                    instructionText.setVisibility(View.VISIBLE);
                    donePageButton.setVisibility(View.GONE);
                    backTextView.setVisibility(View.GONE);
                    backImage.setVisibility(View.GONE);
                    takePictureButton.setVisibility(View.INVISIBLE);
                    topSheet.setClickable(true);

                }
            } else {
                if (slideOffset < 0.3) {
                    topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
                    expandArrow.setImageResource(R.drawable.idenfy_expand_more);
                    cameraSessionInformationTextView.setVisibility(View.VISIBLE);
                    instructionText.setVisibility(View.INVISIBLE);
                    backTextView.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.VISIBLE);
                    takePictureButton.setVisibility(View.VISIBLE);
                    topSheet.setClickable(false);
                }
            }
        }
    };
}
