/*
 * Stand-in for the colour picker library, which no registry here serves: only what
 * SMCNTRSUNDMNCTS_EditCard calls. See README.md.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
