/*
 * Shows a reorderable, editable list of contact sources and returns a phone number picked from the
 * device contacts. onCreateView builds a ContactSectionAdapter from buildSections, wraps it in
 * swipe and drag-drop managers, and registers a ContentObserver that rebuilds the sections
 * whenever it is notified; setDataSource triggers the same rebuild once an adapter exists. A
 * device pick arrives in onActivityResult and goes to deliverPickedContact, which either asks for
 * READ_CONTACTS and resumes from onRequestPermissionsResult, or reads the number and passes it to
 * selectionCallback. pickedUri holds the pending contact between these steps and across
 * recreation. Helper classes in this package use the package-private context, adapter and log
 * fields.
 */
package com.elromex.starcommon.ui.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elromex.starcommon.R;
import com.elromex.starcommon.contacts.ContactUris;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.models.Group;
import com.elromex.starcommon.models.Location;
import com.elromex.starcommon.ui.pager.PageFragment;
import com.elromex.starcommon.ui.pager.ValueCallback;
import com.elromex.starcommon.ui.widget.CustomToolbar;
import com.elromex.starcommon.utils.PermissionUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactPickerFragment extends PageFragment implements CustomToolbar.ToolbarItemProvider, CustomToolbar.TitleProvider
{
    /**
     * Request code for the device contact picker.
     */
    static final int PICK_CONTACT = 1;
    /**
     * Matched only in onRequestPermissionsResult, which then retries deliverPickedContact.
     */
    private static final int REQUEST_READ_CONTACTS_PERMISSION = 2;
    /**
     * SectionValueListener also uses this logger to record the location order before and after a
     * move.
     */
    static Logger log = LoggerFactory.getLogger(ContactPickerFragment.class);

    /**
     * Interface for fetching data from a data store.
     */
    public interface DataSource
    {
        /**
         * May return null; buildSections then adds no location rows. A non-null cursor is closed
         * after it has been iterated.
         */
        IterableCursor<Location> getLocations();

        /**
         * buildSections iterates and closes the returned cursor without checking for null.
         */
        IterableCursor<Group> getGroups();
    }

    /**
     * Stays null until applyPageState runs; after that it is never null.
     */
    private String title;
    /**
     * When null, getLeftItem returns no item and no Cancel button appears.
     */
    private View.OnClickListener cancelListener;
    /**
     * Receives the picked phone number. If it is null, the number is read and then dropped.
     */
    private ValueCallback<String> selectionCallback;


    @Override
    public String getTitle()
    {
        return title;
    }


    @Override
    public CustomToolbar.ToolbarItem getLeftItem()
    {
        if(cancelListener != null)
        {
            return new CustomToolbar.ToolbarItem("Cancel", cancelListener);
        }
        else
        {
            return null;
        }
    }

    @Override
    public CustomToolbar.ToolbarItem getRightItem()
    {
        // A new listener is created on each call. It flips the adapter's editing mode and relabels
        // the clicked view.
        return new CustomToolbar.ToolbarItem("Edit", EditToggleListener.create(this));
    }

    @Override
    public void applyPageState(Bundle pageState)
    {
        // Falls back to an empty title when the page state has no "title" key.
        title = pageState.getString("title", "");
    }

    public void setCancelListener(View.OnClickListener listener)
    {
        this.cancelListener = listener;
    }

    public void setSelectionListener(ValueCallback<String> selectionCallback)
    {
        this.selectionCallback = selectionCallback;
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, and onChange
     * is delivered there.
     */
    private final ContentObserver contactObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            // Before onCreateView there is no adapter; onCreateView builds the sections itself.
            if(adapter != null)
            {
                adapter.setSections(buildSections());
                adapter.refresh();
            }
        }
    };

    /**
     * Set from getActivity in onCreateView. The helper actions and callbacks read it, so it is
     * null until the view exists.
     */
    Context context;
    private DataSource dataSource;
    /**
     * Created in onCreateView. Every path that refreshes it checks for null first.
     */
    ContactSectionAdapter adapter;

    /**
     * Sets the ContactPickerFragment's dataSource. The dataSource may be supplied any time
     * before or after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} is called.
     *
     * @param dataSource The DataSource that will supply this fragment.
     */
    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;

        // With no adapter yet, the new source is picked up when onCreateView calls buildSections.
        if(adapter != null)
        {
            adapter.setSections(buildSections());
            adapter.refresh();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        context = getActivity();

        View v = inflater.inflate(R.layout.fragment_base_page_with_recycler, container, false);

        RecyclerView recycler = (RecyclerView)v.findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(context));

        RecyclerViewTouchActionGuardManager touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        // initialize draggable adapter
        adapter = new ContactSectionAdapter();
        // Hiding a location and persisting a reorder are both delegated to helpers that write to
        // ContactsDatabase.
        adapter.setIdCallback(ContactIdCallback.create(this));
        adapter.setValueListener(SectionValueListener.create(this));
        // This can be null when no data source has been set yet; setDataSource fills it in later.
        adapter.setSections(buildSections());

        RecyclerViewSwipeManager swipeManager = new RecyclerViewSwipeManager();

        // shadow on item while draggable
        RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        // The cast requires this drawable resource to be a nine-patch.
        NinePatchDrawable shadow = (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z3);
        dragDropManager.setDraggingItemShadowDrawable(shadow);

        // wrap adapters with managers
        recycler.setAdapter(swipeManager.createWrappedAdapter(dragDropManager.createWrappedAdapter(adapter)));

        // animations between item operations
        GeneralItemAnimator itemAnimator = new SwipeDismissItemAnimator();
        // Change animations are turned off on the SwipeDismissItemAnimator, so a refresh that
        // changes items does not play a change animation.
        itemAnimator.setSupportsChangeAnimations(false);
        recycler.setItemAnimator(itemAnimator);

        // Divider with left padding because of icons.
        recycler.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(context, R.drawable.list_divider_with_left_padding),true));

        // Attach the managers to the list recycler
        touchGuardManager.attachRecyclerView(recycler);
        // Attached after setAdapter, following the wrapped adapter set above.
        swipeManager.attachRecyclerView(recycler);
        dragDropManager.attachRecyclerView(recycler);

        // Registered here and unregistered in onDestroyView(); each view creation registers once,
        // so the two calls must stay paired.
        getContext().getContentResolver().registerContentObserver(ContactUris.userExtensionGroupExtensionUri, false, contactObserver);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Balances the registration in onCreateView, so a recreated view never leaves an extra
        // observer registered.
        getContext().getContentResolver().unregisterContentObserver(contactObserver);
    }

    // regenerate the sections with up to date data; the location and group cursors are closed here
    private ContactSections buildSections()
    {
        // getString needs an attached fragment; when detached or without a source, null is
        // returned and the adapter receives null sections.
        if(dataSource != null && isAdded())
        {
            IterableCursor<Location> locations = dataSource.getLocations();
            IterableCursor<Group> groups = dataSource.getGroups();

            ContactSections.Builder sectionsBuilder = new ContactSections.Builder()
                .addItem(getString(R.string.item_device_contacts), FontIconDrawable.create(context, R.xml.fi_mobile), PickDeviceContactsAction.create(this))
                .addItem(getString(R.string.item_favorites), FontIconDrawable.create(context, R.xml.fi_star), ShowFavoritesAction.create(this))
                .addItem(getString(R.string.item_company_contacts), FontIconDrawable.create(context, R.xml.fi_users), ShowCompanyContactsAction.create(this));

            // One drawable instance is shared by every location row.
            FontIconDrawable building = FontIconDrawable.create(context, R.xml.fi_building);

            if(locations != null)
            {
                for(Location location : locations)
                {
                    String name = location.getName();
                    Integer id = location.getId();
                    // Each row gets its own ShowLocationAction, which captures that location's
                    // name and id for when it is opened.
                    sectionsBuilder.addLocation(location.getId(), name, building, ShowLocationAction.create(this, name, id));
                }

                // Closed only when it is non-null, after every location has been added.
                locations.close();
            }

            // The groups header row has a null action.
            sectionsBuilder.addItem(getString(R.string.item_groups), FontIconDrawable.create(context, R.xml.fi_users), null);

            FontIconDrawable group = FontIconDrawable.create(context, R.xml.fi_group);
            for(Group g: groups)
            {
                String name = g.getName();
                sectionsBuilder.addGroup(name, group, ShowGroupAction.create(this, name, g.getId()));
            }

            groups.close();

            return sectionsBuilder.build();
        }

        // For example, this is reached when setDataSource runs while the fragment is detached.
        return null;
    }

    /**
     * Holds the contact waiting for delivery; null when nothing is pending.
     */
    private Uri pickedUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A picked contact awaiting the permission result survives the fragment's recreation.
        if(savedInstanceState != null)
        {
            // Restores a pick that was waiting on the permission dialog when the fragment was
            // recreated.
            pickedUri = savedInstanceState.getParcelable("pickedUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pickedUri", pickedUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled picks and other request codes are ignored, and pickedUri is left unchanged.
        if(requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK)
        {
            Uri contactUri = data.getData();

            if(contactUri == null)
            {
                // A successful result with no data URI delivers nothing.
                return;
            }

            // Stored before the permission check so that a later grant can resume with the same
            // contact.
            pickedUri = contactUri;
            deliverPickedContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == REQUEST_READ_CONTACTS_PERMISSION)
        {
            if(PermissionUtils.allGranted(grantResults))
            {
                deliverPickedContact();
            }
            else
            {
                // On denial no number is delivered and pickedUri is not cleared.
                Toast.makeText(getContext(), "Can't read contact, requires permissions rejected", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void deliverPickedContact()
    {
        // Only READ_CONTACTS is checked; an empty array means it is already granted.
        String[] ungranted = PermissionUtils.getUngrantedPermissions(getContext(), new String[]{ Manifest.permission.READ_CONTACTS });

        if(ungranted.length > 0)
        {
            // Delivery stops here and resumes when onRequestPermissionsResult calls this method
            // again after a grant.
            PermissionUtils.requestPermissions(this, ungranted, REQUEST_READ_CONTACTS_PERMISSION);
        }
        else
        {
            String phoneNumber = readPhoneNumber(pickedUri);
            // Cleared after reading so that a later permission result cannot deliver the same
            // contact again.
            pickedUri = null;

            if(selectionCallback != null)
            {
                selectionCallback.accept(phoneNumber);
            }
        }
    }

    private String readPhoneNumber(Uri uri)
    {
        // The last path segment of the picked URI is used as the Phone row's _id; for example, a
        // URI ending in /42 queries _id = "42".
        String contactId = uri.getLastPathSegment();
        Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id = ?", new String[]{ contactId }, null);

        // Stays empty when the query returns no cursor or no rows.
        String phoneNumber = "";

        if(c != null)
        {
            int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // Only the first matching row is read.
            if(c.moveToFirst())
            {
                phoneNumber = c.getString(phoneIndex);
            }
            c.close();
        }

        return phoneNumber;
    }

}
