/*
 * Routes a dialog-button click to ReviewDialog's never handler, which records the app as reviewed,
 * so shouldShowDialog then returns false.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.content.DialogInterface;

class ReviewNeverClickListener implements DialogInterface.OnClickListener {
    final ReviewDialog reviewDialog;

    ReviewNeverClickListener(ReviewDialog reviewdialog) {
        reviewDialog = reviewdialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        reviewDialog.onReviewNeverClicked();
    }
}
