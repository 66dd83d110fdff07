/*
 * Stores the user's customer after sign-in: the first customer's id and name go into the "local"
 * scope of the client's SettingsStore. An empty list stores nothing, so earlier values stay in
 * place. With more than one customer, only the first is kept and a warning is logged.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.models.Customer;

import java.util.List;

final class CustomerSaver implements io.reactivex.functions.Consumer<List<Customer>> {
    private final ApiClient client;

    private CustomerSaver(ApiClient client) {
        this.client = client;
    }

    public static io.reactivex.functions.Consumer<List<Customer>> create(ApiClient client) {
        return new CustomerSaver(client);
    }

    @Override
    public void accept(List<Customer> customers) {
        if(customers.size() > 0) {
            Customer customer = customers.get(0);
            client.settings.setInteger("CustomerID", customer.getId(), "local");
            client.settings.setString("CustomerName", customer.getName(), "local");
            if(customers.size() > 1)
                ApiClient.LOG.warn("More than one customers for user");
        }
    }
}
