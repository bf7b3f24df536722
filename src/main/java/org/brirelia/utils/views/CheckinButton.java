/*
 * A horizontal toggle-style button made of a checkbox and a label, whose look is driven from code
 * through setChecked rather than by the checkbox itself. The three-argument constructor reads the
 * label colour, size and text from XML attributes, then builds the two children in init.
 * setChecked swaps the background drawable and the label colour along with the check mark.
 */
package org.brirelia.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.TrainUtils;

public class CheckinButton extends LinearLayout {
    private CheckBox checkBox;
    private TextView textView;
    private Context context;
	private int textColor;
	private float textSize;
	private String text;

    /**
     * Does not call init, so no children are built and setChecked does nothing for a view made
     * this way.
     */
    public CheckinButton(Context context) {
        super(context);
        this.context = context;
    }

    public CheckinButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.chipLayout, defStyleAttr, 0);
        try {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.checkin_button, defStyleAttr, 0);
            // Colour defaults to black, size to 0 and text to null when the attribute is absent.
            textColor = a.getColor(R.styleable.checkin_button_android_textColor, Color.parseColor("#000000"));
            // getDimension already converts to pixels, for example 14sp at a text scale of 2 gives
            // 28. That is why the label size is later set in raw pixel units, which avoids scaling
            // it twice.
            textSize = a.getDimension(R.styleable.checkin_button_android_textSize, 0);
            text = a.getString(R.styleable.checkin_button_android_text);
            a.recycle();
            init();
        } finally {
            b.recycle();
        }
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linerLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(linerLayoutParams);

        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable with the same unchecked drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(getResources().getDrawable(R.drawable.btn_checout_event));
        else
            setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_checout_event));

        checkBox = new CheckBox(context);
        checkBox.setChecked(false);
        checkBox.setButtonDrawable(R.drawable.checkbox_categories);
        // Not clickable, so the checkbox does not consume touches and they reach this layout; the
        // check mark changes only through setChecked.
        checkBox.setClickable(false);
        checkBox.setGravity(Gravity.CENTER);
        LayoutParams checkBoxLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        checkBoxLayoutParams.rightMargin = (int)TrainUtils.dpToPx(context, 3);
        checkBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        checkBox.setLayoutParams(checkBoxLayoutParams);
        addView(checkBox);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setText(text);
        LayoutParams textViewLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Right and bottom margins of 5dp, converted to pixels; left and top stay 0.
        textViewLayoutParams.setMargins(
                0,
                0,
                (int)TrainUtils.dpToPx(context, 5),
                (int)TrainUtils.dpToPx(context, 5)
        );
        textView.setTypeface(Typeface.DEFAULT);
        addView(textView, textViewLayoutParams);
    }

    public void setChecked(boolean state) {
        if(this.checkBox != null && this.textView != null) {
            this.checkBox.setChecked(state);
            if (state) {
                this.setBackgroundResource(R.drawable.btn_checkin_event);
                this.textView.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                // Unchecked restores the initial background. The label colour, however, switches
                // from the XML colour to the disabled blue, so the first setChecked(false) can
                // still change the look.
                this.setBackgroundResource(R.drawable.btn_checout_event);
                this.textView.setTextColor(getResources().getColor(R.color.button_blue_state_disable));
            }
        }
    }
}
