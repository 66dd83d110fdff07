/*
 * Builds a URL from a base, a path template with {name} placeholders, and ordered query
 * parameters, set through chained calls before build. build fills the path, adds '?' and the
 * percent-encoded pairs when there are parameters, and joins the result to the base with one
 * slash. Slashes are stripped from both ends of the base and the path so that joining them never
 * doubles a slash.
 */
package com.elromex.starcommon.utils;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlBuilder {

    private static Logger log = LoggerFactory.getLogger(UrlBuilder.class);

    //Looking for `{paramName}` where `paramName` can't start with `<`
    private static Pattern placeholderPattern = Pattern.compile("\\{([^<]\\w+)\\}");

    /**
     * Stays null if setBaseUrl was never called or was given a malformed URL, and build then
     * throws NullPointerException.
     */
    private URL baseUrl;
    private String path = "";
    private HashMap<String, String> pathParams = new HashMap<>();
    /**
     * Insertion order is kept, so pairs appear in the order they were first put; putting an
     * existing key replaces its value in place.
     */
    private LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
    private boolean appendTime = false;

    public UrlBuilder setBaseUrl(String urlStr) {
        try {
            this.baseUrl = new URL(org.apache.commons.lang3.StringUtils.strip(urlStr, "/"));
        } catch (MalformedURLException e) {
            log.error("Failed to set base url", e);
        }

        return this;
    }

    public UrlBuilder setPath(String path) {
        this.path = org.apache.commons.lang3.StringUtils.strip(path, "/");
        return this;
    }

    public UrlBuilder putPathParam(String key, String value) {
        this.pathParams.put(key, value);
        return this;
    }

    public UrlBuilder putPathParam(String key, int value) {
        this.pathParams.put(key, Integer.toString(value));
        return this;
    }

    public UrlBuilder putQueryParam(String key, String value) {
        this.queryParams.put(key, value);
        return this;
    }

    public UrlBuilder putQueryParam(String key, int value) {
        this.queryParams.put(key, Integer.toString(value));
        return this;
    }

    public URL build() throws MalformedURLException {
        StringBuffer buf = new StringBuffer();
        appendPath(buf);
        appendQuery(buf);
        if (appendTime) {
            appendTime(buf);
        }
        return new URL(this.baseUrl.toString() + "/" + buf.toString());
    }

    private void appendPath(StringBuffer buf) {
        Matcher matcher = placeholderPattern.matcher(this.path);
        while (matcher.find()) {
            String paramName = matcher.group(1);
            // A placeholder with no value skips appendReplacement, so its literal {name} text is
            // copied out by the next appendReplacement or by appendTail.
            if (this.pathParams.containsKey(paramName)) {
                // quoteReplacement keeps any $ or backslash in a value literal instead of letting
                // it be read as a group reference.
                String paramValue = Matcher.quoteReplacement(this.pathParams.get(paramName));
                matcher.appendReplacement(buf, paramValue);
            }
        }
        matcher.appendTail(buf);

        // The condition reduces to "the buffer does not end with '?'", so a path such as "search?"
        // is not given a second question mark.
        if (!this.queryParams.isEmpty()) {
            if ((buf.length() > 0 && buf.charAt(buf.length() - 1) != '?')
                    || buf.length() == 0) {
                buf.append('?');
            }
        }
    }

    private void appendQuery(StringBuffer buf) {
        int itemCount = 0;
        for (Map.Entry<String, String> entry : this.queryParams.entrySet()) {
            // Keys and values are percent-encoded, so an '&' or '=' inside them cannot split a
            // pair.
            buf.append(Uri.encode(entry.getKey()));
            buf.append("=");
            buf.append(Uri.encode(entry.getValue()));
            itemCount++;
            // '&' goes only between pairs, giving a=1&b=2 with no trailing separator.
            if (itemCount < this.queryParams.size()) {
                buf.append("&");
            }
        }
    }

    private void appendTime(StringBuffer buf) {
        Calendar timeStamp = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long currentTime = timeStamp.getTimeInMillis();
        buf.append("&time=");
        buf.append(currentTime);
    }

}
