// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where the preview goes; drawing it is a renderer's part, so this is a plain FrameLayout. */
public class CameraView extends FrameLayout {
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
