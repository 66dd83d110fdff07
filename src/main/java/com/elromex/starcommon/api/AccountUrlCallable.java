package com.elromex.starcommon.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Defers building the account URL for the given value until call time.
 */
final class AccountUrlCallable implements Callable
{
    private final int value;

    private AccountUrlCallable(final int value)
    {
        this.value = value;
    }

    public static Callable create(final int value)
    {
        return new AccountUrlCallable(value);
    }

    @Override
    public Object call() throws MalformedURLException
    {
        // Can throw MalformedURLException, which becomes a stream error.
        return ApiClient.buildUsersUrl(this.value);
    }
}
