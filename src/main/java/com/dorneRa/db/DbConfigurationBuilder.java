/*
 * Supplies the default db4o embedded configuration, with no settings changed, for opening the
 * database.
 */
package com.dorneRa.db;

import com.db4o.Db4oEmbedded;
import com.db4o.config.EmbeddedConfiguration;

public class DbConfigurationBuilder
{

    public DbConfigurationBuilder()
    {

    }

    public EmbeddedConfiguration getConfiguration()
    {
        EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();

        return configuration;
    }

}
