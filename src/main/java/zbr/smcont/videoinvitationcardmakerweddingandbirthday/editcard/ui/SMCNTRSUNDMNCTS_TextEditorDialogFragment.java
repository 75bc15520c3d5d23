/*
 * A dialog whose only view is an EditText opened with the given text. Each edit is pushed to the
 * hosting activity at once, so there is no OK or cancel step and the last typed text is what
 * remains.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

/**
 * Edits a text in place: every change typed reaches the activity through OnTextLayerCallback.
 */
public class SMCNTRSUNDMNCTS_TextEditorDialogFragment extends DialogFragment
{
    private static final String ARG_TEXT = "editor_text_arg";

    public interface OnTextLayerCallback
    {
        void textChanged(@NonNull String text);
    }

    /**
     * The text goes in the arguments Bundle, which the framework restores with the fragment; a
     * plain field would be lost when the fragment is recreated.
     */
    public static SMCNTRSUNDMNCTS_TextEditorDialogFragment getInstance(String textValue)
    {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, textValue);
        SMCNTRSUNDMNCTS_TextEditorDialogFragment fragment = new SMCNTRSUNDMNCTS_TextEditorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        EditText editText = new EditText(getActivity());
        // Set before the watcher is added, so the text it opens with is not reported as a change.
        editText.setText(getArguments().getString(ARG_TEXT));
        // All three callbacks run on every edit, but only afterTextChanged reports, and it passes
        // the whole text rather than the change.
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            // The hosting activity must implement OnTextLayerCallback, or the cast throws
            // ClassCastException on the first keystroke.
            @Override
            public void afterTextChanged(Editable s)
            {
                ((OnTextLayerCallback) getActivity()).textChanged(s.toString());
            }
        });
        return editText;
    }
}
