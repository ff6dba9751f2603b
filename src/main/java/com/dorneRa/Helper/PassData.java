/*
 * Single-method callback whose implementer receives one string value.
 */
package com.dorneRa.Helper;

public interface PassData {
    public void passDataToActivity(String someValue);
}
