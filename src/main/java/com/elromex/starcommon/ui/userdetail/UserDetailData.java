/*
 * Backs the user detail list by joining three sources into one index space: the rows of an
 * extension cursor, then the rows of a DID cursor, then the text and address items added through
 * the Builder. Extension and DID rows are wrapped in new SectionItems on every getItem call, each
 * titled with its group's header, while text items are stored once. Both cursors must be set
 * before getItem or getItemCount is called, and close releases them.
 */
package com.elromex.starcommon.ui.userdetail;

import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.UserDid;
import com.elromex.starcommon.ui.sticky.SectionItem;

import java.io.Closeable;
import java.util.ArrayList;

public class UserDetailData implements Closeable {
    private ArrayList<SectionItem> items = new ArrayList<>();
    private IterableCursor<Extension> extensions;
    private IterableCursor<UserDid> userDids;

    private String extensionHeader;
    private String didHeader;


    /**
     * The constructor that takes an existing UserDetailData edits that same instance, so build
     * returns the object that was passed in.
     */
    public static class Builder {
        private UserDetailData data;

        public Builder(UserDetailData data) {
            this.data = data;
        }

        public Builder() {
            this.data = new UserDetailData();
        }

        /**
         * Replaces the cursor and closes the previous one, which also stops its notifications.
         */
        public Builder withExtensions(IterableCursor<Extension> ext, String header) {
            // Closing the old cursor keeps a reload from leaving the previous extension cursor
            // open.
            if (data.extensions != null) {
                data.extensions.close();
            }
            data.extensions = ext;
            data.extensionHeader = header;
            return this;
        }

        public Builder withDids(IterableCursor<UserDid> dids, String header){
            data.userDids = dids;
            data.didHeader = header;
            return this;
        }

        /**
         * Text and address items keep the order they are added in and always follow every cursor
         * row; an email added before an address is shown above it.
         */
        public Builder addText(String text, String header) {
            TextItem item = new TextItem(header);
            item.text = text;
            data.items.add(item);
            return this;
        }

        public Builder addAddress(String address, String header) {
            AddressItem item = new AddressItem(header);
            item.address = address;
            data.items.add(item);
            return this;
        }

        public UserDetailData build() {
            return data;
        }
    }

    // Extensions come first, then DIDs, then the remaining text items
    public SectionItem getItem(int position) {
        // With 2 extensions and 1 DID, positions 0 and 1 are extensions, position 2 is DID index
        // 0, and position 3 maps to items index 0.
        if (position < extensions.getCount()) {
            ExtensionItem item = new ExtensionItem(extensionHeader);
            item.extension = extensions.get(position);
            return item;
        }
        if(position<extensions.getCount()+userDids.getCount()){
            DidItem item = new DidItem(didHeader);
            item.did = userDids.get(position-extensions.getCount());
            return item;
        }
        return items.get(position-extensions.getCount()-userDids.getCount());
    }

    /**
     * Either cursor may be null here, so an unfinished builder can still be closed.
     */
    @Override
    public void close() {
        if (extensions != null) {
            extensions.close();
        }
        if(userDids!=null){
            userDids.close();
        }
    }

    public int getItemCount() {
        return items.size() + extensions.getCount() + userDids.getCount();
    }

    /**
     * View types 0 to 3 set by these item classes are the values UserDetailAdapter switches on.
     */
    public static class ExtensionItem extends SectionItem {
        public Extension extension;
        public ExtensionItem(String title) {
            super(0, title);
        }
    }

    public static class TextItem extends SectionItem {
        public String text;

        public TextItem(String title) {
            super(1, title);
        }
    }

    public static class AddressItem extends SectionItem{
        public String address;

        public AddressItem(String title){
            super(2, title);
        }
    }

    public static class DidItem extends SectionItem{
        public UserDid did;

        public DidItem(String title){
            super(3, title);
        }
    }


}
