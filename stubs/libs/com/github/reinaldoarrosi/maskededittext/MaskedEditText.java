/*
 * Stand-in for the masked edit text library, which no registry serves. Only what the app calls:
 * an EditText whose getText(true) gives the typed text without mask characters, digits only.
 */
package com.github.reinaldoarrosi.maskededittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText(boolean removeMask) {
        String text = getText().toString();
        return removeMask ? text.replaceAll("[^0-9]", "") : text;
    }
}
