/*
 * Gives access to the shared ApiClient for components that hold a provider instead of the client.
 */
package com.elromex.starcommon.api;

public interface ApiProvider {
    ApiClient getApi();
}
