/*
 * Two optional typefaces for the SDK's text. Either may be null, and the camera screen tests
 * expect the bold one on the back and information texts only when it is set.
 */
package com.idenfy.idenfySdk.CoreSdkInitialization;

import android.graphics.Typeface;

public class IdenfySettings {

    private final Typeface customRegularFont;
    private final Typeface customBoldTypeFace;

    public IdenfySettings(Typeface customRegularFont, Typeface customBoldTypeFace) {
        this.customRegularFont = customRegularFont;
        this.customBoldTypeFace = customBoldTypeFace;
    }

    public Typeface getCustomRegularFont() {
        return customRegularFont;
    }

    public Typeface getCustomBoldTypeFace() {
        return customBoldTypeFace;
    }
}
