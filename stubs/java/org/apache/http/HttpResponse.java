/*
 * Stand-in for org.apache.http.HttpResponse (Apache HttpClient, absent from android-all): an HTTP
 * response, made by the DefaultHttpClient stand-in.
 */
package org.apache.http;

public interface HttpResponse {
    HttpEntity getEntity();
}
