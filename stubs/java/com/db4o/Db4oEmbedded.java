/*
 * Stand-in for com.db4o.Db4oEmbedded (db4o embedded object database, not served): opens an
 * object container kept in the file given. See FileObjectContainer for how objects are stored.
 */
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

public class Db4oEmbedded {

    public static EmbeddedConfiguration newConfiguration() {
        return new EmbeddedConfiguration();
    }

    /** Opens the container in the file at path, creating the file on the first commit. */
    public static ObjectContainer openFile(EmbeddedConfiguration config, String path) {
        return new FileObjectContainer(path);
    }
}
