/*
 * Builds the fax form: it inflates the layout, wires the recipient, message and sender-number
 * widgets, and exposes their current values through getters for subclasses. A send tap goes
 * through onSendClicked, which logs the button label, hides the keyboard and calls validateFields;
 * the subclass's sendFax runs only when that passes. A contact picked in ContactsActivity comes
 * back through onActivityResult with request code 10 and is handed to the recipient field. The
 * static on...Click helpers take the fragment as an argument, so code that holds only a fragment
 * reference can reach its private members.
 */
package com.elromex.starfax.ui.sendfax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elromex.starcommon.analytics.AnalyticsDispatcher;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starfax.R;
import com.elromex.starfax.ui.contacts.ContactsActivity;
import com.elromex.starfax.ui.imaging.DidSelectionLoader;
import com.elromex.starfax.ui.imaging.KeyboardUtils;
import com.elromex.starfax.ui.imaging.TextChangeWatcher;
import com.elromex.starfax.ui.widget.CustomSpinner;
import com.elromex.starfax.ui.widget.NumberEditText;
import com.elromex.starfax.ui.widget.RequiredEditText;

import java.util.List;

/**
 * Contains details related to fax.
 */
public abstract class FaxDetailsFragment extends Fragment {

    private NumberEditText recipientField;
    private RequiredEditText attentionField;
    CustomSpinner senderNumberSpinner;
    private RequiredEditText subjectField;
    private RequiredEditText messageField;
    private EditText senderNameField;
    private EditText senderCompanyField;
    private TextView sendButton;
    private TextView remainingCountView;
    private LinearLayout recipientContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_fax_details, container, false);
        // Views must be bound before any of the listeners below touch the fields.
        bindViews(fragmentView);

        recipientField.addTextChangedListener(new TextChangeWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the required marking that validateFields puts on an empty recipient. When
                // an edit begins at offset 0, such as the first character typed into an empty
                // field, the container gets its normal background back and the warning icon is
                // removed.
                if (start == 0) {
                    recipientContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.control_state_edit_text));
                    recipientField.setCompoundDrawables(null, null, null, null);
                }
            }
        });

        // Caps the message at 150 characters. The counter below uses the same 150, so both must
        // change together.
        messageField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
        messageField.addTextChangedListener(new TextChangeWatcher() {

            // Read once when the watcher is created; the format takes the remaining count as its
            // single argument.
            String remainingFormat = getContext().getResources().getString(R.string.characters_remaining);

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 120 characters typed gives 150 - 120 = 30 remaining.
                int remaining = 150 - messageField.getText().length();
                remainingCountView.setText(String.format(remainingFormat, remaining));
            }
        });

        // Setting the text fires the watcher, so the counter shows the full 150 before the user
        // types anything.
        messageField.setText("");

        // Fills the sender-number spinner from the loaded selection and preselects the default
        // entry by its index in the list.
        DidSelectionLoader.DidSelection didSelection = DidSelectionLoader.loadSelection(getContext());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, didSelection.dids);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        senderNumberSpinner.setAdapter(adapter);
        senderNumberSpinner.setSelection(didSelection.dids.indexOf(didSelection.defaultDid));
        senderNumberSpinner.setOnPerformClickListener(SingletonClickListener.instance());

        // The spinner arrow, send button and add-contact button each get a listener created around
        // this fragment.
        fragmentView.findViewById(R.id.spinnerArrow).setOnClickListener(SpinnerArrowClickListener.create(this));
        sendButton.setOnClickListener(SendButtonClickListener.create(this));
        fragmentView.findViewById(R.id.btnAddContact).setOnClickListener(AddContactClickListener.create(this));
        return fragmentView;
    }

    /**
     * Each getter reads its widget's current text on every call, so it can only be used after
     * onCreateView has bound the views; an empty field gives an empty string.
     */
    @NonNull
    public String getSenderCompany() {
        return senderCompanyField.getText().toString();
    }

    @NonNull
    public String getMessage() {
        return messageField.getText().toString();
    }

    @NonNull
    public List<String> getRecipientNumbers() {
        return recipientField.getNumbers();
    }

    @NonNull
    public String getAttention() {
        return attentionField.getText().toString();
    }

    @NonNull
    public String getSenderName() {
        return senderNameField.getText().toString();
    }

    @NonNull
    public String getSenderNumber() {
        // Returns the spinner's selected entry as text, so an item must be selected when it is
        // called.
        return senderNumberSpinner.getSelectedItem().toString();
    }

    @NonNull
    public String getSubject() {
        return subjectField.getText().toString();
    }

    public void setRecipientNumber(String number) {
        // Both the initial recipient argument and numbers picked from contacts reach the recipient
        // field through addNumber here.
        recipientField.addNumber(number);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the reply to openContacts (request code 10) when the user picked a contact;
        // cancelled picks and other requests are ignored. The chosen number is read from the
        // "number" extra.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            String number = data.getStringExtra("number");
            setRecipientNumber(number);
        }
    }

    protected void setToolbarTitle(@StringRes int titleResId) {
        // Assumes the host is an AppCompatActivity. When there is no support action bar, the title
        // is left as it is.
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(titleResId);
        }
    }

    protected void setSendButtonText(@StringRes int stringResId) {
        sendButton.setText(stringResId);
    }

    /**
     * Checks every rule before returning instead of stopping at the first failure, so all problems
     * are marked at once. An empty recipient field gets the required-line background and a warning
     * icon, which the recipient watcher removes again once typing starts at offset 0.
     */
    protected boolean validateFields() {
        boolean success = true;
        if (recipientField.getText().length() == 0) {
            recipientContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_line_edit_text_required));
            FontIconDrawable requiredIcon = FontIconDrawable.create(getContext(), R.xml.required_field);
            recipientField.setCompoundDrawables(null, null, requiredIcon, null);
            success = false;
        }

        if (!checkRequiredFields(attentionField, subjectField, messageField)) {
            success = false;
        }

        return success;
    }

    /**
     * Passes the group when all the fields are filled or all are empty; only a partly filled group
     * fails, and then each empty field is marked. Example: attention and subject filled with
     * message empty gives 1 empty of 3, so message is marked and false is returned; all three
     * empty gives 3 of 3 and passes.
     */
    private boolean checkRequiredFields(RequiredEditText... requiredEditTexts) {
        int numberOfEmptyFields = 0;
        for (RequiredEditText requiredEditText : requiredEditTexts) {
            if (requiredEditText.getText().length() == 0) {
                numberOfEmptyFields++;
            }
        }

        if (numberOfEmptyFields == requiredEditTexts.length || numberOfEmptyFields == 0) {
            return true;
        }

        for (RequiredEditText requiredEditText : requiredEditTexts) {
            requiredEditText.markRequiredIfEmpty();
        }

        return false;
    }

    /**
     * Called by onSendClicked only after validateFields returns true; subclasses build and
     * dispatch the request here.
     */
    protected abstract void sendFax();

    final void onSendClicked() {
        // The analytics event is named after the button's current label, which subclasses change
        // through setSendButtonText, so different labels are logged as different events. The
        // keyboard is hidden whether or not validation passes.
        AnalyticsDispatcher.getInstance().trackEvent(sendButton.getText().toString());
        KeyboardUtils.hideKeyboardFor(FaxDetailsFragment.this);
        if (validateFields()) {
            sendFax();
        }
    }

    private void openContacts() {
        AnalyticsDispatcher.getInstance().trackEvent("Add contact");
        Intent intent = new Intent(getContext(), ContactsActivity.class);
        // Request code 10 must match the check in onActivityResult. The fragment starts the
        // activity itself, so the result is delivered back to this fragment.
        startActivityForResult(intent, 10);
    }

    /**
     * Send button (SendButtonClickListener): checks the fields and sends.
     */
    static void onSendButtonClick(FaxDetailsFragment owner, View view) {
        owner.onSendClicked();
    }

    /**
     * Arrow beside the sender number (SpinnerArrowClickListener): opens the number spinner as a tap on
     * the spinner itself would.
     */
    static void onSpinnerArrowClick(FaxDetailsFragment owner, View view) {
        owner.senderNumberSpinner.performClick();
    }

    /**
     * Add-contact button (AddContactClickListener): picks a recipient from the contacts.
     */
    static void onAddContactClick(FaxDetailsFragment owner, View view) {
        owner.openContacts();
    }

    /**
     * Runs each time the sender number spinner opens (SingletonClickListener): the keyboard is
     * hidden so it doesn't cover the drop-down.
     */
    static void onSingletonClick(View view) {
        KeyboardUtils.hideSoftInput(view.getContext(), view.getWindowToken());
    }

    /**
     * Runs first in onCreateView. The casts require the layout's views to have exactly these
     * types; otherwise a ClassCastException is thrown.
     */
    private void bindViews(View fragmentView) {
        recipientField = (NumberEditText) fragmentView.findViewById(R.id.enterRecipient);
        senderNumberSpinner = (CustomSpinner) fragmentView.findViewById(R.id.senderNumber);
        attentionField = (RequiredEditText) fragmentView.findViewById(R.id.attention);
        subjectField = (RequiredEditText) fragmentView.findViewById(R.id.subject);
        messageField = (RequiredEditText) fragmentView.findViewById(R.id.message);
        senderNameField = (EditText) fragmentView.findViewById(R.id.senderName);
        senderCompanyField = (EditText) fragmentView.findViewById(R.id.senderCompany);
        sendButton = (TextView) fragmentView.findViewById(R.id.sendFaxButton);
        remainingCountView = (TextView) fragmentView.findViewById(R.id.remaining);
        recipientContainer = (LinearLayout) fragmentView.findViewById(R.id.recipientContainer);
    }
}
