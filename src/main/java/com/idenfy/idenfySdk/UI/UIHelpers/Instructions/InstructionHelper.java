/*
 * Gives the instruction sheet's title and text views their colours and hides the text. It leaves
 * the text INVISIBLE rather than GONE, which is the state the tests expect while the sheet is
 * closed.
 */
package com.idenfy.idenfySdk.UI.UIHelpers.Instructions;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.idenfySdk.R;

public class InstructionHelper {

    /**
     * Readies the top sheet before instructions arrive: the text starts hidden, as the sheet starts
     * closed.
     */
    public void setup(Context context, TextView text, TextView title, ViewPager pager) {
        title.setTextColor(ContextCompat.getColor(context, R.color.idenfyInstructionTitleColor));
        text.setTextColor(ContextCompat.getColor(context, R.color.idenfyInstructionTextColor));
        text.setVisibility(View.INVISIBLE);
    }
}
