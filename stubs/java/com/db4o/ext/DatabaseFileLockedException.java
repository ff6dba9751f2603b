/*
 * Stand-in for com.db4o.ext.DatabaseFileLockedException (db4o embedded object database): the
 * database file is in use by another container.
 */
package com.db4o.ext;

public class DatabaseFileLockedException extends RuntimeException {
    public DatabaseFileLockedException(String databaseDescription) {
        super(databaseDescription);
    }
}
