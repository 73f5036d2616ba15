/*
 * Keeps queued uploads in a SQLite table UPLOADS holding an auto-assigned ID, a user id, a
 * timestamp, a type and a serialized Bundle blob. Each method first calls getReadableDatabase,
 * which creates the table through onCreate on first use. It then opens the same file by path
 * through Context.openOrCreateDatabase, does its work and closes both handles. Errors are
 * swallowed and signalled by the return value: -1 from insert, 0 from update, a possibly partial
 * list from getUploadsForUser and false from delete.
 */
package com.application.zomato.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zomato.logging.CrashReporter;

import java.util.ArrayList;

public class UploadDatabase extends SQLiteOpenHelper
{

    Context context;

    UploadDatabase(Context context)
    {
        // Version 2 with an empty onUpgrade, so an existing table is kept unchanged.
        super(context, "UPLOADDB", null, 2);
        this.context= context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE UPLOADS (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UserID INTEGER"
                +", Timestamp INTEGER, Type INTEGER, Bundle BLOB);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int oldVersion, int newVersion)
    {

    }

    public int insert(UploadTask task)
    {
        int ret;    
        // Called for its side effect of creating the schema; the handle is replaced on the next
        // line.
        SQLiteDatabase db       = this.getReadableDatabase();
        try
        {
            // Mode 0 is Context.MODE_PRIVATE.
            db = context.openOrCreateDatabase(context.getDatabasePath("UPLOADDB").getPath(),
                    0, 
                    null);
            ContentValues values    = new ContentValues();
            values.put("UserID",      task.userId);
            values.put("Timestamp",   task.timestamp);
            values.put("Type",        task.type);
            values.put("Bundle",      task.bundle);

            // SQLiteDatabase.insert returns the new row ID, or -1 on failure, narrowed to int.
            ret = (int)db.insert("UPLOADS", null, values);

            db.close();

            // Closes the helper's own handle, opened by getReadableDatabase.
            this.close();
        }
        catch(Exception ex)
        {
            try
            {
                this.close();
                db.close();
            }
            catch(Exception ex2)
            {

            }

            ret= -1;
        }

        return ret;
    }

    public int update(int id , UploadTask task)
    {
        int updateCount;
        SQLiteDatabase db       = this.getReadableDatabase();
        try
        {
            db = context.openOrCreateDatabase(context.getDatabasePath("UPLOADDB").getPath(),
                    0, 
                    null);

            ContentValues values  = new ContentValues();
            // Only the Bundle column changes; the task's user id, timestamp and type are ignored.
            values.put("Bundle",    task.bundle);

            // Number of rows changed; 0 when no row has that ID, the same value a failure returns.
            updateCount= db.update(
                    "UPLOADS",
                    values, "ID = ?",
                    new String[] { Integer.toString(id) });

            db.close();

            this.close();

        }
        catch(Exception ex)
        {
            try
            {
                this.close();
                db.close();
            }
            catch(Exception ex2)
            {

            }
            updateCount = 0;
        }


        return updateCount;
    }

    public ArrayList<UploadTask> getUploadsForUser(int userId)
    {
        SQLiteDatabase db       = null;
        UploadTask result       = new UploadTask();
        this.getReadableDatabase();
        ArrayList<UploadTask> ret= new ArrayList<>();
        Cursor c = null;
        try
        {
            db = this.context.openOrCreateDatabase(context.getDatabasePath("UPLOADDB").getPath(), 0, null);

            // No ORDER BY, so the row order is whatever SQLite returns.
            c= db.query(
                    "UPLOADS",
                    new String [] {"ID", "UserID", "Timestamp", "Type", "Bundle"},
                    "UserID=?",
                    new String[]{Integer.toString(userId)},
                    null,
                    null,
                    null,
                    null
            );

            if(c != null)
            {
                c.moveToFirst();
            }

            for(int i= 0;i < c.getCount();i++)
            {
                c.moveToPosition(i);

                // The arguments follow the selected column order: ID, UserID, Timestamp, Type,
                // Bundle.
                ret.add(new UploadTask(c.getInt(0),
                        c.getInt(1),
                        c.getLong(2),
                        c.getInt(3),
                        c.getBlob(4)));
            }
            c.close();


            db.close();

            this.close();
        }
        catch(SQLiteException ex)
        {
            if(c != null)
            {
                c.close();
            }
            if(db != null)
            {
                db.close();
            }
            this.close();
        }
        catch(Exception ex)
        {
            try
            {
                c.close();
                db.close();

                this.close();

            }
            catch(Exception ex2)
            {
                try
                {
                    db.close();

                }
                catch(Exception ex3)
                {
                    this.close();
                }


                this.close();
            }
        }

        // Rows read before an error remain in ret, so a failure can yield a partial list.
        return ret;
    }


    public boolean delete(int id)
    {
        boolean status = true;
        SQLiteDatabase db       = null;
        this.getReadableDatabase();
        try
        {
            db = context.openOrCreateDatabase(context.getDatabasePath("UPLOADDB").getPath(),
                    0, null);
            // The deleted-row count is ignored, so deleting an ID that does not exist still
            // returns true.
            db.delete(
                    "UPLOADS",
                    "ID = ?",
                    new String[] { Integer.toString(id) });

            db.close();

            this.close();
        }
        catch(Exception ex)
        {
            // Only an exception during the delete makes the result false.
            CrashReporter.logException(ex);
            try
            {
                db.close();

                this.close();

                status = false;
            }
            catch(Exception ex2)
            {
                CrashReporter.logException(ex2);
                this.close();

                status = false;
            }
        }

        return status;
    }

}
