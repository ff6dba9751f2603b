/*
 * Contract for a class that loads or prepares its data store through loadDb.
 */
package com.dorneRa.builder;

public interface IDbBuilder {

	public void loadDb();
}
