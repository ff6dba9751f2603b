/*
 * Keeps one SQLite database that caches threat records, grid-area certainty values, user-marked
 * threats, lockout locations and an alert history on the device. A single lazily created instance
 * serves all callers, and openThreatStoreDatabase must succeed before the write methods do
 * anything, because it stores the shared writable connection they check first (returning 0 or
 * false without it). Writes run inside transactions that still commit when one row fails, since
 * per-row SQL errors are caught and printed. Reads take the readable database, map cursor columns
 * by position into ThreatObject or other holders, and close the cursor in a finally block. Threat
 * reads return rows whose start or end point falls inside a latitude/longitude box, filtered by
 * the user's threat settings or by type, while grid-area rows tell whether an area has been loaded
 * and with what certainty.
 */
package com.dorneRa.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.GridAreaObject;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.model.CobraAlertLockedDB;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class used to open an SQLite database for storing/reading threats.
 */
public class ThreatStoreDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "ThreatStoreDBOpenHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * rebuilds the threat, gridarea and user-marked tables, so all cached threats are lost.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * Table names are pasted straight into SQL text, so they must stay valid SQL identifiers; the
     * two public ones can be passed back in as the table argument of fetchAllThreatsStoredLocally.
     */
    public static final String TABLE_THREAT_DATA = "threat";
    public static final String TABLE_USER_MARKED_THREAT_DATA = "usermarkedthreat";
    private static final String TABLE_THREAT_LOCKOUT_MAP = "threatLockoutMap";
    private static final String TABLE_THREAT_LOCKOUT_DATA = "threatlockout";
    private static final String TABLE_ALERTHISTORY_DATA = "alerthistory";

    /*gridarea database table*/
    private static final String TABLE_GRIDAREA_DATA = "gridarea";

    /**
     * The column order here is load-bearing: fetchthreatInfo reads "SELECT *" results by position,
     * for example c1 at index 22 and certaintyDecayTime at 18, so adding or moving a column means
     * updating those indexes too.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_THREAT_DATA
            + " (id INTEGER PRIMARY KEY, GAID0 INTEGER, GAID1 INTEGER, GAID2 INTEGER, GAID3 INTEGER, "
            + "GAID4 INTEGER, latitude_start REAL, longitude_start REAL, latitude_end REAL, "
            + "longitude_end REAL, threat_type INTEGER, threat_qualifier1 INTEGER, threat_qualifier2 INTEGER, "
            + "precision INTEGER, date_time INTEGER, ThreatLevel INTEGER, "
            + "ThreatLevelDecayTime INTEGER, certainty INTEGER, certaintyDecayTime INTEGER,frequency INTEGER,"
            + "ConectThreadId INTEGER,HighestFrequencyThreat INTEGER, c1 INTEGER,ch INTEGER,hs INTEGER,"
            + "ls INTEGER,chain_latitude_start REAL, chain_longitude_start REAL, chain_latitude_end REAL,"
            + "chain_longitude_end REAL,heading INTEGER);";

    /**
     * Same columns as the threat table, but id is AUTOINCREMENT, so rows added without an id get
     * fresh keys instead of replacing each other.
     */
    private static final String DATABASE_CREATE_USER_MARKED = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER_MARKED_THREAT_DATA
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, GAID0 INTEGER, GAID1 INTEGER, GAID2 INTEGER, GAID3 INTEGER, "
            + "GAID4 INTEGER, latitude_start REAL, longitude_start REAL, latitude_end REAL, "
            + "longitude_end REAL, threat_type INTEGER, threat_qualifier1 INTEGER, threat_qualifier2 INTEGER, "
            + "precision INTEGER, date_time INTEGER, ThreatLevel INTEGER, "
            + "ThreatLevelDecayTime INTEGER, certainty INTEGER, certaintyDecayTime INTEGER,frequency INTEGER,"
            + "ConectThreadId INTEGER,HighestFrequencyThreat INTEGER, c1 INTEGER,ch INTEGER,hs INTEGER,"
            + "ls INTEGER,chain_latitude_start REAL, chain_longitude_start REAL, chain_latitude_end REAL,"
            + "chain_longitude_end REAL,heading INTEGER);";


    /**
     * Dates and ThreatLevelDecayTime are TEXT here; the seven-day purge in
     * updatealerthistoryifvoted compares ThreatLevelDecayTime with the Unix-seconds output of
     * strftime.
     */
    private static final String DATABASE_THREAT_ALERT_HISTORY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ALERTHISTORY_DATA
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT,threatid INTEGER,"
            + "threat_type INTEGER,threat_name TEXT,c1 INTEGER,threat_qualifier1 INTEGER,threat_qualifier2 INTEGER,"
            + "frequency INTEGER,signalStrength INTEGER,threatLat REAL, threatLng REAL,bearing REAL,streetname TEXT,date_time TEXT,ThreatLevelDecayTime TEXT,"
            + "username TEXT,gmapthumbnail  TEXT,verificationtype INTEGER,verificationsubtype INTEGER,modelname TEXT,serialnumber TEXT);";

    /**
     * threatid is generated by SQLite; lockoutalert matches rows on latitude, longitude,
     * threat_type and frequency, never on threatid.
     */
    private static final String DATABASE_Lockout_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_THREAT_LOCKOUT_DATA
            + " (threatid INTEGER  PRIMARY KEY AUTOINCREMENT,latitude TEXT,"
            + "longitude TEXT,threat_type INTEGER,frequency INTEGER);";

    /**
     * Same layout as the lockout table; getTHREAT_LOCKOUT_MAP depends on this column order
     * (threatid, latitude, longitude, threat_type, frequency) when it reads by position.
     */
    private static final String DATABASE_THREAT_LOCKOUT_MAP_CREATE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_THREAT_LOCKOUT_MAP +
            " (threatid INTEGER  PRIMARY KEY AUTOINCREMENT,latitude TEXT," +
            "longitude TEXT,threat_type INTEGER,frequency INTEGER);";

    /**
     * These four single-column indexes back the BETWEEN conditions on the start and end
     * coordinates in the bounding-box queries.
     */
    private static final String START_LAT_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS threat_latitude_start_index "
            + "ON " + TABLE_THREAT_DATA + " (latitude_start);";
    private static final String START_LONG_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS threat_longitude_start_index "
            + "ON " + TABLE_THREAT_DATA + " (longitude_start);";
    private static final String END_LAT_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS threat_latitude_end_index "
            + "ON " + TABLE_THREAT_DATA + " (latitude_end);";
    private static final String END_LONG_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS threat_longitude_end_index "
            + "ON " + TABLE_THREAT_DATA + " (longitude_end);";
    /**
     * The table has no primary key, so nothing in SQLite stops duplicate GAID tuples;
     * AddGridAreaDataToLocalStore keeps them unique by deleting the tuple before each insert.
     */
    private static final String TABLE_GRIDAREA_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_GRIDAREA_DATA + " (GAID0 INTEGER, GAID1 INTEGER, GAID2 INTEGER, GAID3 INTEGER, GAID4 INTEGER, GridArealevel INTEGER, GridAreaCertainty INTEGER);";

    /**
     * File name of the database; openThreatStoreDatabase deletes every app database except this
     * one and those whose name contains "google".
     */
    private static final String THREAT_STORE_DATABASE_V_20_ONWARDS = "threatstore20";
    /**
     * Created on first getInstance call and reused after that.
     */
    private static ThreatStoreDBOpenHelper _instance;
    /**
     * Static so every caller shares one connection; it stays null until openThreatStoreDatabase
     * succeeds, and most write methods test it before touching the database.
     */
    private static SQLiteDatabase writableDatabaseConnection;
    /**
     * Operation codes for the query argument of updatealerthistoryifvoted; any other value makes
     * that method change nothing.
     */
    int UPDATE = 0;
    int DELETE = 1;
    int DELETESEVENDAYS = 2;
    int UPDATEID = 3;
    int AlertHistoryRecordUPDATEID = 4;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds.
     */
    private long SEVENDAYSMILLIS = 604800000;
    private Context myContext = null;

    /**
     * Constructor.
     */
    private ThreatStoreDBOpenHelper() {
        // The database file is not opened here; SQLiteOpenHelper creates or upgrades it lazily on
        // the first getWritableDatabase or getReadableDatabase call.
        super(CobraApplication.getAppContext(), THREAT_STORE_DATABASE_V_20_ONWARDS, null, DATABASE_VERSION);
        myContext = CobraApplication.getAppContext();
    }


    /**
     * Lazy singleton: the first call builds the helper from the application context and later
     * calls return that same object.
     */
    public static ThreatStoreDBOpenHelper getInstance() {
        if (_instance == null)
            _instance = new ThreatStoreDBOpenHelper();

        return _instance;
    }


    /**
     * Creates the local tables and indexes used to store threats.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, which lets onUpgrade call this method again after
        // dropping only some tables without failing on the tables it kept.
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_Lockout_CREATE);
        db.execSQL(DATABASE_THREAT_LOCKOUT_MAP_CREATE);
        db.execSQL(START_LAT_INDEX_CREATE);
        db.execSQL(START_LONG_INDEX_CREATE);
        db.execSQL(END_LAT_INDEX_CREATE);
        db.execSQL(END_LONG_INDEX_CREATE);
        // An error in either statement here is only logged; if the alert-history statement fails,
        // the user-marked table is skipped but the gridarea table below is still created.
        try {
            db.execSQL(DATABASE_THREAT_ALERT_HISTORY);
            db.execSQL(DATABASE_CREATE_USER_MARKED);
        } catch (Exception e) {
            Logger.d("database" + DATABASE_CREATE_USER_MARKED, e.toString());
        }
        // Runs last and outside the try block, so a failure here escapes onCreate.
        db.execSQL(TABLE_GRIDAREA_CREATE);
    }

    /**
     * This method is called when a database upgrade is required.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

      // Trace for an old version of 7: threat, gridarea and user-marked tables are dropped, alert
      // history is dropped and recreated with all columns, the ALTER then fails because
      // serialnumber already exists and is ignored, and onCreate rebuilds the rest. From version 9
      // only the first three tables are dropped and rebuilt.
      try {
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_THREAT_DATA);
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRIDAREA_DATA);
          //Delete user marked threat table
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_MARKED_THREAT_DATA);

          // Only schema 7 loses its alert history; older schemas have none yet and newer ones keep
          // theirs.
          if (oldVersion == 7) {
              db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTHISTORY_DATA);
          }

          // Creates the alert-history table for schemas that lacked it; because the statement
          // already includes serialnumber, the ALTER below can then fail harmlessly.
          if (oldVersion < 8) {
              db.execSQL(DATABASE_THREAT_ALERT_HISTORY);
          }
          // Adds the column to an alert-history table kept from schema 8; a duplicate-column error
          // is swallowed.
          if (oldVersion < 9) {
              try {
                  db.execSQL("ALTER TABLE " + TABLE_ALERTHISTORY_DATA + " ADD COLUMN serialnumber TEXT");
              } catch (Exception e) {
                  //ignore exception
              }
          }

          // Recreates the dropped tables and indexes; lockout tables and a kept alert history are
          // left with their data.
          onCreate(db);
      }
      catch (Exception e){
          // upgrade failures are ignored
      }
    }

    /**
     * Returns true only when a writable connection was obtained; on SQLiteException the flag stays
     * false and the static connection keeps its previous value.
     */
    public boolean openThreatStoreDatabase() {
        boolean databaseOpenedFlag = false;
        try {
           // delete every database other than the threat store and Google's
           String [] databaseList = myContext.databaseList();
           for ( String databaseName : databaseList ){
               // A name is kept if it equals the threat-store file name or contains "google";
               // every other database of the app is removed before the open.
               if ( !databaseName.equals(THREAT_STORE_DATABASE_V_20_ONWARDS ) && !databaseName.contains("google") ){
                   myContext.deleteDatabase(databaseName );
               }
           }
            // This is the only place the shared writable connection is set, and it may trigger
            // onCreate or onUpgrade.
            writableDatabaseConnection = this.getWritableDatabase();
            databaseOpenedFlag = true;
        } catch (SQLiteException e) {
        }
        return databaseOpenedFlag;
    }

    /**
     * Empties the threat and gridarea tables together in one transaction, so either both are
     * cleared or neither; user-marked threats, lockouts and alert history stay. Returns false when
     * there is no open connection or a SQLiteException occurs.
     */
    public boolean purgeOldLocalData() {
        if (writableDatabaseConnection == null) {
            return false;
        }

        if (writableDatabaseConnection.isOpen() == false) {
            return false;
        }
        // The transaction makes the two deletes atomic; endTransaction in finally rolls back when
        // setTransactionSuccessful was not reached.
        writableDatabaseConnection.beginTransaction();
        try {
            writableDatabaseConnection.delete(TABLE_THREAT_DATA, null, null);
            writableDatabaseConnection.delete(TABLE_GRIDAREA_DATA, null, null);
            writableDatabaseConnection.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.getMessage();
            return  false;
        } finally {
            writableDatabaseConnection.endTransaction();
        }
        return  true;
    }

    /*Function to add gridarea records to local store*/

    public synchronized long AddGridAreaDataToLocalStore(ArrayList<GridAreaObject> pGridAreaObjects) {
        // Ends up holding the row id of the last successful insert, or the delete count when the
        // last insert failed. Example: two objects inserted as rows 5 and 6 return 6; an empty
        // list or a missing connection returns 0.
        long returnvalue = 0;
        // An empty list returns before any transaction starts; a null list would throw here.
        if (pGridAreaObjects.size() < 1) {
            return 0;
        }

        if (writableDatabaseConnection == null) {
            return 0;
        }

        if (writableDatabaseConnection.isOpen() == false) {
            return 0;
        }

        ContentValues contentValues;

        // One transaction for the whole batch makes a large list much faster than one implicit
        // transaction per statement.
        writableDatabaseConnection.beginTransaction();

        try {
            //insert each grid area object now
            for (int itemCount = 0; itemCount < pGridAreaObjects.size(); itemCount++) {
                contentValues = new ContentValues();
                contentValues.put("GAID0", pGridAreaObjects.get(itemCount).m_GAID[0]);
                contentValues.put("GAID1", pGridAreaObjects.get(itemCount).m_GAID[1]);
                contentValues.put("GAID2", pGridAreaObjects.get(itemCount).m_GAID[2]);
                contentValues.put("GAID3", pGridAreaObjects.get(itemCount).m_GAID[3]);
                contentValues.put("GAID4", pGridAreaObjects.get(itemCount).m_GAID[4]);
                contentValues.put("GridArealevel", pGridAreaObjects.get(itemCount).Area_Threat_Level);
                contentValues.put("GridAreaCertainty", pGridAreaObjects.get(itemCount).Area_Certainty);

                try {
                    // Delete-then-insert on the five GAID values acts as an upsert, replacing any
                    // earlier record for the same grid area; each m_GAID needs at least five
                    // entries.
                    returnvalue = writableDatabaseConnection.delete(TABLE_GRIDAREA_DATA, "GAID0 = ? AND GAID1 = ? AND  GAID2 = ? AND GAID3 = ? AND GAID4 = ?",
                            new String[]{String.valueOf(pGridAreaObjects.get(itemCount).m_GAID[0]),
                                    String.valueOf(pGridAreaObjects.get(itemCount).m_GAID[1]),
                                    String.valueOf(pGridAreaObjects.get(itemCount).m_GAID[2]),
                                    String.valueOf(pGridAreaObjects.get(itemCount).m_GAID[3]),
                                    String.valueOf(pGridAreaObjects.get(itemCount).m_GAID[4])});

                    // insertOrThrow raises SQLException on failure, which the catch below prints
                    // before moving on to the next object.
                    returnvalue = writableDatabaseConnection.insertOrThrow(TABLE_GRIDAREA_DATA, null, contentValues);

                } catch (SQLException e) {
                    e.getMessage();
                    e.printStackTrace();
                }
            }

            // Reached even when some rows failed, so successful rows are committed and failed ones
            // are just missing.
            writableDatabaseConnection.setTransactionSuccessful();

        } finally {
            writableDatabaseConnection.endTransaction();
        }

        return returnvalue;
    }

    /**
     * Stores, deletes and updates threats in the local threat table.
     * Returns the result of the last database operation.
     */
    public synchronized long AddThreatDataToLocalStore(ArrayList<ThreatObject> pThreatsToStore,
                                                       ArrayList<ThreatObject> pThreatsToUpdate, ArrayList<Integer> pThreatsToDelete) {
        // Holds the result of the last statement run: a row id from replace or a row count from
        // delete. Example: storing two threats and then deleting id 7 when no row 7 exists returns
        // 0.
        long returnvalue = 0;

        if (writableDatabaseConnection == null) {
            return 0;
        }

        if (writableDatabaseConnection.isOpen() == false) {
            return 0;
        }

        ContentValues contentValues;

        writableDatabaseConnection.beginTransaction();

        try {

            // The three lists are applied in a fixed order of store, delete, update: an id that is
            // both stored and deleted ends up absent, while one that is deleted and updated ends
            // up present. Any list may be null.
            if (pThreatsToStore != null) {
                for (ThreatObject threat : pThreatsToStore) {
                    contentValues = new ContentValues();
                    contentValues.put("id", threat.m_RecordID);
                    contentValues.put("GAID0", threat.m_GAID[0]);
                    contentValues.put("GAID1", threat.m_GAID[1]);
                    contentValues.put("GAID2", threat.m_GAID[2]);
                    contentValues.put("GAID3", threat.m_GAID[3]);
                    contentValues.put("GAID4", threat.m_GAID[4]);
                    contentValues.put("latitude_start", threat.m_ThreatVector.startLatitude);
                    contentValues.put("longitude_start", threat.m_ThreatVector.startLongitude);
                    contentValues.put("latitude_end", threat.m_ThreatVector.endLatitude);
                    contentValues.put("longitude_end", threat.m_ThreatVector.endLongitude);
                    contentValues.put("threat_type", threat.m_ThreatType);
                    contentValues.put("threat_qualifier1", threat.m_ThreatQualifier1);
                    contentValues.put("threat_qualifier2", threat.m_ThreatQualifier2);
                    contentValues.put("precision", threat.m_Precision);
                    contentValues.put("ThreatLevel", threat.m_ThreatLevel);
                    contentValues.put("ThreatLevelDecayTime", threat.m_ThreatLevelDecayTime);
                    contentValues.put("certainty", threat.m_Certainty);
                    contentValues.put("certaintyDecayTime", threat.m_CertaintyDecayTime);
                    contentValues.put("date_time", threat.m_DateTime);
                    contentValues.put("frequency", threat.m_Threatfrequency);

                    contentValues.put("ConectThreadId", threat.m_ConectThreadId);
                    contentValues.put("HighestFrequencyThreat", threat.m_HighestFrequencyThreat);
                    contentValues.put("c1", threat.m_c1);
                    contentValues.put("ch", threat.m_ch);
                    contentValues.put("hs", threat.hs);
                    contentValues.put("ls", threat.ls);
                    contentValues.put("heading", threat.heading);
                    contentValues.put("chain_latitude_start", threat.m_ChainThreatVector.startLatitude);
                    contentValues.put("chain_longitude_start", threat.m_ChainThreatVector.startLongitude);
                    contentValues.put("chain_latitude_end", threat.m_ChainThreatVector.endLatitude);
                    contentValues.put("chain_longitude_end", threat.m_ChainThreatVector.endLongitude);


                    try {
                        // replace uses the id primary key, so storing a threat whose m_RecordID
                        // already exists overwrites the old row instead of failing.
                        returnvalue = writableDatabaseConnection.replaceOrThrow(TABLE_THREAT_DATA, null, contentValues);
                    } catch (SQLException e) {
                        e.getMessage();
                        e.printStackTrace();
                    }
                }
            }

            // Deleting an id that has no row is not an error; delete just returns 0.
            if (pThreatsToDelete != null) {
                for (Integer threat_id : pThreatsToDelete) {
                    try {
                        returnvalue = writableDatabaseConnection.delete(TABLE_THREAT_DATA,
                                "id = ?", new String[]{String.valueOf(threat_id)});
                    } catch (SQLException e) {
                        e.getMessage();
                        e.printStackTrace();
                    }
                }
            }

            // Each update writes the same column set as the store path, so a partly filled
            // ThreatObject overwrites every column of the existing row.
            if (pThreatsToUpdate != null) {
                for (ThreatObject threat : pThreatsToUpdate) {
                    try {
                        // Update deletes the row and then replaces it with the full column set.
                        returnvalue = writableDatabaseConnection.delete(TABLE_THREAT_DATA,
                                "id = ?", new String[]{String.valueOf(threat.m_RecordID)});
                    } catch (SQLException e) {
                        e.getMessage();
                        e.printStackTrace();
                    }

                    contentValues = new ContentValues();
                    contentValues.put("id", threat.m_RecordID);
                    contentValues.put("GAID0", threat.m_GAID[0]);
                    contentValues.put("GAID1", threat.m_GAID[1]);
                    contentValues.put("GAID2", threat.m_GAID[2]);
                    contentValues.put("GAID3", threat.m_GAID[3]);
                    contentValues.put("GAID4", threat.m_GAID[4]);
                    contentValues.put("latitude_start", threat.m_ThreatVector.startLatitude);
                    contentValues.put("longitude_start", threat.m_ThreatVector.startLongitude);
                    contentValues.put("latitude_end", threat.m_ThreatVector.endLatitude);
                    contentValues.put("longitude_end", threat.m_ThreatVector.endLongitude);

                    contentValues.put("threat_type", threat.m_ThreatType);
                    contentValues.put("threat_qualifier1", threat.m_ThreatQualifier1);
                    contentValues.put("threat_qualifier2", threat.m_ThreatQualifier2);
                    contentValues.put("precision", threat.m_Precision);

                    contentValues.put("hs", threat.hs);
                    contentValues.put("heading", threat.heading);
                    contentValues.put("ConectThreadId", threat.m_ConectThreadId);
                    contentValues.put("ls", threat.ls);

                    contentValues.put("ch", threat.m_ch);
                    contentValues.put("ThreatLevel", threat.m_ThreatLevel);
                    contentValues.put("ThreatLevelDecayTime", threat.m_ThreatLevelDecayTime);
                    contentValues.put("certainty", threat.m_Certainty);
                    contentValues.put("c1", threat.m_c1);

                    contentValues.put("certaintyDecayTime", threat.m_CertaintyDecayTime);
                    contentValues.put("date_time", threat.m_DateTime);
                    contentValues.put("frequency", threat.m_Threatfrequency);
                    contentValues.put("HighestFrequencyThreat", threat.m_HighestFrequencyThreat);
                    contentValues.put("chain_latitude_start", threat.m_ChainThreatVector.startLatitude);
                    contentValues.put("chain_longitude_start", threat.m_ChainThreatVector.startLongitude);
                    contentValues.put("chain_latitude_end", threat.m_ChainThreatVector.endLatitude);
                    contentValues.put("chain_longitude_end", threat.m_ChainThreatVector.endLongitude);
                    try {
                        returnvalue = writableDatabaseConnection.replaceOrThrow(TABLE_THREAT_DATA, null, contentValues);
                    } catch (SQLException e) {
                        e.getMessage();
                        e.printStackTrace();
                    }
                }
            }

            // Commits even when single statements failed, since their SQLExceptions were caught
            // inside the loops.
            writableDatabaseConnection.setTransactionSuccessful();

        } finally {
            // Errors from ending the transaction are swallowed here, so the caller still gets
            // returnvalue.
            try {
                writableDatabaseConnection.endTransaction();
            } catch (Exception e) {
            }
        }

        return returnvalue;
    }

    /**
     * Deletes a user marked threat by its id and notifies the map that the
     * threat store has changed.
     */
    public synchronized long deleteUserMarkedThreatDataToLocalStore(int index) {
        // Number of rows deleted, 0 or 1 since id is the primary key; returns 0 without sending a
        // broadcast when there is no open connection.
        long returnvalue = 0;

        if (writableDatabaseConnection == null) {
            return 0;
        }

        if (writableDatabaseConnection.isOpen() == false) {
            return 0;
        }

        writableDatabaseConnection.beginTransaction();

        try {
            // An index of 0 skips the delete, which matches no row anyway because AUTOINCREMENT
            // keys start at 1; the broadcast below is still sent.
            if (index != 0) {

                try {
                    returnvalue = writableDatabaseConnection.delete(TABLE_USER_MARKED_THREAT_DATA,
                            "id = ?", new String[]{String.valueOf(index)});
                } catch (SQLException e) {
                    e.getMessage();
                    e.printStackTrace();
                }
            }
            writableDatabaseConnection.setTransactionSuccessful();

        } finally {
            try {
                writableDatabaseConnection.endTransaction();
            } catch (Exception e) {
            }
        }

        Intent intentObj;
        // Sent after every call that reaches the transaction, whether or not a row was removed,
        // with THREAT_ID set to 0, so receivers learn only that the store changed.
        intentObj = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
        intentObj.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), 0);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intentObj);

        return returnvalue;
    }

    /**
     * Inserts or replaces a user marked threat in the local store and returns
     * the row id.
     */
    public synchronized long AddUserMarkedThreatDataToLocalStore(ThreatObject threatToStore
    ) {
        // Row id of the new row, or 0 when threatToStore is null, the connection is missing, or
        // the replace throws.
        long returnvalue = 0;

        if (writableDatabaseConnection == null) {
            return 0;
        }

        if (writableDatabaseConnection.isOpen() == false) {
            return 0;
        }

        ContentValues contentValues;

        writableDatabaseConnection.beginTransaction();

        try {

            // No id is put, so SQLite assigns a fresh AUTOINCREMENT key and the replace adds a new
            // row instead of overwriting one.
            if (threatToStore != null) {
                contentValues = new ContentValues();
                contentValues.put("GAID0", threatToStore.m_GAID[0]);
                contentValues.put("GAID1", threatToStore.m_GAID[1]);
                contentValues.put("GAID2", threatToStore.m_GAID[2]);
                contentValues.put("GAID3", threatToStore.m_GAID[3]);
                contentValues.put("GAID4", threatToStore.m_GAID[4]);
                contentValues.put("latitude_start", threatToStore.m_ThreatVector.startLatitude);
                contentValues.put("longitude_start", threatToStore.m_ThreatVector.startLongitude);
                contentValues.put("latitude_end", threatToStore.m_ThreatVector.endLatitude);
                contentValues.put("longitude_end", threatToStore.m_ThreatVector.endLongitude);
                contentValues.put("threat_type", threatToStore.m_ThreatType);
                contentValues.put("threat_qualifier1", threatToStore.m_ThreatQualifier1);
                contentValues.put("threat_qualifier2", threatToStore.m_ThreatQualifier2);
                contentValues.put("precision", threatToStore.m_Precision);
                contentValues.put("ThreatLevel", threatToStore.m_ThreatLevel);
                contentValues.put("ThreatLevelDecayTime", threatToStore.m_ThreatLevelDecayTime);
                contentValues.put("certainty", threatToStore.m_Certainty);
                contentValues.put("certaintyDecayTime", threatToStore.m_CertaintyDecayTime);
                contentValues.put("date_time", threatToStore.m_DateTime);
                contentValues.put("frequency", threatToStore.m_Threatfrequency);

                contentValues.put("ConectThreadId", threatToStore.m_ConectThreadId);
                contentValues.put("HighestFrequencyThreat", threatToStore.m_HighestFrequencyThreat);
                contentValues.put("c1", threatToStore.m_c1);
                contentValues.put("ch", threatToStore.m_ch);
                contentValues.put("hs", threatToStore.hs);
                contentValues.put("heading", threatToStore.heading);
                contentValues.put("ConectThreadId", threatToStore.m_ConectThreadId);
                contentValues.put("ls", threatToStore.ls);
                contentValues.put("chain_latitude_start", threatToStore.m_ChainThreatVector.startLatitude);
                contentValues.put("chain_longitude_start", threatToStore.m_ChainThreatVector.startLongitude);
                contentValues.put("chain_latitude_end", threatToStore.m_ChainThreatVector.endLatitude);
                contentValues.put("chain_longitude_end", threatToStore.m_ChainThreatVector.endLongitude);

                try {
                    // replaceOrThrow throws SQLException on failure, leaving returnvalue at 0; the
                    // empty transaction is still committed.
                    returnvalue = writableDatabaseConnection.replaceOrThrow(TABLE_USER_MARKED_THREAT_DATA, null, contentValues);
                } catch (SQLException e) {
                    e.getMessage();
                    e.printStackTrace();
                }
            }
            writableDatabaseConnection.setTransactionSuccessful();

        } finally {
            try {
                writableDatabaseConnection.endTransaction();
            } catch (Exception e) {
            }
        }

        return returnvalue;
    }

    /**
     * This method returns true if Threats exist locally for the given grid area.
     *
     * @param pGridArea : The coordinate of the starting Grid Area
     */
    public synchronized boolean AreThreatsStoredLocally(GridCoordinate pGridArea) {
        // Stays false unless the query finds at least one matching threat row.
        boolean result = false;
        Cursor cursor = null;
        Logger.d(TAG, "AreThreatsStoredLocally");

        SQLiteDatabase threatStoreDatabase = this.getReadableDatabase();
        if (threatStoreDatabase == null) {
            return false;
        }

        if (threatStoreDatabase.isOpen() == false) {
            return false;
        }

        // Density 1 matches on region and density alone; other densities also need the area cell.
        // Example: density 1, region (3, 4) gives "GAID0=3 AND GAID1=4 AND GAID2=1"; density 2,
        // region (3, 4), area (7, 8) adds "GAID3=7 AND GAID4=8".
        String queryString;
        /*Check which Grid Density and build query string accordingly*/
        if (pGridArea.density == 1) {
            queryString = String.format(Locale.US,
                    "SELECT %s FROM %s WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d)",
                    "1",
                    TABLE_THREAT_DATA,
                    pGridArea.region.x,
                    pGridArea.region.y,
                    pGridArea.density);
        } else {
            // Values are formatted with Locale.US so the %d numbers get no locale-specific digits
            // or grouping in the SQL text.
            queryString = String.format(Locale.US,
                    "SELECT %s FROM %s WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d AND GAID3=%d AND GAID4=%d)",
                    "1",
                    TABLE_THREAT_DATA,
                    pGridArea.region.x,
                    pGridArea.region.y,
                    pGridArea.density,
                    pGridArea.area.x,
                    pGridArea.area.y);
        }


        // Selecting the constant 1 means only whether a row exists matters, not its contents.
        cursor = threatStoreDatabase.rawQuery(queryString, null);

        if (cursor == null) {
            return false;
        }

        try {
            /*Check if this cursor returns something or not*/
            if (cursor.moveToFirst()) {
                        /*This cursor has returned something. So there is a record.*/
                result = true;
                // Closed early when a row is found; the finally block checks isClosed so it is not
                // closed twice.
                cursor.close();
            }
        } finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return result;

    }

    /**
     * This method converts all queries records stored locally to vectors and
     * returns the list of Vector objects.
     *
     * @param pBounds : The rectangular region of interest.
     */

    public synchronized List<ThreatObject> fetchAllThreatsStoredLocally(
            AreaBounds pBounds, String queryString, String condition) {
        // Returns null when the database is missing or closed, an empty list when nothing matches
        // or a SQLiteException occurs, and otherwise the matching threats.
        List<ThreatObject> threatList = new ArrayList<ThreatObject>();
        Cursor cursor = null;
        try {


            SQLiteDatabase threatStoreDatabase = this.getReadableDatabase();
            if (threatStoreDatabase == null) {
                return null;
            }

            if (threatStoreDatabase.isOpen() == false) {
                return null;
            }

            // queryString is used as the table name after FROM, and condition is an SQL fragment
            // ANDed before the box test. Example: table "usermarkedthreat" with condition
            // "threat_type=5" gives "... FROM usermarkedthreat WHERE threat_type=5 AND
            // ((latitude_start BETWEEN ...". Because BETWEEN needs low ≤ high, south must not
            // exceed north and west must not exceed east, or nothing matches.
            String selectQuery = "SELECT id, latitude_start, longitude_start, latitude_end, longitude_end, " +
                    "threat_type, threat_qualifier1, threat_qualifier2, date_time, certainty," +
                    "frequency,ConectThreadId,HighestFrequencyThreat,c1, chain_latitude_start," +
                    "chain_longitude_start,chain_latitude_end,chain_longitude_end,ch,hs,ls,heading FROM " + queryString +
                    (condition != null ? " WHERE " + condition + " AND" : " WHERE") +
                    " ((latitude_start BETWEEN ? AND ? AND longitude_start BETWEEN ? AND ?) OR " +
                    "(latitude_end BETWEEN ? AND ? AND longitude_end BETWEEN ? AND ? )) ";


            // The start point and the end point are tested against the same box.
            cursor = threatStoreDatabase.rawQuery(selectQuery, new String[]{String.valueOf(pBounds.south),
                    String.valueOf(pBounds.north),
                    String.valueOf(pBounds.west),
                    String.valueOf(pBounds.east),
                    String.valueOf(pBounds.south),
                    String.valueOf(pBounds.north),
                    String.valueOf(pBounds.west),
                    String.valueOf(pBounds.east)});

            // Bound values are passed as strings; the box is tested twice, once for the start
            // point and once for the end point, so a threat is returned when either endpoint lies
            // inside.
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                threatNeedToAdd();
                do {

                    ThreatObject threat = new ThreatObject();

                    // Indexes follow the SELECT list above, not the table layout: for example c1
                    // is at 13 here but at 22 in fetchthreatInfo.
                    threat.m_RecordID = cursor.getInt(0);

                    //Extract the start latitude value
                    threat.m_ThreatVector.startLatitude = cursor.getDouble(1);
                    //Extract the start longitude value
                    threat.m_ThreatVector.startLongitude = cursor.getDouble(2);
                    //Extract the end point latitude
                    threat.m_ThreatVector.endLatitude = cursor.getDouble(3);
                    //Extract the end point longitude value
                    threat.m_ThreatVector.endLongitude = cursor.getDouble(4);
                    //Extract the threat type
                    threat.m_ThreatType = cursor.getInt(5);
                    //Extract threat qualifier 1
                    threat.m_ThreatQualifier1 = cursor.getInt(6);
                    //Extract threat qualifier 2
                    threat.m_ThreatQualifier2 = cursor.getInt(7);
                    //Extract date time stamp
                    threat.m_DateTime = cursor.getLong(8);
                    //extract the certainty
                    threat.m_Certainty = cursor.getInt(9);

                    threat.m_Threatfrequency = cursor.getInt(10);

                    threat.m_ConectThreadId = cursor.getInt(11);

                    threat.m_HighestFrequencyThreat = cursor.getInt(12);
                    threat.m_c1 = cursor.getInt(13);

                    //extract chain vector starting points data

                    threat.m_ChainThreatVector.startLatitude = cursor.getDouble(14);
                    threat.m_ChainThreatVector.startLongitude = cursor.getDouble(15);

                    //extract chain vector ending points data

                    threat.m_ChainThreatVector.endLatitude = cursor.getDouble(16);
                    threat.m_ChainThreatVector.endLongitude = cursor.getDouble(17);
                    threat.m_ch = cursor.getInt(18);

                    threat.hs = cursor.getInt(19);
                    threat.ls = cursor.getInt(20);
                    threat.heading = cursor.getInt(21);

                    //Add the record if its threat setting is on
                    if (ThreatValidation.isThreatSettingOn(threat.m_ThreatType, threat)) {
                        threatList.add(threat);
                    }

                } while (cursor.moveToNext());
            }

        } catch (SQLiteException e) {
        } finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        //Return the list of Vectors
        return threatList;

    }

    /**
     * Whether threat need to add or not.
     *
     * @return true, if needed
     */
    private boolean threatNeedToAdd() {
        // Threats are allowed unless both hold: no paid US subscription with no counter detector,
        // and no recorded Bluetooth connect time or a negative days-remaining count. Example: an
        // unpaid user with a drive HD device connected and a connect stamp of 0 gets false.
        boolean allowThreat = true;
        // A counter detector here means a connected Bluetooth device that is not a drive HD
        // device.
        boolean isCounterDetector = (BTData.isDeviceConnected() && !BTData.isDriveHdDevice());
        if (!SubscriptionManager.isPaidSubscriptionForUsProduct() && !isCounterDetector) {
            long btConnectTime = PersistentStoreHelper.getBTConnectTimeStamp();
            // A timestamp of 0 or less counts as never connected; otherwise the day count from
            // that timestamp decides.
            if (btConnectTime <= 0 || DateTimeHelper.getDaysRemainingToConnectDetector(btConnectTime) < 0) {
                allowThreat = false;
            }
        }
        return allowThreat;
    }

    /**
     * Returns the radar threats (types 66, 67 and 68) stored locally inside
     * the given bounds.
     *
     * @param pBounds : The rectangular region of interest.
     */

    public synchronized List<ThreatObject> fetchRadarThreatsStoredLocally(
            AreaBounds pBounds) {
        // Stays empty when no row in the box has one of the listed types; null is returned only
        // when the database is missing or closed.
        List<ThreatObject> vectorList = new ArrayList<ThreatObject>();
        Cursor cursor = null;

        SQLiteDatabase threatStoreDatabase = this.getReadableDatabase();
        if (threatStoreDatabase == null) {
            return null;
        }

        if (threatStoreDatabase.isOpen() == false) {
            return null;
        }

        //Query the database for Threats inside the bounds provided
        cursor = threatStoreDatabase.rawQuery(
                "SELECT id, latitude_start, longitude_start, latitude_end, longitude_end, threat_type,"
                        + " threat_qualifier1, threat_qualifier2, date_time, certainty , c1"
                        + " FROM " + TABLE_THREAT_DATA
                        + " WHERE (latitude_start BETWEEN ? AND ? AND longitude_start BETWEEN ? AND ?) OR "
                        + "(latitude_end BETWEEN ? AND ? AND longitude_end BETWEEN ? AND ?)",
                new String[]{String.valueOf(pBounds.south),
                        String.valueOf(pBounds.north),
                        String.valueOf(pBounds.west),
                        String.valueOf(pBounds.east),
                        String.valueOf(pBounds.south),
                        String.valueOf(pBounds.north),
                        String.valueOf(pBounds.west),
                        String.valueOf(pBounds.east)});

        // Every threat in the box is read and the type check is done in Java below, so a big box
        // reads many rows that get dropped.
        if (cursor == null) {
            return null;
        }
        try {


            // c1 is read from index 10 because this SELECT has fewer columns than the one in
            // fetchAllThreatsStoredLocally.
            if (cursor.moveToFirst()) {/* Loop though cursor and extract all Threats */

                do {

                    ThreatObject threat = new ThreatObject();

                    threat.m_RecordID = cursor.getInt(0); //Extract record id
                    //Extract the start latitude value
                    threat.m_ThreatVector.startLatitude = cursor.getDouble(1);
                    //Extract the start longitude value
                    threat.m_ThreatVector.startLongitude = cursor.getDouble(2);
                    //Extract the end point latitude
                    threat.m_ThreatVector.endLatitude = cursor.getDouble(3);
                    //Extract the end point longitude value
                    threat.m_ThreatVector.endLongitude = cursor.getDouble(4);
                    //Extract the threat type
                    threat.m_ThreatType = cursor.getInt(5);
                    //Extract threat qualifier 1
                    threat.m_ThreatQualifier1 = cursor.getInt(6);
                    //Extract threat qualifier 2
                    threat.m_ThreatQualifier2 = cursor.getInt(7);
                    //Extract date time stamp
                    threat.m_DateTime = cursor.getLong(8);
                    //extract the certainty
                    threat.m_Certainty = cursor.getInt(9);
                    threat.m_c1 = cursor.getInt(10);


                    //Add the record to the vectorList
                    if (threat.m_ThreatType == 66 || threat.m_ThreatType == 68 || threat.m_ThreatType == 67) {
                        // Only these three type codes are kept; all others in the box are
                        // discarded.
                        vectorList.add(threat);
                    }
                } while (cursor.moveToNext());
            }


        } finally {

            //close cursor before return. else we get closed cursor leak warnings in logcat
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return vectorList;

    }

    /**
     * Returns the certainty stored for the given grid area, or -1 if none is
     * stored.
     *
     * @param pGridArea : The coordinate of the Grid Area
     */


    public synchronized int fetchGridAreasCertaintyStoredLocally(GridCoordinate pGridArea) {


        // The certainty is -1 when the database is missing or closed, when the query returns no
        // cursor, or when no grid-area row matches.
        Cursor cursor = null;


        SQLiteDatabase threatStoreDatabase = this.getReadableDatabase();
        if (threatStoreDatabase == null) {
            return -1;
        }

        if (threatStoreDatabase.isOpen() == false) {
            return -1;
        }

        //Query the database for Grids inside the indices provided
        String queryString = String.format(Locale.US,
                "SELECT %s FROM %s WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d AND GAID3=%d AND GAID4=%d)",
                "GridAreaCertainty",
                TABLE_GRIDAREA_DATA,
                pGridArea.region.x,
                pGridArea.region.y,
                pGridArea.density,
                pGridArea.area.x,
                pGridArea.area.y);

        // All five GAID values must match, unlike AreThreatsStoredLocally, which ignores the area
        // cell for density 1.
        cursor = threatStoreDatabase.rawQuery(queryString, null);

        if (cursor == null) {
            return -1;
        }
        int Certainty = -1;

        try {
            // Only the first row is read; AddGridAreaDataToLocalStore keeps one row per GAID
            // tuple, so there is normally just one.
            if (cursor.moveToFirst()) {
                //Extract Certainty
                Certainty = cursor.getInt(0);
            }

        } finally {

            //close cursor before return. else we get closed cursor leak warnings in logcat
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return Certainty;

    }

    /**
     * This method fetches single alert info stored locally to vector
     *
     * @param alertId : The alert id to fetch
     */
    public synchronized ThreatObject fetchthreatInfo(String alertId) {

        // Stays null when no row has the id or when the type rule below rejects the row.
        ThreatObject threat = null;
        Cursor cursor = null;

        SQLiteDatabase threatStoreDatabase = this.getReadableDatabase();
        if (threatStoreDatabase == null) {
            return null;
        }

        if (threatStoreDatabase.isOpen() == false) {
            return null;
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric alertId before the query
        // runs.
        cursor = threatStoreDatabase.query(TABLE_THREAT_DATA, new String[]{"*"}, "id=" + Integer.parseInt(alertId), null, null, null, null);

        if (cursor == null) {
            return null;
        }


        try {
            if (cursor.moveToFirst()) {
                // Only the columns read below are filled; frequency, chain vector and the other
                // later columns keep the defaults of a new ThreatObject.
                threat = new ThreatObject();
                threat.m_RecordID = cursor.getInt(0); // Extract record id

                // Positions follow the CREATE TABLE order: id at 0, GAID0 to GAID4 at 1 to 5, and
                // so on.
                threat.m_GAID[0] = cursor.getInt(1);
                threat.m_GAID[1] = cursor.getInt(2);
                threat.m_GAID[2] = cursor.getInt(3);
                threat.m_GAID[3] = cursor.getInt(4);
                threat.m_GAID[4] = cursor.getInt(5);
                // Extract the start latitude value
                threat.m_ThreatVector.startLatitude = cursor.getDouble(6);
                // Extract the start longitude value
                threat.m_ThreatVector.startLongitude = cursor.getDouble(7);
                // Extract the end point latitude
                threat.m_ThreatVector.endLatitude = cursor.getDouble(8);
                // Extract the end point longitude value
                threat.m_ThreatVector.endLongitude = cursor.getDouble(9);
                // Extract the threat type
                threat.m_ThreatType = cursor.getInt(10);
                // Extract threat qualifier 1
                threat.m_ThreatQualifier1 = cursor.getInt(11);
                threat.m_ThreatQualifier2 = cursor.getInt(12);
                threat.m_Precision = cursor.getInt(13);
                // Extract date time stamp
                threat.m_DateTime = cursor.getLong(14);
                // Extrac the threat level
                threat.m_ThreatLevel = cursor.getInt(15);
                // extract the threat decay time
                threat.m_ThreatLevelDecayTime = cursor.getInt(16);
                // extract the certainty
                threat.m_Certainty = cursor.getInt(17);
                // extract c1 value
                threat.m_c1 = cursor.getInt(22);
                // extract the certainty decay time
                threat.m_CertaintyDecayTime = cursor.getInt(18);
                // drop threat types 66 and above (except 999) while no first connection is recorded
                SharedPreferences preferences = myContext.getSharedPreferences("FirstConnected", 0);
                // Until the "firstConnected" key exists in the "FirstConnected" preferences, types
                // 66 and above are hidden, except 999. Example: type 67 with no key gives null,
                // type 999 is returned, type 10 is returned.
                if (!preferences.contains("firstConnected")
                        && (threat.m_ThreatType >= 66 && threat.m_ThreatType != 999)) {
                    threat = null;
                }
            }
        } finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }
        return threat;
    }

    /**
     * Uses the shared writable connection without a null check, so openThreatStoreDatabase must
     * have succeeded first; insertOrThrow propagates SQLException to the caller.
     */
    public void insertTHREAT_LOCKOUT_MAP(CobraAlertLockedDB cabDbody) {
        ContentValues contentValues;
        contentValues = new ContentValues();
        contentValues.put("latitude", cabDbody.latitude);
        contentValues.put("longitude", cabDbody.longitude);
        contentValues.put("threat_type", cabDbody.threatType);
        contentValues.put("frequency", cabDbody.signalFrequency);
        writableDatabaseConnection.insertOrThrow(TABLE_THREAT_LOCKOUT_MAP, null, contentValues);

    }

    /**
     * Empties the lockout-map table with no WHERE clause; it has the same connection precondition
     * as the insert above.
     */
    public void deleteTHREAT_LOCKOUT_MAP() {
        writableDatabaseConnection.delete(TABLE_THREAT_LOCKOUT_MAP, null, null);
    }

    /**
     * Returns an empty list when the query throws or the table is empty; the cursor is closed in
     * finally once it was created.
     */
    public List<CobraAlertLockedDB> getTHREAT_LOCKOUT_MAP() {
        Cursor cursor = null;
        List<CobraAlertLockedDB> listValues = new ArrayList<CobraAlertLockedDB>();
        SQLiteDatabase sqlLitedbObj = getReadableDatabase();

        try {
            cursor = sqlLitedbObj.rawQuery(
                    "SELECT * FROM " + TABLE_THREAT_LOCKOUT_MAP
                    , null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        CobraAlertLockedDB cabDbObj = new CobraAlertLockedDB();
                        // Read by position in the table's column order: threatid, latitude,
                        // longitude, threat_type, frequency.
                        cabDbObj.threatID = cursor.getInt(0);
                        cabDbObj.latitude = cursor.getInt(1);
                        cabDbObj.longitude = cursor.getInt(2);
                        cabDbObj.threatType = cursor.getInt(3);
                        cabDbObj.signalFrequency = cursor.getInt(4);
                        listValues.add(cabDbObj);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return listValues;
    }

    /**
     * The coordinates are bound as their Java string form and compared against TEXT columns, so a
     * match needs the same text. Example: 12.5 binds as "12.5" and does not match a stored
     * "12.50".
     */
    public boolean existTHREAT_LOCKOUT_MAP(double lat, double lng) {
        Cursor c = null;
        SQLiteDatabase sqlLitedbObj = getReadableDatabase();

        try {
            c = sqlLitedbObj.rawQuery(
                    "select * from " + TABLE_THREAT_LOCKOUT_MAP + " where latitude = ? AND longitude = ? ",
                    new String[]{""+lat,""+lng});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (c == null) {
            return false;
        }
        try {
            // getCount runs the query; any matching row is enough for true, and the finally still
            // closes the cursor before the return.
            if (c.getCount() > 0) {
                return true;
            }

        } finally {

            c.close();

        }
        return false;
    }

    /**
     * Returns true when at least one threatlockout row matches all four values, false when none
     * does or the database is missing or closed.
     */
    public boolean lockoutalert(String lat, String lng, int musenoti, int frequency) {

        SQLiteDatabase threatStoreDatabase = this.getReadableDatabase();
        if (threatStoreDatabase == null) {
            return false;
        }

        if (threatStoreDatabase.isOpen() == false) {
            return false;
        }

        boolean usernotalerthistory = false;
        // lat and lng are placed into the SQL text unquoted, so callers must pass plain numeric
        // literals; the integers are formatted as decimal digits.
        String YOUR_QUERY = "  select * from " + TABLE_THREAT_LOCKOUT_DATA + " where latitude = " + lat + " and longitude = " + lng + " and threat_type = " + musenoti + " and frequency = " + frequency;
        Cursor c = threatStoreDatabase.rawQuery(YOUR_QUERY, null);

        try {
            if (c.getCount() > 0)
                usernotalerthistory = true;
        } finally {
            c.close();
        }

        return usernotalerthistory;
    }

    /**
     * Returns an open cursor over all alert-history rows, newest ThreatLevelDecayTime first; the
     * caller must close it. Returns null when the database is missing or closed.
     */
    public Cursor alerthistoryidexist(String Condition) {


        String YOUR_QUERY = "  select * from " + TABLE_ALERTHISTORY_DATA + " order by ThreatLevelDecayTime desc";

        // Condition is appended after the ORDER BY clause, so it must be text that is valid there,
        // such as a leading-space LIMIT clause.
        if (Condition != null)
            YOUR_QUERY = YOUR_QUERY + Condition;

        SQLiteDatabase threatStoreDatabase = this.getReadableDatabase();
        if (threatStoreDatabase == null) {
            return null;
        }

        if (threatStoreDatabase.isOpen() == false) {
            return null;
        }

        Cursor c = threatStoreDatabase.rawQuery(YOUR_QUERY, null);
        return c;

    }

    /**
     * query picks the operation by the codes above; _id is used by the UPDATE, DELETE and UPDATEID
     * branches, while the last branch matches on threat_type, lat, lng and qualifier1. Returns the
     * affected-row count, or 0 for an unknown code, a missing connection or a caught SQLException.
     */
    public long updatealerthistoryifvoted(long _id, int val, int query, int newThreatId, int threatType, int qualifier1, double threatLat, double threatLng) {

        ContentValues contentValues;
        contentValues = new ContentValues();
        long returnvalue = 0;
        if (writableDatabaseConnection == null) {
            return 0;
        }
        if (writableDatabaseConnection.isOpen() == false) {
            return 0;
        }


        writableDatabaseConnection.beginTransaction();

        try {
            try {

                // Compared with == against instance fields, so the codes are 0 UPDATE, 1 DELETE, 2
                // DELETESEVENDAYS, 3 UPDATEID and 4 AlertHistoryRecordUPDATEID.
                if (query == UPDATE) {
                    contentValues.put("verificationtype", val);
                    returnvalue = writableDatabaseConnection.update(TABLE_ALERTHISTORY_DATA, contentValues, "id=" + _id, null);
                } else if (query == DELETE) {


                    returnvalue = writableDatabaseConnection.delete(TABLE_ALERTHISTORY_DATA, "id=" + _id, null);

                } else if (query == DELETESEVENDAYS) {


                    // strftime('%s', ...) yields Unix seconds for the moment seven days before
                    // now, so rows whose ThreatLevelDecayTime is at or before that value are
                    // removed; _id is ignored.
                    returnvalue = writableDatabaseConnection.delete(TABLE_ALERTHISTORY_DATA, "ThreatLevelDecayTime <= strftime('%s', datetime('now', '-7 day'));", null);


                } else if (query == UPDATEID) {

                    contentValues.put("verificationtype", val);
                    contentValues.put("threatid", newThreatId);
                    returnvalue = writableDatabaseConnection.update(TABLE_ALERTHISTORY_DATA, contentValues, "id=" + _id, null);
                } else if (query == AlertHistoryRecordUPDATEID) {

                    contentValues.put("threatid", newThreatId);
                    // Sets threatid only on rows still holding 0 and matching all four values.
                    // Example: type 5, qualifier 2, lat 40.5, lng -73.25 builds "threatid=0 and
                    // threat_type=5 and threatLat=40.5 and threatLng=-73.25 and
                    // threat_qualifier1=2", an exact REAL equality test.
                    returnvalue = writableDatabaseConnection.update(TABLE_ALERTHISTORY_DATA, contentValues, "threatid=" + 0 + " and " + "threat_type=" + threatType + " and " + "threatLat=" + threatLat + " and " + "threatLng=" + threatLng + " and " + "threat_qualifier1=" + qualifier1, null);
                }
                Logger.d("AlertHistory", "_id " + returnvalue);

            } catch (SQLException e) {
                e.getMessage();
                e.printStackTrace();
            }
            // Commits even if the chosen statement threw, since the SQLException was caught
            // inside.
            writableDatabaseConnection.setTransactionSuccessful();
        }

        finally {
            writableDatabaseConnection.endTransaction();
        }

        return returnvalue;
    }

    /**
     * Returns the new row id, or 0 when the connection is missing or insertOrThrow fails; id is
     * AUTOINCREMENT, so each call adds a new row.
     */
    public synchronized long Addalerthistorydata(AlertHistoryDb pAlertHistoryDb
    ) {

        long returnvalue = 0;
        if (writableDatabaseConnection == null) {
            return 0;
        }
        if (writableDatabaseConnection.isOpen() == false) {
            return 0;
        }

        ContentValues contentValues;

        writableDatabaseConnection.beginTransaction();

        try {
            // c1 takes the threat category; every other column is filled from the field of the
            // same name.
            contentValues = new ContentValues();
            contentValues.put("threatid", pAlertHistoryDb.threatid);
            contentValues.put("threat_type", pAlertHistoryDb.threat_type);
            contentValues.put("threat_name", pAlertHistoryDb.threat_name);

            contentValues.put("c1", pAlertHistoryDb.threatCategory);
            contentValues.put("threat_qualifier1", pAlertHistoryDb.threat_qualifier1);
            contentValues.put("threat_qualifier2", pAlertHistoryDb.threat_qualifier2);
            contentValues.put("frequency", pAlertHistoryDb.frequency);
            contentValues.put("signalStrength", pAlertHistoryDb.signalStrength);
            contentValues.put("threatLng", pAlertHistoryDb.threatLng);
            contentValues.put("streetname", pAlertHistoryDb.streetname);
            contentValues.put("date_time", pAlertHistoryDb.date_time);
            contentValues.put("ThreatLevelDecayTime", pAlertHistoryDb.ThreatLevelDecayTime);
            contentValues.put("username", pAlertHistoryDb.username);
            contentValues.put("verificationtype", pAlertHistoryDb.verificationtype);
            contentValues.put("verificationsubtype", pAlertHistoryDb.verificationsubtype);
            contentValues.put("threatLat", pAlertHistoryDb.threatLat);
            contentValues.put("threatLng", pAlertHistoryDb.threatLng);
            contentValues.put("bearing", pAlertHistoryDb.bearing);
            contentValues.put("gmapthumbnail", pAlertHistoryDb.gmapthumbnail);
            contentValues.put("modelname", pAlertHistoryDb.modelname);
            contentValues.put("serialnumber", pAlertHistoryDb.serialnumber);
            try {
                // insertOrThrow throws on failure so the catch can print it; returnvalue then
                // stays 0.
                returnvalue = writableDatabaseConnection.insertOrThrow(TABLE_ALERTHISTORY_DATA, null, contentValues);

            } catch (SQLException e) {
                e.getMessage();
                e.printStackTrace();
            }

            // The transaction is committed whether or not the insert succeeded.
            writableDatabaseConnection.setTransactionSuccessful();


        } finally {
            writableDatabaseConnection.endTransaction();
        }


        return returnvalue;
    }


}
