/*
 * Stores, queries and deletes objects in one embedded db4o database, shared by all instances
 * through a static container. Each operation calls GetDb, which opens the file on an AsyncTask
 * thread the first time and blocks until that finishes; later calls reuse the open container.
 * SetDbfile only has an effect if it runs before the first open, because an open container is
 * never reopened. The public methods log errors instead of throwing them, and the read methods
 * then return an empty list or null.
 */
package com.dorneRa.db;

import android.os.AsyncTask;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.ext.DatabaseFileLockedException;
import com.db4o.query.Query;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DbService implements IDbService
{
    public static final String LOG_TAG = "ESCORT_database";

    /**
     * Null until the first successful open; after that, every call reuses this container.
     */
    private static ObjectContainer _objectContainer = null;

    /**
     * File name handed to Db4oEmbedded.openFile; SetDbfile replaces it.
     */
    private static String _dbName = "escort.db4o";

    private static synchronized ObjectContainer GetDb(boolean isNewDb)
    {
        try
        {
            // get() blocks the calling thread until the background open completes, so callers
            // receive the container synchronously; the task also assigns this field itself.
            _objectContainer = new MyTask(isNewDb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        }
        catch (DatabaseFileLockedException ex)
        {
            Logger.e(LOG_TAG, "File locked exception ignoring" + ex.getMessage());
        } catch (Exception ex)
        {
            ex.getMessage();
        }
        return _objectContainer;
    }

    private static EmbeddedConfiguration GetConfig()
    {
        EmbeddedConfiguration configuration = new DbConfigurationBuilder().getConfiguration();
        return configuration;
    }

    public static void SetDbfile(String dbPath)
    {
        _dbName = dbPath;
    }

    public ObjectContainer ObjectContainer()
    {
        // Exposes the shared container for direct use, opening it first if nothing is open yet.
        ObjectContainer db = GetDb(true);
        return db;
    }


    @Override
    public <T> void Save(IDomainEntity<T> entity)
    {
        try
        {
            ObjectContainer db = GetDb(true);
            db.store(entity);
            // Until commit, the stored object exists only in the open transaction.
            db.commit();
        } catch (Exception ex)
        {
            Logger.e(LOG_TAG, getClass().getName(), ex);
        }
    }

    @Override
    public <T> void Save(List<T> list)
    {
        try
        {
            ObjectContainer db = GetDb(true);
            // Every item is stored before a single commit, so the whole list is committed
            // together.
            for (T item : list)
            {
                db.store(item);
            }
            db.commit();
        } catch (Exception ex)
        {
            Logger.e(LOG_TAG, getClass().getName(), ex);
        }
    }

    @Override
    public <T> void Delete(Class<T> tClass)
    {
        try
        {
            ObjectContainer db = GetDb(true);
            ObjectSet<T> res = db.query(tClass);
            // Removes every stored object returned for the class, then commits once.
            for (T item : res)
            {
                db.delete(item);
            }
            db.commit();
        } catch (Exception ex)
        {
            Logger.e(LOG_TAG, getClass().getName(), ex);
        }
    }

    @Override
    public <T> List<T> Get(Class<T> tClass)
    {
        try
        {
            ObjectContainer db = GetDb(true);
            ObjectSet<T> res = db.query(tClass);
            // The ObjectSet is returned directly as the List, so it reads from the open container.
            return res;
        } catch (Exception ex)
        {
            Logger.e(LOG_TAG, getClass().getName(), ex);
            return new ArrayList<T>();
        }
    }

    @Override
    public <T> List<T> GetOld(Class<T> tClass)
    {
        try
        {
            // False selects a plain default configuration, but only when nothing is open yet;
            // otherwise the existing container is returned whatever the flag.
            ObjectContainer db = GetDb(false);
            ObjectSet<T> res = db.query(tClass);
            return res;
        } catch (Exception ex)
        {
            Logger.e(LOG_TAG, getClass().getName(), ex);
            return new ArrayList<T>();
        }
    }

    @Override
    public <T> T GetById(Class<T> tClass, long ID)
    {
        try
        {
            ObjectContainer db = GetDb(true);
            Query query = db.query();
            query.constrain(tClass);
            // Matches on a field literally named id, so the stored class must declare one for any
            // result.
            query.descend("id").constrain(ID);
            ObjectSet result = query.execute();
            if (result != null && result.size() != 0)
            {
                // If several objects share the id, only the first is returned.
                return (T) result.get(0);
            } else
            {
                return null;
            }
        } catch (Exception ex)
        {
            Logger.e(LOG_TAG, getClass().getName(), ex);
            return null;
        }
    }

    /**
     * Opens the database away from the calling thread; the flag chooses the configuration only
     * when no container exists yet.
     */
    private static class MyTask extends AsyncTask<Void, Void, ObjectContainer>
    {
        boolean isDorneRa;

        public MyTask(boolean isNewDB)
        {
            this.isDorneRa = isNewDB;
        }

        @Override
        protected ObjectContainer doInBackground(Void... params)
        {
            try
            {
                if (isDorneRa)
                {
                    // The null check means the file is opened only once; later tasks just hand
                    // back the existing container.
                    _objectContainer = (_objectContainer == null) ? Db4oEmbedded.openFile(GetConfig(), _dbName) : _objectContainer;
                } else
                {
                    _objectContainer = (_objectContainer == null) ? Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), _dbName) : _objectContainer;
                }
            } catch (Exception ex)
            {
                // A failed open leaves the field unchanged, so on the first attempt null is
                // returned and the caller's store or query fails inside its own try.
                ex.printStackTrace();
                Logger.e("doInBackground", "ProceedToMainScreen: " + ex.getMessage());
            }

            return _objectContainer;
        }

        @Override
        protected void onPostExecute(ObjectContainer result)
        {
        }
    }

    @Override
    public void SetDbPath(String path)
    {
    }


}
