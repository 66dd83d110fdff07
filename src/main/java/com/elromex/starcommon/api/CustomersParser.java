/*
 * A ResponseParser whose instances each carry one int, so a new parser is needed for each distinct
 * value, unlike the shared parser singletons.
 */
package com.elromex.starcommon.api;

import java.io.IOException;

/**
 * Parser that passes its fixed value with the body to ApiClient.parseCustomers.
 */
final class CustomersParser implements ApiClient2.ResponseParser
{
    /**
     * Passed unchanged as the first argument on every parse.
     */
    private final int value;

    private CustomersParser(final int value)
    {
        this.value = value;
    }

    public static ApiClient2.ResponseParser create(final int value)
    {
        return new CustomersParser(value);
    }

    @Override
    public Object parse(final byte[] response) throws IOException
    {
        return ApiClient.parseCustomers(this.value, response);
    }
}
