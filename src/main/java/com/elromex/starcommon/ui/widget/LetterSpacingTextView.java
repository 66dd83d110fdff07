/*
 * Keeps the caller's text and a letter-spacing value. Whenever either changes, it passes both to
 * TextSpacing.createSpacedText and shows the result as spannable text. getText and
 * getLetterSpacing return the stored values, not what the framework holds.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.text.TextSpacing;

/** An {@link AppCompatTextView} which supports setting letter spacing on versions before API 21. */
public class LetterSpacingTextView extends AppCompatTextView {

    @SuppressWarnings("FieldCanBeLocal")
    private float letterSpacing = 0.0F;
    private CharSequence text;

    public LetterSpacingTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Spacing comes from the TextViewCompat styleable; if the attribute is missing, it stays
        // 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewCompat, defStyleAttr, 0);

        if (a.hasValue(R.styleable.TextViewCompat_letterSpacing)) {
            setLetterSpacing(a.getFloat(R.styleable.TextViewCompat_letterSpacing, 0.0F));
        }

        a.recycle();
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;

        applySpacing();
    }

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    /*
        The original CharSequence is kept so that getText returns it rather than
        the spaced copy shown on screen.
     */

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The unspaced sequence is stored so that a later setLetterSpacing re-spaces from it, not
        // from the already spaced copy.
        this.text = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    private void applySpacing() {
        // The type the caller passed to setText is ignored; the spaced copy is always shown as
        // SPANNABLE.
        super.setText(TextSpacing.createSpacedText(this.text, letterSpacing), BufferType.SPANNABLE);
    }
}
