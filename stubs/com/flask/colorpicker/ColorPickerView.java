/*
 * Stand-in for the colour picker library, which no registry here serves: only what
 * SMCNTRSUNDMNCTS_EditCard calls. See README.md.
 */
package com.flask.colorpicker;

public class ColorPickerView {

    /**
     * How the colours are laid out. This stand-in shows every type as one row of swatches.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }
}
