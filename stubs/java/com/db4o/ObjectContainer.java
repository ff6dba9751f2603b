/*
 * Stand-in for com.db4o.ObjectContainer (db4o embedded object database): a store of objects.
 */
package com.db4o;

import com.db4o.query.Predicate;
import com.db4o.query.Query;

public interface ObjectContainer {

    /** Stores a new object, or updates one already stored (the same instance). */
    void store(Object obj);

    /** Writes the stored objects out. */
    void commit();

    void delete(Object obj);

    /** All stored instances of the class (and its subclasses). */
    <T> ObjectSet<T> query(Class<T> clazz);

    /** The stored instances of the match method's parameter type that the predicate matches. */
    <T> ObjectSet<T> query(Predicate<T> predicate);

    Query query();
}
