/*
 * Stand-in for org.apache.http.conn.ClientConnectionManager (Apache HttpClient, absent from
 * android-all): the connections that a DefaultHttpClient stand-in holds.
 */
package org.apache.http.conn;

public interface ClientConnectionManager {
    void shutdown();
}
