/*
 * Reconfigures the SLF4J logging context from a logback.xml asset; each cast assumes Logback is
 * the bound SLF4J implementation.
 */
package com.elromex.starcommon.utils.logback;

import android.content.res.AssetManager;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.LoggerFactory;

public class LogbackConfigurator {
    public static void configure(AssetManager assets) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset drops the current appenders and loggers so the file applies to a clean context; if
        // opening or parsing fails, the error is only printed and the context stays reset.
        context.reset();

        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);

        try (InputStream configStream = assets.open("logback.xml")) {
            configurator.doConfigure(configStream);
        } catch (IOException | JoranException e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        ((LoggerContext) LoggerFactory.getILoggerFactory()).stop();
    }

    /**
     * Reloads the configuration and then starts the context again, the counterpart of stop.
     */
    public static void restart(AssetManager assets) {
        configure(assets);
        ((LoggerContext) LoggerFactory.getILoggerFactory()).start();
    }
}
