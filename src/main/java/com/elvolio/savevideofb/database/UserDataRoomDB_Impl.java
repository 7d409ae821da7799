/*
 * Supplies Room with the concrete database. createOpenHelper wires a RoomOpenHelper whose delegate
 * creates or drops the single my_file table at schema version 1. The invalidation tracker watches
 * that table, and getMyFileDao lazily builds one FileDaoImpl bound to this database. Room calls
 * createOpenHelper and createInvalidationTracker while the builder sets the database up, before
 * any DAO query can run.
 */
package com.elvolio.savevideofb.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * What Room's compiler would write for UserDataRoomDB: the schema of my_file and its DAO.
 */
public final class UserDataRoomDB_Impl extends UserDataRoomDB {
  private volatile MyFileDao myFileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 1, with the two equal hashes below, is the schema identity that Room records when it
    // creates the file and compares on later opens.
    final RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `my_file` (`myId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `url` TEXT, `duration` TEXT, `is_video` INTEGER NOT NULL, `state` INTEGER NOT NULL, `size` TEXT, `time_create` TEXT, `percent` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `my_file`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Storing the opened database and starting the tracker here lets queries run and lets
        // observers of my_file hear of changes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "my_file_1", "my_file_1");
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(callback)
        .build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "my_file");
  }

  @Override
  public void clearAllTables() {
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `my_file`");
  }

  @Override
  public MyFileDao getMyFileDao() {
    // Checked again under this lock so only one DAO is ever made per database.
    if (myFileDao == null) {
      synchronized (this) {
        if (myFileDao == null) {
          myFileDao = new FileDaoImpl(this);
        }
      }
    }
    return myFileDao;
  }
}
