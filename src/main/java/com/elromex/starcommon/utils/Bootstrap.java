package com.elromex.starcommon.utils;

public class Bootstrap extends org.a.a.c.c.f {

    public static Bootstrap create() {
        // Runs b() before handing the instance out, so callers always get one that has been
        // through it.
        Bootstrap b = new Bootstrap();
        b.b();
        return b;
    }

}
