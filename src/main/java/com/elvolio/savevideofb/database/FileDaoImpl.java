/*
 * Maps MyFile objects to and from the my_file table through Room. Writes are returned as RxJava
 * Completables, and reads as a Maybe, a LiveData or a paging DataSource factory. The constructor
 * builds one insertion adapter and a set of reusable statements over the shared RoomDatabase. Each
 * write method acquires its statement, binds its arguments, runs it inside a transaction and
 * releases it in a finally block. Nothing reaches the database until a returned Completable or
 * Maybe is subscribed, and the work runs again on each subscription. The three row readers turn
 * each cursor row into a MyFile with the same nine-column mapping.
 */
package com.elvolio.savevideofb.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvolio.savevideofb.model.MyFile;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements MyFileDao against the single RoomDatabase given to the constructor. The insertion
 * adapter and every statement field below are created once and reused by each call to the matching
 * method.
 */
public final class FileDaoImpl implements MyFileDao {
  /**
   * Every query, statement and transaction in this class runs against this database, so all writes
   * share its transaction state.
   */
  private final RoomDatabase database;

  /**
   * Writes a whole MyFile row with an INSERT OR IGNORE. A row that would break a constraint is
   * dropped instead of failing the insert.
   */
  private final EntityInsertionAdapter<MyFile> insertAdapter;

  /**
   * Each shared statement hands out a cached compiled statement between acquire and release when
   * that statement is free. Each method must therefore release it when done.
   */
  private final SharedSQLiteStatement updateStateByIdStatement;

  private final SharedSQLiteStatement resetStatesStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteByPathStatement;

  private final SharedSQLiteStatement updateStateByPathStatement;

  private final SharedSQLiteStatement updateSizeDurationStatement;

  private final SharedSQLiteStatement updatePathStatement;

  private final SharedSQLiteStatement updatePercentStatement;

  /**
   * Only supplies the SQL text to each holder here; a holder compiles its statement when a method
   * first acquires it.
   */
  public FileDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<MyFile>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a MyFile with id 0 is written with myId
        // NULL, while an id of 7 is written as 7. OR IGNORE drops a row that violates a
        // constraint, such as a duplicate key, without raising an error.
        return "INSERT OR IGNORE INTO `my_file` (`myId`,`path`,`url`,`duration`,`is_video`,`state`,`size`,`time_create`,`percent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Binding positions follow the column list in the query: 1 myId, 2 path, 3 url, 4 duration,
      // 5 is_video, 6 state, 7 size, 8 time_create, 9 percent. Each nullable text field binds SQL
      // NULL when it is null.
      @Override
      public void bind(SupportSQLiteStatement statement, MyFile entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPath());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUrl());
        }
        if (entity.getDuration() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDuration());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; the readers turn it back
        // with a nonzero test.
        _tmp = entity.isVideo() ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, entity.getState());
        if (entity.getSize() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSize());
        }
        if (entity.getTimeCreate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTimeCreate());
        }
        statement.bindLong(9, entity.getPercent());
      }
    };
    // Argument 1 is the new state and argument 2 is the myId to match.
    this.updateStateByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update my_file set state=? where myId=?";
        return _query;
      }
    };
    // Takes no arguments and moves every row in state 2 to state 1 in a single statement.
    this.resetStatesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update my_file set state=1 where state=2";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM my_file WHERE myId = ?";
        return _query;
      }
    };
    // Matches by path rather than id, so every row sharing that path is deleted together.
    this.deleteByPathStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM my_file WHERE path = ?";
        return _query;
      }
    };
    this.updateStateByPathStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update my_file set state=? where path=?";
        return _query;
      }
    };
    // Writes size and duration and also sets state to 0 in the same row update, so the three
    // changes cannot be split.
    this.updateSizeDurationStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update my_file set size=?, duration =?, state = 0 where path=?";
        return _query;
      }
    };
    // Argument 1 is the new path and argument 2 is the old path to match.
    this.updatePathStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update my_file set path=? where path=?";
        return _query;
      }
    };
    this.updatePercentStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update my_file set percent=? where path=?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column maps directly to a long, int, boolean or String
   * without a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Deletes every row whose path equals the argument. A null path binds NULL, and since path =
   * NULL is never true in SQL, that call deletes nothing and still completes.
   */
  @Override
  public Completable deleteByPath(String path) {
    return Completable.fromCallable(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          final SupportSQLiteStatement _stmt = deleteByPathStatement.acquire();
          if (path == null) {
            _stmt.bindNull(1);
          } else {
            _stmt.bindString(1,path);
          }
          // The argument is bound before the transaction starts. endTransaction commits only if
          // setTransactionSuccessful ran, so an exception from executeUpdateDelete rolls the
          // transaction back and reaches the subscriber as an error.
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return null;
          } finally {
            database.endTransaction();
            // Releasing in finally returns the compiled statement even when the delete throws. If
            // it were skipped, the shared statement would stay marked in use and later calls would
            // each compile a fresh one.
            deleteByPathStatement.release(_stmt);
          }
        }
      });
  }

  /**
   * Sets the state of every row with this path. The state is bound first because its placeholder
   * comes first in the SQL. If no row matches, nothing changes and the Completable still
   * completes.
   */
  @Override
  public Completable updateStateByPath(String path, int state) {
    return Completable.fromCallable(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          final SupportSQLiteStatement _stmt = updateStateByPathStatement.acquire();
          int _argIndex = 1;
          _stmt.bindLong(_argIndex, state);
          _argIndex = 2;
          if (path == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex,path);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return null;
          } finally {
            database.endTransaction();
            updateStateByPathStatement.release(_stmt);
          }
        }
      });
  }

  /**
   * Every row whose path equals oldPath gets newPath. For example, updatePath("/a.mp4", "/b.mp4")
   * turns rows at /a.mp4 into /b.mp4. A null oldPath matches no row.
   */
  @Override
  public Completable updatePath(String oldPath, String newPath) {
    return Completable.fromCallable(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          final SupportSQLiteStatement _stmt = updatePathStatement.acquire();
          int _argIndex = 1;
          // Arguments are bound in SQL order, newPath then oldPath, which is the reverse of the
          // parameter order; swapping them would rename in the wrong direction.
          if (newPath == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex,newPath);
          }
          _argIndex = 2;
          if (oldPath == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex,oldPath);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return null;
          } finally {
            database.endTransaction();
            updatePathStatement.release(_stmt);
          }
        }
      });
  }

  // Loads at most one file whose state is 4.
  @Override
  public Maybe<List<MyFile>> getNextQueuedFile() {
    // The query has no arguments, so the statement is acquired once with zero bindings and reused
    // by every subscription until the callable is finalized.
    final String _sql = "SELECT * FROM my_file where state = 4 limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Maybe.fromCallable emits the list as a success even when no row has state 4, because the
    // list is never null. Callers get an empty list, not an empty Maybe, and an error only if the
    // query throws.
    return Maybe.fromCallable(new Callable<List<MyFile>>() {
      @Override
      public List<MyFile> call() throws Exception {
        // Passing false and null means the cursor is not copied and has no cancellation signal; it
        // is closed in the finally block whether mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up once per query rather than per row. A missing column
          // throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "myId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_create");
          final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
          // Sizing the list from getCount avoids regrowth; with limit 1 the capacity is at most
          // one.
          final List<MyFile> _result = new ArrayList<MyFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MyFile _item;
            final long _tmpFileId;
            _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
            }
            final boolean _tmpIsVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
            // Any nonzero integer counts as true, so a stored 1 reads back as true and 0 as false.
            _tmpIsVideo = _tmp != 0;
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpSize;
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null;
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
            }
            final String _tmpTimeCreate;
            if (_cursor.isNull(_cursorIndexOfTimeCreate)) {
              _tmpTimeCreate = null;
            } else {
              _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
            }
            final int _tmpPercent;
            _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
            _item = new MyFile(_tmpFileId,_tmpPath,_tmpUrl,_tmpDuration,_tmpIsVideo,_tmpState,_tmpSize,_tmpTimeCreate,_tmpPercent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs when the callable is garbage-collected and returns the query object to
      // RoomSQLiteQuery's shared pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Stores size and duration for the file at the given path and sets its state to 0.
  @Override
  public Completable updateSizeAndDuration(String path, String size, String duration) {
    return Completable.fromCallable(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          // Arguments are bound in placeholder order: size, then duration, then path for the WHERE
          // clause. A null size or duration stores SQL NULL in that column. A null path matches no
          // row.
          final SupportSQLiteStatement _stmt = updateSizeDurationStatement.acquire();
          int _argIndex = 1;
          if (size == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex,size);
          }
          _argIndex = 2;
          if (duration == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex,duration);
          }
          _argIndex = 3;
          if (path == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex,path);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return null;
          } finally {
            database.endTransaction();
            updateSizeDurationStatement.release(_stmt);
          }
        }
      });
  }

  /**
   * Runs the insertion adapter in its own transaction. Because of OR IGNORE, a conflicting row is
   * skipped and the Completable still completes normally. The adapter acquires and releases its
   * own statement, so there is no release here.
   */
  @Override
  public Completable insert(MyFile file) {
    return Completable.fromCallable(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          database.beginTransaction();
          try {
            insertAdapter.insert(file);
            database.setTransactionSuccessful();
            return null;
          } finally {
            database.endTransaction();
          }
        }
      });
  }

  /**
   * Binds the path once when the LiveData is built. The callable then runs again whenever Room
   * reports a change to my_file while the LiveData is observed. Each run emits the matching
   * MyFile, or null when no row has that path.
   */
  @Override
  public LiveData<MyFile> getLiveFileByPath(String path) {
    final String _sql = "SELECT * FROM my_file WHERE path =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex,path);
    }
    // The table array tells the invalidation tracker which table to watch. The false flag means
    // the query runs without a surrounding transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"my_file"}, false, new Callable<MyFile>() {
      @Override
      public MyFile call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "myId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_create");
          final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
          final MyFile _result;
          // Only the first matching row is read. If several rows share the path the rest are
          // ignored, and with none the emitted value is null.
          if(_cursor.moveToFirst()) {
            final long _tmpFileId;
            _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
            }
            final boolean _tmpIsVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp != 0;
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpSize;
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null;
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
            }
            final String _tmpTimeCreate;
            if (_cursor.isNull(_cursorIndexOfTimeCreate)) {
              _tmpTimeCreate = null;
            } else {
              _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
            }
            final int _tmpPercent;
            _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
            _result = new MyFile(_tmpFileId,_tmpPath,_tmpUrl,_tmpDuration,_tmpIsVideo,_tmpState,_tmpSize,_tmpTimeCreate,_tmpPercent);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the bound query to the shared pool once the LiveData's callable is
      // garbage-collected; until then every refresh reuses the same bound path.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Sets percent for every row with this path. The int is bound as a long with no range check, so
   * a value such as 150 or -1 is stored as given.
   */
  @Override
  public Completable updatePercentByPath(String path, int percent) {
    return Completable.fromCallable(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          final SupportSQLiteStatement _stmt = updatePercentStatement.acquire();
          int _argIndex = 1;
          _stmt.bindLong(_argIndex, percent);
          _argIndex = 2;
          if (path == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex,path);
          }
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return null;
          } finally {
            database.endTransaction();
            updatePercentStatement.release(_stmt);
          }
        }
      });
  }

  /**
   * Returns a factory whose create builds a new LimitOffsetDataSource over the same statement. The
   * paging library calls create again after a change to my_file invalidates the current source.
   */
  @Override
  public DataSource.Factory<Integer, MyFile> getPagedFiles() {
    // Descending myId puts the highest id first, so rows with ids 5, 9 and 2 are paged out as 9,
    // 5, 2.
    final String _sql = "SELECT * FROM my_file order by myId desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, MyFile>() {
      @Override
      public LimitOffsetDataSource<MyFile> create() {
        // The data source wraps this query with LIMIT and OFFSET for each page, so a page of 20
        // starting at position 40 reads rows 41 to 60 of the descending order. It watches my_file
        // for invalidation.
        return new LimitOffsetDataSource<MyFile>(database, _statement, false, true, "my_file") {
          // Called with each page's cursor. The data source closes that cursor after this returns,
          // so it is not closed here.
          @Override
          protected List<MyFile> convertRows(Cursor _cursor) {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "myId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_create");
            final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
            final List<MyFile> _result = new ArrayList<MyFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final MyFile _item;
              final long _tmpFileId;
              _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
              final String _tmpPath;
              if (_cursor.isNull(_cursorIndexOfPath)) {
                _tmpPath = null;
              } else {
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
              }
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              final String _tmpDuration;
              if (_cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
              } else {
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
              }
              final boolean _tmpIsVideo;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
              _tmpIsVideo = _tmp != 0;
              final int _tmpState;
              _tmpState = _cursor.getInt(_cursorIndexOfState);
              final String _tmpSize;
              if (_cursor.isNull(_cursorIndexOfSize)) {
                _tmpSize = null;
              } else {
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
              }
              final String _tmpTimeCreate;
              if (_cursor.isNull(_cursorIndexOfTimeCreate)) {
                _tmpTimeCreate = null;
              } else {
                _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
              }
              final int _tmpPercent;
              _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
              _item = new MyFile(_tmpFileId,_tmpPath,_tmpUrl,_tmpDuration,_tmpIsVideo,_tmpState,_tmpSize,_tmpTimeCreate,_tmpPercent);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Both values are primitives, so there is no null branch. An id with no matching row changes
   * nothing and the Completable still completes.
   */
  @Override
  public Completable updateStateById(long id, int state) {
    return Completable.fromCallable(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          final SupportSQLiteStatement _stmt = updateStateByIdStatement.acquire();
          int _argIndex = 1;
          _stmt.bindLong(_argIndex, state);
          _argIndex = 2;
          _stmt.bindLong(_argIndex, id);
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return null;
          } finally {
            database.endTransaction();
            updateStateByIdStatement.release(_stmt);
          }
        }
      });
  }

  // Loads every file whose state is 2.
  @Override
  public Maybe<List<MyFile>> getDownloadingFiles() {
    // Unlike the state 4 query there is no limit, so the list holds every matching row in the
    // order SQLite returns them.
    final String _sql = "SELECT * FROM my_file where state = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Succeeds with a possibly empty list, or fails if the query or column lookup throws; it never
    // completes empty because the list is never null.
    return Maybe.fromCallable(new Callable<List<MyFile>>() {
      @Override
      public List<MyFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "myId");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_create");
          final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
          final List<MyFile> _result = new ArrayList<MyFile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MyFile _item;
            final long _tmpFileId;
            _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
            }
            final boolean _tmpIsVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp != 0;
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpSize;
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null;
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
            }
            final String _tmpTimeCreate;
            if (_cursor.isNull(_cursorIndexOfTimeCreate)) {
              _tmpTimeCreate = null;
            } else {
              _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
            }
            final int _tmpPercent;
            _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
            _item = new MyFile(_tmpFileId,_tmpPath,_tmpUrl,_tmpDuration,_tmpIsVideo,_tmpState,_tmpSize,_tmpTimeCreate,_tmpPercent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the query to the shared pool only once the callable is garbage-collected, so
      // repeated subscriptions reuse the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
