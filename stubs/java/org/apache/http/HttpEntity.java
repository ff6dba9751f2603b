/*
 * Stand-in for org.apache.http.HttpEntity (Apache HttpClient, absent from android-all): the body
 * of an HTTP message.
 */
package org.apache.http;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity {
    InputStream getContent() throws IOException;
}
