/*
 * A client of an MBean server, reached through an MBeanServerConnection.
 */
package com.altabex.util;

import javax.management.MBeanServerConnection;

public class SDJMXClient {
    private final MBeanServerConnection connection;

    public SDJMXClient(MBeanServerConnection connection) {
        this.connection = connection;
    }

    public MBeanServerConnection getConnection() {
        return connection;
    }
}
