package app.files;

/**
 * Three constants naming policies for target conflicts; no logic is attached.
 */
public enum ConflictPolicy {
    OVERRIDE_ALL,
    OVERRIDE_NONE,
    GENERATE_UNIQUE_FILENAME
}
