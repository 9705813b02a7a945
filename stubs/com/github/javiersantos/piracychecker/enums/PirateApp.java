package com.github.javiersantos.piracychecker.enums;

/** Stand-in for PiracyChecker: an app that must not be on the device. */
public class PirateApp {
    private final String name;
    private final String packageName;

    public PirateApp(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
