package com.elromex.starcommon.api;

final class CustomersFetcher implements io.reactivex.functions.Function {
    private final ApiClient client;

    private CustomersFetcher(ApiClient client) {
        this.client = client;
    }

    public static io.reactivex.functions.Function create(ApiClient client) {
        return new CustomersFetcher(client);
    }

    @Override
    public Object apply(Object obj) {
        return client.fetchCustomers(((Integer) obj).intValue());
    }
}
