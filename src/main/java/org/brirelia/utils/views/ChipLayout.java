/*
 * Stacks a horizontally scrolling row of chip TextViews above a single-line AutoCompleteTextView.
 * Picking a suggestion or triggering the editor action sends text through addChip, which clears
 * the field and appends a trimmed chip. Blank text is only cleared. getText reads the chips back
 * in the order they were added, then any text typed but not yet confirmed.
 */
package org.brirelia.utils.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;

/**
 * A text field that collects several values as chips: a value picked from the suggestions of its
 * adapter, or typed and confirmed, becomes a chip; tapping a chip removes it.
 */
public class ChipLayout extends LinearLayout {

    private final LinearLayout chips;
    private final AutoCompleteTextView input;
    private ArrayAdapter adapter;

    public ChipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        chips = new LinearLayout(context);
        scroll.addView(chips);
        addView(scroll);
        input = new AutoCompleteTextView(context);
        // A threshold of 1 shows suggestions from the first typed character.
        input.setThreshold(1);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chip shows String.valueOf of the item, so for a non-String item its toString
                // decides the label.
                addChip(String.valueOf(parent.getItemAtPosition(position)));
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Any editor action confirms the typed text, not only Done; returning true marks
                // the action consumed.
                addChip(input.getText().toString());
                return true;
            }
        });
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
        input.setAdapter(adapter);
    }

    public ArrayAdapter getAdapter() {
        return adapter;
    }

    /**
     * The chips' values, then the text still in the field if any.
     */
    public List<String> getText() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            values.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        // Trimmed, so a field holding only spaces adds nothing; chip texts were already trimmed in
        // addChip.
        String pending = input.getText().toString().trim();
        if (!pending.isEmpty()) {
            values.add(pending);
        }
        return values;
    }

    private void addChip(String value) {
        // The field is cleared before the blank check, so whitespace-only input is discarded as
        // well.
        input.setText("");
        if (TextUtils.isEmpty(value.trim())) {
            return;
        }
        TextView chip = new TextView(getContext());
        chip.setText(value.trim());
        chip.setBackgroundResource(R.drawable.chip_background);
        // Padding and the margin below are raw pixels, not dp.
        chip.setPadding(16, 8, 16, 8);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is the chip itself, so removing it drops its value from
                // getText.
                chips.removeView(v);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 8, 0);
        chips.addView(chip, params);
    }
}
