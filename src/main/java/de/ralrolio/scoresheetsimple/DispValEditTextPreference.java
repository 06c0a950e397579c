/*
 * Shows a number preference's summary with its current value filled in, and shows a "none" text
 * instead when the stored value is zero or not a number.
 */
package de.ralrolio.scoresheetsimple;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import de.ralrolio.spielblock.R;

public class DispValEditTextPreference extends EditTextPreference {
    public DispValEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DispValEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispValEditTextPreference(Context context) {
        super(context);
    }

    @Override
    public CharSequence getSummary() {
        String txt = "";
        try {
            String value = getText();
            String summary = super.getSummary().toString();
            int nval = 0;

            try {
                nval = Integer.parseInt(value);
            } catch (NumberFormatException nfe) { // very normal, not a number
            }

            if (nval != 0) {
                txt = String.format(summary, String.valueOf(nval));
            } else {
                try {
                    txt = getContext().getString(R.string.txtSetValNone);
                } catch (Exception e1) {
                }
            }
        } catch (Exception e) {
        }
        return txt;
    }
}
