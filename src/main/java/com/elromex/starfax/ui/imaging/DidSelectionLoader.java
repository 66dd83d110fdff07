/*
 * Builds the user's fax numbers and picks the default one. Every number goes through the dial plan
 * parser, and a stored default that no longer matches is replaced and saved again.
 */
package com.elromex.starfax.ui.imaging;

import android.content.Context;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.UserDid;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.dialplan.DialPlanParser;
import com.elromex.starcommon.utils.dialplan.DialPlanProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loader to get a list of phone numbers of the user
 */
public class DidSelectionLoader {

	public static class DidSelection {

		public final String defaultDid;
		public final List<String> dids;

		public DidSelection(String defaultDid, List<String> dids) {
			this.defaultDid = defaultDid;
			// The list is wrapped as a read-only view, not copied; loadSelection never changes it
			// afterwards.
			this.dids = Collections.unmodifiableList(dids);
		}
	}

	public static DidSelection loadSelection(Context context) {
		// A missing user id falls back to 0.
		Integer userId = new SettingsStore(context).getInt("UserID", "local", 0);
		IterableCursor<UserDid> didCursor = ContactsDatabase.getInstance(context).getUserDidsByUserId(userId);
		DialPlanParser dialplanParser = DialPlanProvider.get(context);
		List<String> dids = new ArrayList<>();
		for (UserDid userDid : didCursor) {
			// Numbers are normalized the same way as the stored default below, so the contains
			// check compares like with like.
			dids.add(dialplanParser.parse(userDid.getDid(), false, true).getNumber());
		}
		didCursor.close();
		String defaultDid = "";
		// With no numbers the default stays empty and the setting is left untouched.
		if (dids.size() > 0) {
			SettingsStore defaultDidStore = new SettingsStore(context);
			defaultDid = dialplanParser.parse(defaultDidStore.getString("DefaultFaxDID", "remote", ""), false, true).getNumber();
			// An unset or stale default is replaced by the first number and saved; for example,
			// numbers [A, B] with stored default C give A.
			if (!dids.contains(defaultDid)) {
				defaultDid = dids.get(0);
				defaultDidStore.setString("DefaultFaxDID", defaultDid, "remote", true);
			}
		}
		return new DidSelection(defaultDid, dids);
	}
}
