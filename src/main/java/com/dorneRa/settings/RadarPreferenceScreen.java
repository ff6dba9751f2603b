/*
 * Declares a public class with no members beyond the implicit constructor.
 */
package com.dorneRa.settings;

public class RadarPreferenceScreen {
}
