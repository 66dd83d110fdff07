/*
 * A Group with its member list, bound by Jackson, where each member keeps only a userId and
 * unknown JSON keys are ignored at both levels.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupWithUsers extends Group {

    /**
     * The JSON key "memberId" holds the array of member objects, each read into a User by its
     * userId property.
     */
    @JsonProperty("memberId")
    private List<User> users;

    public GroupWithUsers() {}

    public GroupWithUsers(Integer id, String name) {
        super(id, name);
    }

    public GroupWithUsers(Integer id, String name, List<User> users) {
        super(id, name);
        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Stores the given list reference in users as is; getUsers returns that same reference.
     */
    public void setExtensions(List<User> users) {
        this.users = users;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {

        private Integer userId;

        public User() {}

        public User(Integer userId) {
            this.userId = userId;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }
    }
}
