/*
 * Jackson-bound description of a SIP server (hostname, voice platform, IPv6 address) with value
 * equality, so two instances parsed from the same data compare equal and hash alike.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.elromex.starcommon.utils.EqualityUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SipServer {

    private String hostname;
    private String voicePlatform;
    private String ipv6;

    public String getHostname() {
        return hostname;
    }

    public String getVoicePlatform() {
        return voicePlatform;
    }

    public String getIpv6() {
        return ipv6;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setVoicePlatform(String voicePlatform) {
        this.voicePlatform = voicePlatform;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals a
     * SipServer; the fields are then compared in order, stopping at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SipServer sipServer = (SipServer) o;

        if (!EqualityUtils.equal(hostname, sipServer.hostname)) return false;
        if (!EqualityUtils.equal(voicePlatform, sipServer.voicePlatform)) return false;
        return EqualityUtils.equal(ipv6, sipServer.ipv6);

    }

    /**
     * Hashes the same three fields that equals compares, so equal objects share a hash and can be
     * used as HashMap keys or HashSet members.
     */
    @Override
    public int hashCode() {
    return EqualityUtils.hash(hostname, voicePlatform, ipv6);
    }
}
