package com.nortetia.roav.utils;

/**
 * The one setting for the servers' address. Without it the code's own addresses stand. With the
 * system property "roav.server" (such as "http://127.0.0.1:8080"), every address keeps its path
 * and goes to that server instead: the start command and the tests point it at the stand-in
 * server on this machine. Read where an address constant is initialised, so the property is set
 * before those classes load.
 */
public final class ServerAddress {

    public static final String PROPERTY = "roav.server";

    private ServerAddress() {
    }

    public static String of(String address) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return address;
        }
        int host = address.indexOf("://");
        int path = address.indexOf('/', host < 0 ? 0 : host + 3);
        return server + (path < 0 ? "/" : address.substring(path));
    }
}
