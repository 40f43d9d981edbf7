package com.idenfy.idenfysdk.core.extensions.livedataextensions;

import android.support.v4.app.Fragment;

/**
 * Base of the SDK's screens; observers bound to getViewLifecycleOwner() stop with the view.
 */
public class ViewLifecycleFragment extends Fragment {
}
