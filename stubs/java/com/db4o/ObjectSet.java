/*
 * Stand-in for com.db4o.ObjectSet (db4o embedded object database): the result of a query.
 */
package com.db4o;

import java.util.List;

public interface ObjectSet<T> extends List<T> {
}
