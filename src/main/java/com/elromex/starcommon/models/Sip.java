package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * SIP credentials of an extension. No property is read yet; all are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Sip {
}
