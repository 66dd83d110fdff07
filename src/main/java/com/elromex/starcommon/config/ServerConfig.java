package com.elromex.starcommon.config;

/**
 * The server the API talks to. Its base URL is the setting named by {@link #BASE_URL_PROPERTY},
 * which tests and the start point at the stub server on this machine.
 */
public class ServerConfig
{
    public static final String BASE_URL_PROPERTY = "starfax.server.url";

    public String getBaseUrl()
    {
        // The property is read on every call, so a value set later takes effect at once.
        return System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080");
    }
}
