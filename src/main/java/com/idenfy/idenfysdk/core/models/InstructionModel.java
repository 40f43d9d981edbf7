/*
 * One instruction page. The title and text are shown by the pager adapter in the sheet's shared
 * views; the image resource id goes into the page fragment's arguments.
 */
package com.idenfy.idenfysdk.core.models;

public class InstructionModel {

    private final String instructionTitle;
    private final String instructionText;
    private final int instructionImage;

    public InstructionModel(String instructionTitle, String instructionText, int instructionImage) {
        this.instructionTitle = instructionTitle;
        this.instructionText = instructionText;
        this.instructionImage = instructionImage;
    }

    public String getInstructionTitle() {
        return instructionTitle;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public int getInstructionImage() {
        return instructionImage;
    }
}
