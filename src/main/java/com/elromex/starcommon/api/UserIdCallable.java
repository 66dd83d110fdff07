/*
 * Reads the user id that onUserInfoReceived stored under UserID in the local scope. It returns 0
 * when no id is stored, and in signIn that 0 is passed on to fetchCustomers.
 */
package com.elromex.starcommon.api;

import java.util.concurrent.Callable;

final class UserIdCallable implements Callable<Integer> {
    private final ApiClient client;

    private UserIdCallable(ApiClient client) {
        this.client = client;
    }

    public static Callable<Integer> create(ApiClient client) {
        return new UserIdCallable(client);
    }

    @Override
    public Integer call() {
        return client.settings.getInt("UserID", "local", 0);
    }
}
