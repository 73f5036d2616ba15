/*
 * Static access point to one shared UploadDatabase; init(context) must run before any other call,
 * or database is null. insertEmptyRecord reserves a row with a two-byte placeholder bundle and
 * returns its ID. saveRequest later overwrites the bundle of the row whose ID equals the footer's
 * id with a serialized FeedGroup.
 */
package com.application.zomato.upload;

import android.content.Context;

import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.FeedFooter;
import com.application.zomato.model.FeedGroup;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;

import java.io.IOException;
import java.util.ArrayList;

public class UploadStore
{
    public static UploadDatabase database;

    public static void init(Context context)
    {
        database= new UploadDatabase(context);
    }

    public static int insert(UploadTask task)
    {
        return database.insert(task);
    }

    public static int update(int id, UploadTask task)
    {
        return database.update(id, task);
    }

    public static ArrayList<UploadTask> getUploads(int userId)
    {
        return database.getUploadsForUser(userId);
    }

    public static boolean delete(int id)
    {
        return database.delete(id);
    }
    
    public static int insertEmptyRecord()
    {
        // The 0 ID is not written; SQLite assigns the row ID.
        UploadTask task= new UploadTask(0,
                AppPreferences.getPreferences().getInt("uid", 0),
                System.currentTimeMillis() / 1000,
                0,
                new byte[2]);

        return UploadStore.insert(task);
    }

    public static void saveRequest(FeedFooter request)
    {
        UploadTask task= new UploadTask(0,
                AppPreferences.getPreferences().getInt("uid",0),
                System.currentTimeMillis() / 1000,
                0,
                new byte[2]);

        FeedGroup group= new FeedGroup();

        // Score -1 and a timestamp in seconds; the group id is the footer id as text.
        group.setScore(-1);
        group.setTimestamp(System.currentTimeMillis() / 1000);
        group.footer = request;
        group.setGroupId(Integer.toString(group.footer.getId()));

        // If serialization fails, the row's bundle is overwritten with zero bytes.
        byte[] bundle= new byte[0];

        try 
        {
            bundle= ApiParams.serialize(group);
        }
        catch (IOException e) 
        {
            CrashReporter.logException(e);
        }

        task.bundle= bundle;
        // update writes only the bundle, so this task's user id and timestamp are not stored.
        UploadStore.update(request.getId(), task);
    }
}
