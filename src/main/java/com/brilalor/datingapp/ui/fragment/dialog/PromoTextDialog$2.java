package com.brilalor.datingapp.ui.fragment.dialog;

import android.content.DialogInterface;

/**
 * A click listener that only dismisses the dialog it was constructed with.
 */
class PromoTextDialog$2 implements DialogInterface.OnClickListener {

    final PromoTextDialog owner;

    PromoTextDialog$2(PromoTextDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dismiss();
    }
}
