/*
 * Turns a user JSON object into a User entity. It first binds the JSON into the private
 * UserResponse holder, then copies each field onto the entity and renames the address fields on
 * the way, for example zip becomes the postal code and countryName the country. Status and status
 * message come from the optional nested firstcontactUsersInfo object.
 */
package com.elromex.starcommon.models.deserializers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.elromex.starcommon.models.User;

import java.io.IOException;

public class UserDeserializer extends JsonDeserializer<User> {
    @Override
    public User deserialize(final JsonParser parser, final DeserializationContext context) throws IOException {
        UserResponse user = parser.readValueAs(UserResponse.class);
        User userEntity = new User();
        userEntity.setId(user.id);
        userEntity.setAddressCity(user.city);
        userEntity.setAddressCountry(user.countryName);
        userEntity.setAddressPostalCode(user.zip);
        userEntity.setAddressStateId(user.stateId);
        userEntity.setAddressStreet1(user.address);
        userEntity.setAddressStreet2(user.address2);
        userEntity.setAddressType(user.addressType);
        userEntity.setEmail(user.email);
        userEntity.setFirstName(user.firstName);
        userEntity.setLastName(user.lastName);
        userEntity.setPrefix(user.prefix);
        // The nested info object may be absent, and then status and status message are left unset
        // on the entity instead of causing a failure.
        if (user.firstcontactUsersInfo != null) {
            userEntity.setStatus(user.firstcontactUsersInfo.status);
            userEntity.setStatusMessage(user.firstcontactUsersInfo.statusMessage);
        }
        userEntity.setSuffix(user.suffix);
        userEntity.setTitle(user.title);
        return userEntity;
    }

    /**
     * Extra properties in the user JSON are ignored, so fields not listed here do not break the
     * read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class UserResponse {
        public Integer id;
        public String firstName;
        public String lastName;
        public String prefix;
        public String title;
        public String email;
        public String address;
        public String address2;
        public String city;
        public String stateId;
        public String zip;
        public String countryName;
        public String addressType;
        public String suffix;

        public UserInfo firstcontactUsersInfo;

        /**
         * status is a primitive int, so when the nested object is present but has no status, it
         * reads as 0.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserInfo {
            public int status;
            public String statusMessage;
        }
    }
}
