/*
 * A view model with no state or behaviour of its own.
 */
package com.idenfy.idenfySdk.ViewModelsCoreLogic;

import android.arch.lifecycle.ViewModel;

public class LivenessesViewModel extends ViewModel {
}
