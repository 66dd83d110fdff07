package com.elromex.starcommon.utils;

public class Bootstrap extends org.apache.commons.lang3.time.StopWatch {

    public static Bootstrap create() {
        // Runs start() before handing the instance out, so callers always get one that has been
        // through it.
        Bootstrap b = new Bootstrap();
        b.start();
        return b;
    }

}
