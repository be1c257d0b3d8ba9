// Stand-in for net.simonvt.timepicker.TimePicker (a backport of the platform TimePicker, not
// served here): the platform android.widget.TimePicker under the library's name.
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
