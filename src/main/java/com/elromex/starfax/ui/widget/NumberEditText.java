/*
 * Phone-number field that holds several numbers separated by commas and rewrites its text after
 * each edit. A watcher splits the text on commas, strips each piece with DialPlanParser and keeps
 * the non-empty results. When that list differs from the stored one, it formats each number, joins
 * them with ", ", replaces the text and puts the cursor back after the same count of digits as
 * before. addNumber appends text and so goes through the same watcher.
 */
package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;

import com.elromex.starcommon.utils.dialplan.DialPlanParser;
import com.elromex.starfax.ui.imaging.TextChangeWatcher;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumberEditText extends AppCompatEditText
{

    /* ************************************************************************************************************
     *  Constructors
     * ************************************************************************************************************ */
    public NumberEditText(Context context)
    {
        super(context);
        setupTextWatcher();
    }

    public NumberEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupTextWatcher();
    }

    public NumberEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupTextWatcher();
    }

    //========================================================================================
    // Types and Constants
    //========================================================================================
    private final static char[] digits = {'0','1','2','3','4','5','6','7','8','9'};

    static {
        // binarySearch in the helpers below needs a sorted array, and sorting here keeps that true
        // whatever order the literal uses.
        Arrays.sort(digits);
    }

    /* ************************************************************************************************************
     *  Private Fields
     * ************************************************************************************************************ */
    private List<String> numbers;

    /* ************************************************************************************************************
     *  Private Methods
     * ************************************************************************************************************ */
    private void setupTextWatcher()
    {
        numbers = new ArrayList<>();

        setInputType(InputType.TYPE_CLASS_PHONE);

        addTextChangedListener(new TextChangeWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                List<String> numbers = new ArrayList<>();

                String str = editable.toString();
                // StringUtils.split treats adjacent commas as one separator and drops empty
                // tokens, so a leading comma or ",," yields no empty piece.
                String[] split = StringUtils.split(str, ",");
                for (String piece : split)
                {
                    String stripped = DialPlanParser.stripInvalidChars(piece);
                    if (stripped.isEmpty())
                        continue;

                    numbers.add(stripped);
                }

                // When the formatted text strips back to the same list, the nested pass started by
                // setText below returns here instead of formatting again.
                if (numbers.equals(NumberEditText.this.numbers))
                    return;

                NumberEditText.this.numbers = numbers;

                List<String> formatted = new ArrayList<>();
                for (String number : numbers)
                {
                    formatted.add(DialPlanParser.formatNumber(number, false));
                }

                String text = StringUtils.join(formatted, ", ");

                // keep the cursor behind the same number of digits after reformatting
                int cursor = getSelectionEnd();
                // The count is taken on the text before replacement: for "12,3" with the cursor at
                // the end it is 3, so the cursor is later placed just after the third digit of the
                // new text.
                int count = countDigitsBefore(editable.toString(), cursor);

                setText(text);

                cursor = findCursorPositionAfterDigits(text, count);

                setSelection(cursor);
            }
        });
    }

    public List<String> getNumbers()
    {
        return numbers;
    }

    /* ************************************************************************************************************
     *  Public Methods
     * ************************************************************************************************************ */
    public void addNumber(String number)
    {
        // Duplicates are judged against the stored list of stripped numbers. A null or listed
        // number leaves the text as it is; otherwise the number is appended after ", " and the
        // cursor moves to the end.
        if (number != null && !numbers.contains(number))
        {
            append(", " + number);
            setSelection(length());
        }
    }

    /* ************************************************************************************************************
     *  Private Methods
     * ************************************************************************************************************ */
    private int countDigitsBefore(String str, int cursor)
    {
        // The cursor can exceed the text length, and clamping the upper end keeps charAt in range;
        // a negative cursor counts nothing.
        int offset = Math.min(str.length(), cursor);
        int result = 0;
        for (int i = 0; i < offset; i++)
        {
            char c = str.charAt(i);
            if (Arrays.binarySearch(digits, c) >= 0)
            {
                result++;
            }
        }
        return result;
    }

    private int findCursorPositionAfterDigits(String str, int count)
    {
        if (count <= 0)
            return 0;

        int result;
        for (result = 0; result < str.length(); result++)
        {
            char c = str.charAt(result);
            if (Arrays.binarySearch(digits, c) >= 0)
            {
                count--;
            }

            // Example: for "12)" with a count of 2, the count reaches zero at index 1 and result
            // becomes 2, which is the last index. Since ')' is not a digit, the cursor moves to 3,
            // the end. For "12, 3" it stays at 2.
            if (count == 0)
            {
                // move one beyond digit
                result += 1;

                // check to see if only the last char is left
                if (result == str.length() - 1)
                {
                    if (Arrays.binarySearch(digits, str.charAt(str.length() - 1)) < 0)
                    {
                        // also move one beyond last char if not a digit
                        result += 1;
                    }
                }
                break;
            }
        }
        // If count exceeds the digits present, the loop runs out with result equal to the length,
        // so the cursor lands at the end.
        return Math.min(result, str.length());
    }
}
