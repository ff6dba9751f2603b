/*
 * Stand-in for org.apache.http.impl.client.DefaultHttpClient (Apache HttpClient, absent from
 * android-all; the served httpclient fails on HTTPS under Robolectric). Requests are made with
 * HttpURLConnection, honouring the connection and socket timeouts in the HttpParams. As in
 * HttpClient, an HTTP error status still gives a response whose entity is the error body. Each
 * connection is closed when its request ends, so the connection manager has none left to shut down.
 */
package org.apache.http.impl.client;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DefaultHttpClient {
    private final HttpParams params;

    public DefaultHttpClient(HttpParams params) {
        this.params = params;
    }

    public ClientConnectionManager getConnectionManager() {
        return new ClientConnectionManager() {
            public void shutdown() {
            }
        };
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params));
            connection.setReadTimeout(HttpConnectionParams.getSoTimeout(params));
            final int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            final byte[] content = body.toByteArray();
            final String statusLine = "HTTP/1.1 " + status + " " + connection.getResponseMessage();
            final HttpEntity entity = new HttpEntity() {
                public InputStream getContent() {
                    return new ByteArrayInputStream(content);
                }
            };
            return new HttpResponse() {
                public HttpEntity getEntity() {
                    return entity;
                }

                @Override
                public String toString() {
                    return statusLine;
                }
            };
        } finally {
            connection.disconnect();
        }
    }
}
