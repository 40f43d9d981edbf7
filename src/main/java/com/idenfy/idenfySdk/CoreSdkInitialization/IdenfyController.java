/*
 * One process-wide instance holds the settings the embedding app hands to the SDK; they stay null
 * until set, and setting null clears them.
 */
package com.idenfy.idenfySdk.CoreSdkInitialization;

/**
 * Holds the settings that the app embedding the SDK gives it.
 */
public class IdenfyController {

    private static final IdenfyController instance = new IdenfyController();

    private IdenfySettings settings;

    public static IdenfyController getInstance() {
        return instance;
    }

    public IdenfySettings getSettings() {
        return settings;
    }

    public void setSettings(IdenfySettings settings) {
        this.settings = settings;
    }
}
