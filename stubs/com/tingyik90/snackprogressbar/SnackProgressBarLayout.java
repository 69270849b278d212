// Small working replacement for the snackprogressbar library's SnackProgressBarLayout, which no
// registry serves: the message, a horizontal progress bar and its percentage, inside a Snackbar.
package com.tingyik90.snackprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SnackProgressBarLayout extends LinearLayout {
    final TextView messageView;
    final ProgressBar progressBar;
    final TextView percentageView;

    SnackProgressBarLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        percentageView = new TextView(context);
        percentageView.setTextColor(Color.WHITE);
        addView(messageView);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(percentageView);
    }

    void bind(SnackProgressBar bar) {
        messageView.setText(bar.getMessage());
        progressBar.setIndeterminate(bar.isIndeterminate());
        progressBar.setMax(bar.getProgressMax());
        percentageView.setVisibility(bar.isShowProgressPercentage() ? VISIBLE : GONE);
        setProgress(progressBar.getProgress());
    }

    void setProgress(int progress) {
        progressBar.setProgress(progress);
        int max = Math.max(progressBar.getMax(), 1);
        percentageView.setText(progressBar.getProgress() * 100 / max + "%");
    }
}
