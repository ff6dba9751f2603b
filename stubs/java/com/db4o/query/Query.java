/*
 * Stand-in for com.db4o.query.Query (db4o embedded object database): a query by example. A Class
 * given to constrain keeps instances of it; any other value constrains the field reached by
 * descend to equal it.
 */
package com.db4o.query;

import com.db4o.ObjectSet;

public interface Query {

    void constrain(Object constraint);

    Query descend(String fieldName);

    ObjectSet execute();
}
