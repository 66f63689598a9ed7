package com.gensee.net;

/**
 * The one setting for the fixed server addresses in the code: the Java system property
 * "eschool.server", e.g. "http://127.0.0.1:8080". When it is set, it takes the place of the scheme,
 * host and port of a fixed address, and the path stays; when it is not set, the address is used as
 * given.
 */
public class ServerAddress {
    public static final String PROPERTY = "eschool.server";

    /**
     * "https://school-service.example/a/b?c=1" with eschool.server=http://127.0.0.1:8080 gives
     * "http://127.0.0.1:8080/a/b?c=1".
     */
    public static String of(String address) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0 || address == null) {
            return address;
        }
        int hostStart = address.indexOf("://");
        int pathStart = address.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return server + (pathStart < 0 ? "" : address.substring(pathStart));
    }
}
