/*
 * Builds the instruction pages for the current instruction type and publishes them as one list
 * through LiveData. setInstruction must be called before loadInstructions, because the type is
 * read when the list is built.
 */
package com.idenfy.idenfySdk.ViewModelsCoreLogic;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.idenfy.idenfySdk.core.presentation.models.InstructionEnum;
import com.idenfy.idenfysdk.core.models.InstructionModel;
import com.idenfySdk.R;

import java.util.ArrayList;
import java.util.List;

public class InstructionViewModel extends ViewModel {

    private final MutableLiveData<List<InstructionModel>> instructionsLiveData = new MutableLiveData<>();
    private InstructionEnum instruction = InstructionEnum.INSTRUCTION_NOT_NEEDED;

    public void setInstruction(InstructionEnum instruction) {
        this.instruction = instruction;
    }

    /** Builds the pages of the instruction type from the array resources; none when not needed. */
    public void loadInstructions(Context context) {
        List<InstructionModel> instructions = new ArrayList<>();
        if (instruction == InstructionEnum.FACE) {
            Resources resources = context.getResources();
            String[] titles = resources.getStringArray(R.array.idenfy_face_instruction_titles);
            String[] texts = resources.getStringArray(R.array.idenfy_face_instruction_texts);
            TypedArray images = resources.obtainTypedArray(R.array.idenfy_face_instruction_images);
            // The titles array sets the count, so the text and image arrays need at least as many
            // entries. An image entry without a resource yields id 0.
            for (int i = 0; i < titles.length; i++) {
                instructions.add(new InstructionModel(titles[i], texts[i], images.getResourceId(i, 0)));
            }
            images.recycle();
        }
        // Any other type publishes an empty list, never null. setValue must run on the main
        // thread.
        instructionsLiveData.setValue(instructions);
    }

    public LiveData<List<InstructionModel>> getInstructionsLiveData() {
        return instructionsLiveData;
    }
}
