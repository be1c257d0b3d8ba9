/*
 * Routes a dialog-button click to ReviewDialog's review-now handler, ignoring which button fired;
 * the target dialog is fixed at construction.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.content.DialogInterface;

class ReviewClickListener implements DialogInterface.OnClickListener {
    final ReviewDialog reviewDialog;

    ReviewClickListener(ReviewDialog reviewdialog) {
        reviewDialog = reviewdialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        reviewDialog.onReviewClicked();
    }
}
