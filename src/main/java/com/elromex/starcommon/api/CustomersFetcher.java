/*
 * Links the stored user id to the customer fetch inside signIn. It takes the id produced by
 * UserIdCallable and returns client.fetchCustomers for that id.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.models.Customer;

import java.util.List;

final class CustomersFetcher implements io.reactivex.functions.Function<Integer, io.reactivex.Single<List<Customer>>> {
    private final ApiClient client;

    private CustomersFetcher(ApiClient client) {
        this.client = client;
    }

    public static io.reactivex.functions.Function<Integer, io.reactivex.Single<List<Customer>>> create(ApiClient client) {
        return new CustomersFetcher(client);
    }

    @Override
    public io.reactivex.Single<List<Customer>> apply(Integer userId) {
        return client.fetchCustomers(userId);
    }
}
