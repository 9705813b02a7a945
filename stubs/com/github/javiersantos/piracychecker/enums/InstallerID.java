package com.github.javiersantos.piracychecker.enums;

import java.util.Arrays;
import java.util.List;

/** Stand-in for PiracyChecker: the installer packages of an allowed source. */
public enum InstallerID {
    /**
     * Only Google Play here; the library also lists other stores, Amazon's among them.
     */
    GOOGLE_PLAY("com.android.vending", "com.google.android.feedback");

    private final List<String> packages;

    InstallerID(String... packages) {
        this.packages = Arrays.asList(packages);
    }

    public List<String> toIDs() {
        return packages;
    }
}
