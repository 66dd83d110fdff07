package com.elromex.starcommon.api;

final class CustomersFetcher implements b.b.d.g {
    private final ApiClient client;

    private CustomersFetcher(ApiClient client) {
        this.client = client;
    }

    public static b.b.d.g create(ApiClient client) {
        return new CustomersFetcher(client);
    }

    @Override
    public Object a(Object obj) {
        return client.fetchCustomers(((Integer) obj).intValue());
    }
}
