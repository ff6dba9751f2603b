/*
 * Stand-in for org.apache.http.params.BasicHttpParams (Apache HttpCore, absent from android-all,
 * which has the HttpParams interface and HttpConnectionParams it is used with): a map of named
 * parameters.
 */
package org.apache.http.params;

import java.util.HashMap;
import java.util.Map;

public class BasicHttpParams implements HttpParams {
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public HttpParams setParameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public HttpParams copy() {
        BasicHttpParams copy = new BasicHttpParams();
        copy.parameters.putAll(parameters);
        return copy;
    }

    public boolean removeParameter(String name) {
        return parameters.remove(name) != null;
    }

    public long getLongParameter(String name, long defaultValue) {
        Object value = parameters.get(name);
        return value != null ? ((Long) value).longValue() : defaultValue;
    }

    public HttpParams setLongParameter(String name, long value) {
        return setParameter(name, Long.valueOf(value));
    }

    public int getIntParameter(String name, int defaultValue) {
        Object value = parameters.get(name);
        return value != null ? ((Integer) value).intValue() : defaultValue;
    }

    public HttpParams setIntParameter(String name, int value) {
        return setParameter(name, Integer.valueOf(value));
    }

    public double getDoubleParameter(String name, double defaultValue) {
        Object value = parameters.get(name);
        return value != null ? ((Double) value).doubleValue() : defaultValue;
    }

    public HttpParams setDoubleParameter(String name, double value) {
        return setParameter(name, Double.valueOf(value));
    }

    public boolean getBooleanParameter(String name, boolean defaultValue) {
        Object value = parameters.get(name);
        return value != null ? ((Boolean) value).booleanValue() : defaultValue;
    }

    public HttpParams setBooleanParameter(String name, boolean value) {
        return setParameter(name, Boolean.valueOf(value));
    }

    public boolean isParameterTrue(String name) {
        return getBooleanParameter(name, false);
    }

    public boolean isParameterFalse(String name) {
        return !getBooleanParameter(name, false);
    }
}
