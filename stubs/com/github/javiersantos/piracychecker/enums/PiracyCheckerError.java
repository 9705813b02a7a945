package com.github.javiersantos.piracychecker.enums;

/** Stand-in for PiracyChecker: why a check failed; the text is what toString gives. */
public enum PiracyCheckerError {
    /**
     * Five reasons only; the library has more, for emulators and licensing errors.
     */
    PIRATE_APP_INSTALLED("A pirate app is installed on the device"),
    USING_DEBUG_APP("The app is a debug build"),
    INVALID_INSTALLER_ID("The app was installed from a non-allowed source"),
    SIGNATURE_NOT_VALID("The app's signature does not match"),
    NOT_LICENSED("This user is not licensed");

    private final String text;

    PiracyCheckerError(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
