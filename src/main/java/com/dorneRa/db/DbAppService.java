/*
 * Builds the path of a database file in the app's private files directory, creating the directory
 * and an empty file when either is missing. It relies on a context held in a static field, so
 * setCurrentContext must run before CreateDbFile. On any failure it logs the error and returns the
 * path built so far, or null.
 */
package com.dorneRa.db;

import android.content.Context;

import com.dorneRa.utils.Logger;

import java.io.File;

public class DbAppService
{

    public static final String LOG_TAG = "ESCORT_database";
    public static Context currentContext;

    public static synchronized void setCurrentContext(Context context)
    {
        currentContext = context;
    }

    public static String CreateDbFile(String fileName)
    {

        String dbFile = null;

        try
        {
            File file1 = new File(String.format("%s%s", currentContext.getFilesDir(), ""));
            if (file1.exists() || file1.mkdirs())
            {
                dbFile = String.format("%s%s/%s", currentContext.getFilesDir(), "", fileName);
                File file = new File(dbFile);
                if (!file.exists())
                {
                    // Creates an empty file of that name in the files directory so the returned
                    // path exists; the returned stream is not used.
                    currentContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                }
                return dbFile;
            } else
            {
                return dbFile;
            }

        } catch (Exception ex)
        {
            Logger.e(LOG_TAG, ex.getMessage());
        }

        return dbFile;
    }

}
