/*
 * Binds one contact row: the name, an optional status message, two status icons and a trailing
 * arrow, all drawn with font icons created in the constructor. ContactsAdapter fills it through
 * the setters, which map raw user and extension status codes to icon states or hide both icons
 * together.
 */
package com.elromex.starcommon.ui.contacts.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.ui.sticky.SectionViewHolder;
import com.elromex.starcommon.ui.widget.ExtensionStatusIcon;
import com.elromex.starcommon.ui.widget.UserStatusIcon;

public class UserViewHolder extends SectionViewHolder {
    private TextView titleView;
    private TextView statusMessageView;
    private ExtensionStatusIcon extensionStatusIcon;
    private UserStatusIcon userStatusIcon;

    public UserViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title);
        statusMessageView = (TextView) itemView.findViewById(R.id.statusMessage);
        extensionStatusIcon = (ExtensionStatusIcon) itemView.findViewById(R.id.iconExtensionStatus);
        userStatusIcon = (UserStatusIcon) itemView.findViewById(R.id.iconUserStatus);
        ImageView iconArrow = (ImageView) itemView.findViewById(R.id.iconArrow);

        Context context = itemView.getContext();
        FontIconDrawable icon;

        // The phone icon tints through a color state list and gets an explicit size from the list
        // icon dimension.
        icon = FontIconDrawable.create(context, R.string.fi_phone);
        icon.setColor(ContextCompat.getColorStateList(context, R.color.extension_state_icon_colors));
        float iconSize = context.getResources().getDimension(R.dimen.default_list_item_icon_size);
        icon.setSize(iconSize);
        extensionStatusIcon.setImageDrawable(icon);

        // The user icon also uses a color state list but keeps its default size.
        icon = FontIconDrawable.create(context, R.string.fi_user);
        icon.setColor(ContextCompat.getColorStateList(context, R.color.user_state_icon_colors));
        userStatusIcon.setImageDrawable(icon);

        icon = FontIconDrawable.create(context, R.string.fi_angle_right);
        icon.setColor(ContextCompat.getColor(context, R.color.next_arrow));
        // The arrow is set as the view background, with a single fixed color.
        iconArrow.setBackground(icon);
    }

    public void setTitle(String userName) {
        titleView.setText(userName);
    }

    public void setStatusMessage(String message) {
        // TextUtils.isEmpty treats null as empty, so null or "" hides the line with GONE rather
        // than leaving a blank gap.
        if (!TextUtils.isEmpty(message)) {
            statusMessageView.setText(message);
            statusMessageView.setVisibility(View.VISIBLE);
        } else {
            statusMessageView.setVisibility(View.GONE);
        }
    }

    public void setUserStatus(int status) {
        // 100 maps to AVAILABLE and 200 to UNAVAILABLE; any other code, including 0, shows
        // UNKNOWN.
        switch (status) {
        case 100: {
            userStatusIcon.setUserStatus(UserStatusIcon.UserStatus.AVAILABLE);
            break;
        }
        case 200: {
            userStatusIcon.setUserStatus(UserStatusIcon.UserStatus.UNAVAILABLE);
            break;
        }
        default: {
            userStatusIcon.setUserStatus(UserStatusIcon.UserStatus.UNKNOWN);
            break;
        }
        }
    }

    public void setExtensionStatus(int status) {
        // Codes 0, 100, 200 and 300 map to REGISTERED, BUSY, DIALING and RINGING; every other
        // value, e.g. 400 or -1, falls back to UNREGISTERED.
        switch (status) {
        case 0: {
            extensionStatusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.REGISTERED);
            break;
        }
        case 100: {
            extensionStatusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.BUSY);
            break;
        }
        case 200: {
            extensionStatusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.DIALING);
            break;
        }
        case 300: {
            extensionStatusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.RINGING);
            break;
        }
        default: {
            extensionStatusIcon.setExtensionStatus(ExtensionStatusIcon.ExtensionStatus.UNREGISTERED);
            break;
        }
        }
    }

    public void setStatusHidden(boolean hide) {
        // Both icons always get the same visibility, and true uses GONE so that they take no
        // layout space.
        extensionStatusIcon.setVisibility(hide ? View.GONE : View.VISIBLE);
        userStatusIcon.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
