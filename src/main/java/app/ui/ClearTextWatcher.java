/*
 * Empties a separate TextView each time the watched text changes; the before and after hooks do
 * nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class ClearTextWatcher implements TextWatcher {

    private TextView textView;

    public ClearTextWatcher(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, deletions included, so the target is cleared even when an edit
        // leaves the watched text empty.
        textView.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
