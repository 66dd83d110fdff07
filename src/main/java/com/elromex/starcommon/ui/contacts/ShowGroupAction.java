/*
 * Opens page 1 of the pager for one group, passing the group's name as "title" and its id as
 * "groupID". No analytics event is recorded.
 */
package com.elromex.starcommon.ui.contacts;

import android.os.Bundle;

final class ShowGroupAction implements Runnable
{
    private final ContactPickerFragment fragment;
    private final String groupName;
    /**
     * Fixed when buildSections creates the row, so the page opens for the group as it was when the
     * list was built.
     */
    private final Integer groupId;

    private ShowGroupAction(final ContactPickerFragment fragment, final String groupName, final Integer groupId)
    {
        this.fragment = fragment;
        this.groupName = groupName;
        this.groupId = groupId;
    }

    public static Runnable create(final ContactPickerFragment fragment, final String groupName, final Integer groupId)
    {
        return new ShowGroupAction(fragment, groupName, groupId);
    }

    @Override
    public void run()
    {
        Bundle args = new Bundle();
        args.putString("title", groupName);
        // putInt unboxes the Integer, so a null group id would throw here.
        args.putInt("groupID", groupId);

        fragment.getPagerCallback().onNewPage(1, args);
    }
}
