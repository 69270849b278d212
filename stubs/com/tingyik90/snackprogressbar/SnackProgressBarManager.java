// Small working replacement for the snackprogressbar library's SnackProgressBarManager, which no
// registry serves: it shows one SnackProgressBar at a time in a Material Snackbar and updates it.
package com.tingyik90.snackprogressbar;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class SnackProgressBarManager {
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;
    /** Keeps the Snackbar's own background. */
    public static final int BACKGROUND_COLOR_DEFAULT = 0;

    public interface OnDisplayListener {
        void onLayoutInflated(SnackProgressBarLayout snackProgressBarLayout, FrameLayout overlayLayout,
                SnackProgressBar snackProgressBar, int viewType);

        void onShown(SnackProgressBar snackProgressBar, int stayTime);

        void onDismissed(SnackProgressBar snackProgressBar, int stayTime);
    }

    private final View view;
    private int progressBarColor;
    private int backgroundColor = BACKGROUND_COLOR_DEFAULT;
    private float textSize = 14f;
    private int messageMaxLines = 2;
    private OnDisplayListener onDisplayListener;
    private Snackbar snackbar;
    private SnackProgressBarLayout layout;

    /**
     * The lifecycle owner is ignored here, so nothing dismisses the bar when the owner is
     * destroyed, unlike the library, which observes the owner for that.
     */
    public SnackProgressBarManager(View view, LifecycleOwner lifecycleOwner) {
        this.view = view;
    }

    public SnackProgressBarManager setProgressBarColor(int colorRes) {
        progressBarColor = colorRes;
        return this;
    }

    public SnackProgressBarManager setBackgroundColor(int colorRes) {
        backgroundColor = colorRes;
        return this;
    }

    public SnackProgressBarManager setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public SnackProgressBarManager setMessageMaxLines(int messageMaxLines) {
        this.messageMaxLines = messageMaxLines;
        return this;
    }

    public SnackProgressBarManager setOnDisplayListener(OnDisplayListener onDisplayListener) {
        this.onDisplayListener = onDisplayListener;
        return this;
    }

    /** Shows the bar in place of any shown before; queueId names the request. */
    public void show(final SnackProgressBar snackProgressBar, final int duration, int queueId) {
        dismiss();
        snackbar = Snackbar.make(view, snackProgressBar.getMessage(), duration);
        ViewGroup snackbarView = (ViewGroup) snackbar.getView();
        layout = new SnackProgressBarLayout(view.getContext());
        layout.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        layout.messageView.setMaxLines(messageMaxLines);
        if (progressBarColor != 0) {
            layout.progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), progressBarColor)));
        }
        if (backgroundColor != BACKGROUND_COLOR_DEFAULT) {
            snackbarView.setBackgroundColor(ContextCompat.getColor(view.getContext(), backgroundColor));
        }
        layout.bind(snackProgressBar);
        snackbarView.removeAllViews();
        snackbarView.addView(layout);
        if (onDisplayListener != null) {
            onDisplayListener.onLayoutInflated(layout, (FrameLayout) snackbarView, snackProgressBar, snackProgressBar.getType());
        }
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onShown(Snackbar shown) {
                if (onDisplayListener != null) onDisplayListener.onShown(snackProgressBar, duration);
            }

            @Override
            public void onDismissed(Snackbar dismissed, int event) {
                if (onDisplayListener != null) onDisplayListener.onDismissed(snackProgressBar, duration);
            }
        });
        snackbar.show();
    }

    public void setProgress(int progress) {
        if (layout != null) layout.setProgress(progress);
    }

    /** Shows the bar's current message and settings on the bar being shown. */
    public void updateTo(SnackProgressBar snackProgressBar) {
        if (layout != null) layout.bind(snackProgressBar);
    }

    public void dismiss() {
        if (snackbar != null) snackbar.dismiss();
        snackbar = null;
        layout = null;
    }
}
