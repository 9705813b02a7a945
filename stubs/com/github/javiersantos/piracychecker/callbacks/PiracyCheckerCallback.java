package com.github.javiersantos.piracychecker.callbacks;

import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

/** Stand-in for PiracyChecker: the result of a check. */
public abstract class PiracyCheckerCallback {
    public abstract void allow();

    /** The first failed check, and the pirate app that failed it when one is known. */
    public abstract void doNotAllow(PiracyCheckerError error, PirateApp app);
}
