/*
 * Builds letter-spaced text by putting a non-breaking space between characters and widening each
 * of those spaces with a horizontal scale span.
 */
package com.elromex.starcommon.ui.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;

public class TextSpacing {
  // Puts a non-breaking space between the characters and stretches each space horizontally
  public static SpannableString createSpacedText(CharSequence text, float spacing) {
    if (text == null) {
      return null;
    }

    // Zero or negative spacing returns the text unchanged, only wrapped.
    if (spacing <= 0.0f) {
      return new SpannableString(text);
    }
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      builder.append(text.charAt(i));
      if (i + 1 < text.length()) {
        builder.append("\u00A0");
      }
    }
    SpannableString finalText = new SpannableString(builder.toString());
    if (builder.toString().length() > 1) {
      // After interleaving, the odd indices hold the inserted spaces. For "abc", the builder holds
      // a, space, b, space, c, so spans go on indices 1 and 3, each scaled by 4 × spacing; a
      // spacing of 0.5 doubles each space.
      for (int i = 1; i < builder.toString().length(); i += 2) {
        finalText.setSpan(new ScaleXSpan(4.0f * spacing), i, i + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return finalText;
  }
}
