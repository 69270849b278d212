// Small working replacement for the snackprogressbar library's SnackProgressBar, which no registry
// serves: the message and progress settings of one bar, shown by SnackProgressBarManager.
package com.tingyik90.snackprogressbar;

import android.os.Bundle;

public class SnackProgressBar {
    public static final int TYPE_HORIZONTAL = 1;

    private final int type;
    private String message;
    private boolean isIndeterminate;
    private int progressMax = 100;
    private boolean showProgressPercentage;

    public SnackProgressBar(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public SnackProgressBar setIsIndeterminate(boolean isIndeterminate) {
        this.isIndeterminate = isIndeterminate;
        return this;
    }

    public SnackProgressBar setProgressMax(int progressMax) {
        this.progressMax = progressMax;
        return this;
    }

    public SnackProgressBar setShowProgressPercentage(boolean showProgressPercentage) {
        this.showProgressPercentage = showProgressPercentage;
        return this;
    }

    public SnackProgressBar setMessage(String message) {
        this.message = message;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public boolean isIndeterminate() {
        return isIndeterminate;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public boolean isShowProgressPercentage() {
        return showProgressPercentage;
    }

    /** No caller attaches a bundle to a bar, so there is none. */
    public Bundle getBundle() {
        return null;
    }
}
