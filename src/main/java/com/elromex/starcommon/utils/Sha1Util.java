/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as 40 lowercase hex characters.
 * On any failure, including null input, it logs the error and returns an empty string.
 */
package com.elromex.starcommon.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sha1Util {

    private static final Logger log = LoggerFactory.getLogger(Sha1Util.class);

    public static String sha1(String datum) {
        String ans = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            byte[] buffer = datum.getBytes("utf8");
            md.update(buffer);
            byte[] digest = md.digest();
            ans = new String(org.apache.commons.codec.binary.Hex.encodeHex(digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | NullPointerException e) {
            log.error("Failed to generate SHA1 hash\n", e);
        }
        return ans;
    }

}
