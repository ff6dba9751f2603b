/*
 * Stand-in for org.apache.http.client.methods.HttpGet (Apache HttpClient, absent from
 * android-all): an HTTP GET request for a URI.
 */
package org.apache.http.client.methods;

import java.net.URI;

public class HttpGet {
    private final URI uri;

    public HttpGet(String uri) {
        this.uri = URI.create(uri);
    }

    public URI getURI() {
        return uri;
    }

    public String getMethod() {
        return "GET";
    }
}
