/*
 * Keeps one lazily built Room database per process, opened from the application context, and hands
 * out its file DAO.
 */
package com.elvolio.savevideofb.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's database: the downloaded files (table my_file). Room finds UserDataRoomDB_Impl by name.
 */
public abstract class UserDataRoomDB extends RoomDatabase {

    private static volatile UserDataRoomDB instance;

    public static UserDataRoomDB getInstance(Context context) {
        if (instance == null) {
            synchronized (UserDataRoomDB.class) {
                // Re-checked under the class lock so two racing threads cannot each build a
                // database.
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), UserDataRoomDB.class, "user_data.db").build();
                }
            }
        }
        return instance;
    }

    public abstract MyFileDao getMyFileDao();
}
