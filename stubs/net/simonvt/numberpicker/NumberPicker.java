// Stand-in for net.simonvt.numberpicker.NumberPicker (a backport of the platform NumberPicker, not
// served here): the platform android.widget.NumberPicker under the library's name.
package net.simonvt.numberpicker;

import android.content.Context;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }
}
