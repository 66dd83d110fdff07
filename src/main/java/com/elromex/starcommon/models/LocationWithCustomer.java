package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A location as listed in the user details; the customer properties are not read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationWithCustomer extends Location {
}
