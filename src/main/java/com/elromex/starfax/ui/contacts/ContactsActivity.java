/*
 * Hosts a ContactsFragment in R.id.fragmentContainer and wires its callbacks: phone clicks place a
 * call, fax clicks and contact picks both end the activity with the chosen number as its result,
 * and the back icon closes it. Each listener holds this activity and calls back into returnNumber
 * or finish.
 */
package com.elromex.starfax.ui.contacts;

import android.content.Intent;
import android.os.Bundle;

import com.elromex.starcommon.ui.BaseActivity;
import com.elromex.starcommon.ui.widget.BackPressGuard;
import com.elromex.starfax.R;

public class ContactsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        ContactsFragment fragment = new ContactsFragment();
        fragment.setPhoneClickListener(CallNumberListener.create(this));
        fragment.setFaxClickListener(PickNumberListener.create(this));
        fragment.setContactPickListener(ReturnNumberListener.create(this));
        fragment.setBackListener(BackButtonListener.create(this));
        // Must be set before the commit below, because the fragment reads it only when its view is
        // created.
        fragment.setShowBackIcon(true);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment instanceof BackPressGuard && !((BackPressGuard) fragment).isDismissible()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns a number as a result of this activity.
     *
     * @param number The number of selected user.
     */
    void returnNumber(String number) {
        Intent intent = new Intent();
        intent.putExtra("number", number);
        // Callers read the chosen number from the "number" extra of the result intent, which is
        // sent with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

}
