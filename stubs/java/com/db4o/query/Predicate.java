/*
 * Stand-in for com.db4o.query.Predicate (db4o embedded object database): a native query. The
 * candidates are the stored instances of the type of match's parameter.
 */
package com.db4o.query;

import java.io.Serializable;

public abstract class Predicate<ExtentType> implements Serializable {

    public abstract boolean match(ExtentType candidate);
}
