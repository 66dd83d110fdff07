package com.elromex.starcommon.fonticon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Helpers for telling font-icon resources from ordinary drawables.
 */
public class FontIconUtils {

    private FontIconUtils() {
    }

    /**
     * Tells whether a resource can be given to {@link FontIconDrawable#create}: a string holding
     * the glyph, or an xml resource with a {@code <font-icon>} root.
     *
     * @param context context the resource is read from
     * @param resId   resource id, 0 gives false
     */
    public static boolean isFontIcon(Context context, int resId) {
        if (resId == 0) {
            return false;
        }

        Resources res = context.getResources();
        String type;
        try {
            // An id these resources do not know gives false instead of throwing.
            type = res.getResourceTypeName(resId);
        } catch (Resources.NotFoundException e) {
            return false;
        }

        if ("string".equals(type)) {
            // Any string resource counts; its content is not checked to be a glyph.
            return true;
        }
        if (!"xml".equals(type)) {
            return false;
        }

        XmlResourceParser parser = res.getXml(resId);
        try {
            int eventType;
            while ((eventType = parser.next()) != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                // Skips to the root element.
            }
            // Only the root element's name is checked, the same rule FontIconDrawable.create
            // applies; its attributes are not checked.
            return eventType == XmlPullParser.START_TAG && FontIconDrawable.TAG_FONT_ICON.equals(parser.getName());
        } catch (XmlPullParserException | IOException e) {
            // A malformed or unreadable xml resource is reported as not a font icon.
            return false;
        } finally {
            parser.close();
        }
    }
}
