/*
 * Whether instruction pages are shown: none, or the face pages.
 */
package com.idenfy.idenfySdk.core.presentation.models;

public enum InstructionEnum {
    INSTRUCTION_NOT_NEEDED,
    FACE
}
