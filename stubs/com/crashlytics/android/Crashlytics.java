// Stand-in for the crash-reporting SDK (not served): whether it prompts before sending a report,
// and the user's answer to that prompt.
package com.crashlytics.android;

import android.app.Activity;

public class Crashlytics {
    private final boolean promptEnabled;
    private final boolean userAnswer;

    public Crashlytics(boolean promptEnabled, boolean userAnswer) {
        this.promptEnabled = promptEnabled;
        this.userAnswer = userAnswer;
    }

    boolean j() {
        return promptEnabled;
    }

    static boolean access$4700(Crashlytics crashlytics, Activity activity, Object promptData) {
        return crashlytics.userAnswer;
    }
}
