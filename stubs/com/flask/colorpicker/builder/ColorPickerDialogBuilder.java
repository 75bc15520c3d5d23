/*
 * Stand-in for the colour picker library, which no registry here serves: only what
 * SMCNTRSUNDMNCTS_EditCard calls. See README.md.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;

/**
 * A dialog of `density` colour swatches, hues evenly spaced round the wheel. A tap on a swatch
 * chooses it; the positive button hands the chosen colour to its listener.
 */
public class ColorPickerDialogBuilder {

    /**
     * Keeps the chosen colour in selectedColor, which initialColor and swatch taps overwrite and
     * the positive button reads, so the listener gets the last tapped swatch or else the initial
     * colour.
     */
    private final AlertDialog.Builder builder;
    private int selectedColor;
    private int density = 10;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    /**
     * This stub ignores the wheel type, unlike the library, which draws the wheel it names.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickListener.onClick(dialog, selectedColor, colors());
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(textId, onClickListener);
        return this;
    }

    public AlertDialog build() {
        LinearLayout swatches = new LinearLayout(builder.getContext());
        for (final Integer color : colors()) {
            View swatch = new View(builder.getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                }
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, 96, 1f));
        }
        builder.setView(swatches);
        return builder.create();
    }

    private Integer[] colors() {
        Integer[] colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        return colors;
    }
}
