package com.elromex.starcommon.config;

/**
 * Holds the current server config; the application replaces it when its settings change.
 */
public class ConfigManager
{
    /**
     * The field is volatile so that a config set on one thread is seen by readers on other
     * threads.
     */
    private static volatile ServerConfig config = new ServerConfig();

    public static ServerConfig getConfig()
    {
        return config;
    }

    public static void setConfig(ServerConfig config)
    {
        ConfigManager.config = config;
    }
}
