/*
 * Stand-in for com.db4o.config.EmbeddedConfiguration (db4o embedded object database): the settings
 * of an embedded container. Only the defaults are used, so it holds none.
 */
package com.db4o.config;

public class EmbeddedConfiguration {
}
