/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): a client
 * for the APIs added to it. The stand-ins in stubs/ run in-process and need no connection, so
 * connect() and disconnect() have nothing to do.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    final List<Api> apis;

    GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<Api>(apis));
        }
    }
}
