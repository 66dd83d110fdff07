/*
 * A compound text field made of an EditText from the custom_textview layout plus a clear button.
 * The button fades and slides in when text appears or the field gains focus with text, and out
 * when the text empties or focus leaves. The constructor copies standard text attributes and
 * optional font icons from XML onto the inner EditText, then wires the listeners. onMeasure sizes
 * the clear button to the field's height, and that width drives both the slide distance and the
 * extra right padding given to the text. Enabled and focusable calls, plus focus listeners, are
 * routed to the inner EditText, and text size is saved and restored with the instance state.
 */
package com.elromex.starcommon.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.fonticon.FontIconDrawable;

public class CustomTextField extends RelativeLayout {

	protected EditText editText;
	protected ImageButton clearButton;
	protected OnClickListener clearClickListener;
	/**
	 * Set from the measured height in onMeasure or by setClearButtonWidth; it is zero before the
	 * first measure, so animations run then move the button by nothing.
	 */
	int clearButtonWidth;
	private Vibrator vibrator;
	/**
	 * Right padding from XML, the starting value the text padding grows from as the clear button
	 * slides in.
	 */
	private int rightPadding;
	/**
	 * The caller's listener, called from the inner EditText's focus listener after this class has
	 * updated the clear button.
	 */
	private OnFocusChangeListener focusChangeListener;

	public CustomTextField(Context context) {
		this(context, null);
	}

	public CustomTextField(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTextField(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflated with attachToRoot true, so the returned view is this layout itself, and the
		// lookups below search its new children.
		RelativeLayout container = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.custom_textview, this, true);

		editText = (EditText) container.findViewById(R.id.editText);
		clearButton = (ImageButton) container.findViewById(R.id.buttonClear);
		// Hidden at start; it is shown below only when XML supplies initial text.
		clearButton.setVisibility(GONE);

		//android attributes we'll grab
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextField, defStyleAttr, 0);
		// Applied only when given; the size is read in pixels and set with COMPLEX_UNIT_PX so it
		// is not scaled a second time.
		if (a.hasValue(R.styleable.CustomTextField_android_textSize)) {
			float textSize = a.getDimension(R.styleable.CustomTextField_android_textSize, 10f);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		String hint = a.getString(R.styleable.CustomTextField_android_hint);
		if (hint != null) {
			editText.setHint(hint);
		}
		// Missing colors fall back to the text_hint resource for the hint and to black for the
		// text.
		int hintColor = a
				.getColor(R.styleable.CustomTextField_android_textColorHint, ContextCompat.getColor(context, R.color.text_hint));
		editText.setHintTextColor(hintColor);
		int textColor = a
				.getColor(R.styleable.CustomTextField_android_textColor, ContextCompat.getColor(context, android.R.color.black));
		editText.setTextColor(textColor);
		String text = a.getString(R.styleable.CustomTextField_android_text);
		editText.setText(text);
		if (!TextUtils.isEmpty(text)) {
			clearButton.setVisibility(VISIBLE);
		}
		int inputType = a
				.getInt(R.styleable.CustomTextField_android_inputType, InputType.TYPE_CLASS_TEXT);
		editText.setInputType(inputType);
		// Applied after setInputType, which can switch password input types to a monospace
		// typeface.
		editText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

		// Horizontal padding from XML goes onto the EditText, and the container's own left and
		// right padding are then zeroed so the inset is not applied twice.
		int leftPadding = a.getDimensionPixelSize(R.styleable.CustomTextField_android_paddingLeft, 0);
		rightPadding = a.getDimensionPixelSize(R.styleable.CustomTextField_android_paddingRight, 0);
		editText.setPadding(leftPadding, editText.getPaddingTop(), rightPadding,
				editText.getPaddingBottom());
		container.setPadding(0, container.getPaddingTop(), 0, container.getPaddingBottom());

		if (a.hasValue(R.styleable.CustomTextField_android_imeOptions)) {
			int imeOptions = a.getInt(R.styleable.CustomTextField_android_imeOptions, EditorInfo.IME_NULL);
			editText.setImeOptions(imeOptions);
		}

		// A resource id of 0 means the attribute was absent, so no icon is set.
		int fontIconResId = a.getResourceId(R.styleable.CustomTextField_fontIcon, 0);
		if (fontIconResId != 0) {
			Drawable icon = FontIconDrawable.create(context, fontIconResId);
			setIconDrawable(icon);
		}

		int clearButtonFontIconResId = a.getResourceId(R.styleable.CustomTextField_clearButtonFontIcon, 0);
		if (clearButtonFontIconResId != 0) {
			Drawable icon = FontIconDrawable.create(context, clearButtonFontIconResId);
			setClearButtonDrawable(icon);
		}
		// Recycled after the last read; the TypedArray must not be used after this.
		a.recycle();
		// super is called because this class overrides these setters to target the EditText; the
		// layout itself never takes focus and leaves it to the inner field.
		super.setFocusable(false);
		super.setFocusableInTouchMode(false);
		setupListeners();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The button is made square, with its width equal to the measured height: a field 48 px
		// tall gets a 48 px button and a 16 px slide distance.
		clearButtonWidth = getMeasuredHeight();
		clearButton.getLayoutParams().width = clearButtonWidth;
	}

	private void setupListeners() {
		// 10 px gap between the left icon and the text.
		editText.setCompoundDrawablePadding(10);
		editText.addTextChangedListener(new TextWatcher() {
			private boolean wasEmpty;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records whether the field was empty before this edit, so afterTextChanged
				// animates the button in only on the change from empty to non-empty, not on every
				// keystroke.
				wasEmpty = TextUtils.isEmpty(s);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field always hides the button, while typing into a field that
				// already had text changes nothing.
				if (TextUtils.isEmpty(s)) {
					hideClearButton();
				} else if (wasEmpty) {
					showClearButton();
					wasEmpty = false;
				}
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focus on an empty field shows neither the button nor the keyboard, and
					// losing focus always hides the button even if text remains.
					if (editText.length() > 0) {
						// re-append the text so the cursor ends up after it
						String text = editText.getText().toString();
						editText.getText().clear();
						// The clear and append above also go through the text watcher, which hides
						// and then shows the button before showClearButton runs below.
						editText.append(text);
						((InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
						showClearButton();
					}
				} else {
					hideClearButton();
				}

				// The caller's listener runs after the button has been updated, both on gaining
				// and on losing focus.
				if (CustomTextField.this.focusChangeListener != null) {
					CustomTextField.this.focusChangeListener.onFocusChange(v, hasFocus);
				}
			}
		});

		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which hides the button; the vibration and
				// the caller's listener follow.
				editText.setText("");
				vibrate();
				if (clearClickListener != null) {
					clearClickListener.onClick(v);
				}
			}
		});

		// In the layout editor no vibrator is fetched and the field stays null, so vibrate must
		// not be reached there.
		if (!isInEditMode()) {
			vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	protected void vibrate() {
		// 30 ms pulse.
		this.vibrator.vibrate(30);
	}

	final void hideClearButton() {
		// Fades out and slides right by a third of the button width over 300 ms; visibility
		// becomes GONE only once the animation ends.
		ViewCompat.animate(clearButton).alpha(0f).translationX(clearButtonWidth / 3).setDuration(300)
				.withLayer().setListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(View view) {
				clearButton.setVisibility(GONE);
			}
		}).start();
	}

	final void showClearButton() {
		// Starts transparent and offset by a third of the width, so the animation below fades and
		// slides the button into place.
		clearButton.setVisibility(VISIBLE);
		clearButton.setAlpha(0);
		clearButton.setTranslationX(clearButtonWidth / 3);
		ViewCompat.animate(clearButton).alpha(1f).translationX(0f).setDuration(300)
				.withLayer().setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(View view) {
				// widen the right padding of the text as the clear button slides in
				float progress = view.getTranslationX() / (clearButtonWidth / 3);
				int paddingRight = rightPadding + (int) (
						(clearButtonWidth - rightPadding) * (1 - progress));
				editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(),
						paddingRight, editText.getPaddingBottom());
			}
		}).setListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(View view) {
				// The final padding equals the button width, keeping the text out from under the
				// button.
				editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(),
						clearButtonWidth, editText.getPaddingBottom());
			}
		}).start();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setTextColor(int textColor) {
		editText.setTextColor(textColor);
	}

	public Editable getText() {
		return editText.getText();
	}

	/**
	 * This width holds only until the next onMeasure, which resets it to the measured height.
	 */
	public void setClearButtonWidth(int width) {
		ViewGroup.LayoutParams layoutParams = clearButton.getLayoutParams();
		layoutParams.width = width;
		clearButton.setLayoutParams(layoutParams);
		clearButtonWidth = width;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		// A FontIconDrawable gets square bounds of its own size; any other drawable needs its
		// bounds set already, since setCompoundDrawables uses them as given.
		if (iconDrawable instanceof FontIconDrawable) {
			int iconSize = (int) ((FontIconDrawable) iconDrawable).getSize();
			iconDrawable.setBounds(0, 0, iconSize, iconSize);
		}
		editText.setCompoundDrawables(iconDrawable, null, null, null);
	}

	public void setClearButtonDrawable(Drawable drawable) {
		clearButton.setImageDrawable(drawable);
	}

	public Drawable getClearButtonDrawable() {
		return clearButton.getDrawable();
	}

	/**
	 * Only the inner EditText is enabled or disabled; this layout and the clear button keep their
	 * state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		editText.setEnabled(enabled);
	}

	/**
	 * Routed to the inner EditText; the constructor's super calls are the only place this layout's
	 * own focusability is set.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		editText.setFocusable(focusable);
	}

	@Override
	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		editText.setFocusableInTouchMode(focusableInTouchMode);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
		editText.setOnEditorActionListener(onEditorActionListener);
	}

	public void addTextWatcher(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle built by onSaveInstanceState: the pixel text size is restored, and
		// the wrapped parent state is passed up.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			float textSize = bundle.getFloat("textSize");
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			state = bundle.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable state = super.onSaveInstanceState();
		Bundle bundle = new Bundle();

		bundle.putParcelable("instanceState", state);
		// getTextSize returns pixels, which matches the COMPLEX_UNIT_PX used on restore.
		bundle.putFloat("textSize", editText.getTextSize());
		return bundle;
	}

	public void setOnClearClickListener(OnClickListener listener) {
		this.clearClickListener = listener;
	}

	/**
	 * Not passed to super; the listener is stored and called from the inner EditText's focus
	 * listener, since this layout itself does not take focus.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		this.focusChangeListener = l;
	}

	/**
	 * A listener with empty callbacks, so the animations above override only onAnimationEnd.
	 */
	class AnimationAdapter implements ViewPropertyAnimatorListener {
		@Override
		public void onAnimationStart(View view) {

		}

		@Override
		public void onAnimationEnd(View view) {

		}

		@Override
		public void onAnimationCancel(View view) {

		}
	}
}
