/*
 * List rows for the font dialog that preview each font name in its own font, taking the typeface
 * from the shared SMCNTRSUNDMNCTS_FontProvider.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.utils.SMCNTRSUNDMNCTS_FontProvider;

/**
 * The font dialog's rows: each font name shown in its own typeface.
 */
public class SMCNTRSUNDMNCTS_FontsAdapter extends ArrayAdapter<String>
{
    private final SMCNTRSUNDMNCTS_FontProvider fontProvider;

    public SMCNTRSUNDMNCTS_FontsAdapter(Context context, List<String> fontNames, SMCNTRSUNDMNCTS_FontProvider fontProvider)
    {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        this.fontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // super.getView may hand back a recycled row, so the typeface is set on every call and not
        // only on new rows; the provider's cache keeps this cheap.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTypeface(fontProvider.getTypeface(getItem(position)));
        return textView;
    }
}
