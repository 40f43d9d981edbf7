/*
 * One step of the screen's messages. The first message id is always shown, and the second is a
 * tutorial string or 0. The margin is a fraction of the parent's height, and the instruction type
 * may be null.
 */
package com.idenfy.idenfysdk.core.models;

import com.idenfy.idenfySdk.core.presentation.models.InstructionEnum;

public class SessionState {

    private final int[] messageIds;
    private final float margin;
    private final InstructionEnum instructionType;

    public SessionState(int[] messageIds, float margin, InstructionEnum instructionType) {
        this.messageIds = messageIds;
        this.margin = margin;
        this.instructionType = instructionType;
    }

    public int[] getMessageIds() {
        return messageIds;
    }

    public float getMargin() {
        return margin;
    }

    public InstructionEnum getInstructionType() {
        return instructionType;
    }
}
