/*
 * Watches the dialog's input field. Each accepted change is sent to the listener through applyText
 * and shows or hides the clear button. Every edit is also scanned to strip symbol and emoji
 * characters, with a toast shown for each removal. It shares skipNextChange, toast, listener and
 * rootLayout with TextEditDialogFragment.
 */
package com.obrara.kiwicam.activity;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.obrara.kiwicam.R;

class EditTextWatcher implements TextWatcher
{
    final TextEditDialogFragment owner;

    EditTextWatcher(TextEditDialogFragment fragment)
    {
        owner = fragment;
    }
    /**
     * Nothing is needed before a change; all the work happens in the two later callbacks.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

        // the first change after setup is not passed on
        if(!owner.skipNextChange)
        {
            // Neither this class nor the fragment sets the flag back to false, so only one change
            // is ever dropped.
            owner.skipNextChange = true;
            return;
        }
        // A null sequence is passed on as null rather than as an empty string.
        String value = s == null ? null : s.toString();

        // The listener also receives empty text, so clearing the field sends an empty string.
        owner.listener.applyText(value);
        // The clear button shows only for non-empty text; null and empty text both hide it.
        if(value != null && value.length() != 0)
            owner.rootLayout.findViewById(R.id.edit_text_clear).setVisibility(View.VISIBLE);
        else
            owner.rootLayout.findViewById(R.id.edit_text_clear).setVisibility(View.GONE);
    }
    @Override
    public void afterTextChanged(Editable s)
    {
        // remove symbol and emoji characters
        if(s.length() > 0){
            // s.length() is read again on each pass because deletions shorten the text.
            for(int i =0 ; i<s.length() ; i++)
            {
                // Both surrogate blocks are listed, so each half of a character outside the basic
                // plane is removed separately. From LATIN_1_SUPPLEMENT only non-letters are removed,
                // so accented letters like é stay. The pictographs block is only checked from API 19.
                if(Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.LOW_SURROGATES ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.LETTERLIKE_SYMBOLS ||
                        (Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.LATIN_1_SUPPLEMENT && !Character.isLetter(s.charAt(i))) ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.GEOMETRIC_SHAPES ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.DINGBATS ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.ARROWS ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.SUPPLEMENTAL_ARROWS_B ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.SUPPLEMENTAL_ARROWS_A ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.ENCLOSED_ALPHANUMERICS ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.HIGH_SURROGATES ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_A ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_B ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS ||
                        Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.MISCELLANEOUS_TECHNICAL ||
                        (Build.VERSION.SDK_INT>=19&&(Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_PICTOGRAPHS)))
                {
                    // Deleting shifts later characters left, so i steps back to check the
                    // character that moved into slot i. In a→b the arrow at 1 is removed, and b,
                    // now at 1, is checked next.
                    s.delete(i, i + 1);
                    i--;
                    // The toast is created at the first removal and reused after that; show() is
                    // called once per removed character.
                    if(owner.toast == null)
                        owner.toast = Toast.makeText(owner.getActivity(), R.string.text_sticker_edit_text_imoji, Toast.LENGTH_SHORT);
                    owner.toast.show();
                }
            }
        }
    }
}
