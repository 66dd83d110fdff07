package com.elromex.starfax.api2;

import com.elromex.starcommon.config.ServerConfig;

/**
 * The app's server config, set by StarFaxApplication.
 */
public class ApiConfig extends ServerConfig {
}
