/*
 * Creates a new SDEclipseCategoryImpl on every call, named after a class's qualified name or the
 * given string; init and shutdown do nothing.
 */
package com.altabex.util;

public class SDEclipseLogger implements SDLoggerInterface {

    public SDEclipseLogger() {
    }

    public void init() {
    }

    public void shutdown() {
    }

    public SDCategory getInstance(Class sdClass) {
        SDCategory cat = new SDEclipseCategoryImpl();
        cat.setClassObj(sdClass);
        return cat;
    }

    public SDCategory getInstance(String name) {
        SDCategory cat = new SDEclipseCategoryImpl();
        cat.setName(name);
        return cat;
    }

}
