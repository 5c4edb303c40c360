/*
 * Stores SamplePlot records in the SamplePlot table of a Room database and exposes reads and
 * writes as RxJava types. The constructor builds three statement adapters: insert, delete by id,
 * and full-row update. Each Completable method runs its adapter over every record it is given, all
 * inside one transaction, once subscribed. getSamplePlots turns each row, ordered by createTime,
 * back into a SamplePlot and emits a fresh list whenever Room reports a change to the table. All
 * parts share the one RoomDatabase passed in, and each SQL column list must follow the same order
 * as its adapter's bind positions.
 */
package cn.seltalor.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.seltalor.model.SamplePlot;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the SamplePlotDao contract with hand-written SQL and explicit binding, so every
 * column must be listed in the same order in the insert, the update, the cursor reads and the
 * SamplePlot constructor call.
 */
@SuppressWarnings("unchecked")
public final class SamplePlotDao_Impl implements SamplePlotDao {
  /**
   * Shared by the three adapters, every transaction and the Flowable query, so all reads and
   * writes go through the same database instance.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT statement and reuses it, binding and running it once per record
   * passed to insert.
   */
  private final EntityInsertionAdapter<SamplePlot> __insertionAdapterOfSamplePlot;

  /**
   * Deletes by primary key only, so the other fields of the records passed in have no effect on
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<SamplePlot> __deletionAdapterOfSamplePlot;

  /**
   * Rewrites every column of the row whose id matches, so a SamplePlot with stale fields
   * overwrites newer data in the database.
   */
  private final EntityDeletionOrUpdateAdapter<SamplePlot> __updateAdapterOfSamplePlot;

  /**
   * Only builds the adapters here; no SQL runs until one of the DAO methods is subscribed to.
   */
  public SamplePlotDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSamplePlot = new EntityInsertionAdapter<SamplePlot>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL when the bound id is 0, so a new SamplePlot built with id 0
        // gets a key chosen by the database, while any other id is stored as given. OR ABORT makes
        // a conflict such as a duplicate id throw instead of replacing the row.
        return "INSERT OR ABORT INTO `SamplePlot` (`id`,`name`,`shape`,`centreCoordinateLat`,`centreCoordinateLng`,`centreCoordinateAddress`,`vertexCoordinateLat1`,`vertexCoordinateLng1`,`vertexCoordinateLat2`,`vertexCoordinateLng2`,`vertexCoordinateLat3`,`vertexCoordinateLng3`,`state`,`type`,`measurement`,`slope`,`aspect`,`remark`,`createTime`,`coverageState`,`coverageStartTime`,`coverageEndTime`,`coverage`,`volumeState`,`volumeStartTime`,`volumeEndTime`,`densityState`,`densityStartTime`,`densityEndTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SamplePlot value) {
        // Positions are 1-based and follow the column list above: id is 1, name is 2, and so on up
        // to densityEndTime at 29.
        stmt.bindLong(1, value.getId());
        // Each String field is checked for null and bound as SQL NULL, since bindString needs a
        // non-null value; the numeric fields are primitives and are bound directly.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getShape() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShape());
        }
        // Coordinates are bound as doubles in lat, lng order, the centre first and then three
        // vertex pairs in positions 7 to 12.
        stmt.bindDouble(4, value.getCentreCoordinateLat());
        stmt.bindDouble(5, value.getCentreCoordinateLng());
        if (value.getCentreCoordinateAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCentreCoordinateAddress());
        }
        stmt.bindDouble(7, value.getVertexCoordinateLat1());
        stmt.bindDouble(8, value.getVertexCoordinateLng1());
        stmt.bindDouble(9, value.getVertexCoordinateLat2());
        stmt.bindDouble(10, value.getVertexCoordinateLng2());
        stmt.bindDouble(11, value.getVertexCoordinateLat3());
        stmt.bindDouble(12, value.getVertexCoordinateLng3());
        // The state, coverageState, volumeState and densityState counters are bound with bindLong,
        // widening the int values read back later with getInt.
        stmt.bindLong(13, value.getState());
        if (value.getType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getType());
        }
        if (value.getMeasurement() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMeasurement());
        }
        if (value.getSlope() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSlope());
        }
        if (value.getAspect() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAspect());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRemark());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreateTime());
        }
        stmt.bindLong(20, value.getCoverageState());
        if (value.getCoverageStartTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCoverageStartTime());
        }
        if (value.getCoverageEndTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCoverageEndTime());
        }
        if (value.getCoverage() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCoverage());
        }
        stmt.bindLong(24, value.getVolumeState());
        if (value.getVolumeStartTime() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getVolumeStartTime());
        }
        if (value.getVolumeEndTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getVolumeEndTime());
        }
        stmt.bindLong(27, value.getDensityState());
        if (value.getDensityStartTime() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getDensityStartTime());
        }
        if (value.getDensityEndTime() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getDensityEndTime());
        }
      }
    };
    // Each record in handleMultiple runs this statement once; an id with no matching row removes
    // nothing and raises no error.
    this.__deletionAdapterOfSamplePlot = new EntityDeletionOrUpdateAdapter<SamplePlot>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SamplePlot` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SamplePlot value) {
        // The only parameter is the id, which fills the single placeholder in the WHERE clause.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSamplePlot = new EntityDeletionOrUpdateAdapter<SamplePlot>(__db) {
      @Override
      public String createQuery() {
        // The statement has 30 placeholders: 29 in SET in the same order as the insert, then the
        // id again for the WHERE clause. OR ABORT makes a constraint violation throw.
        return "UPDATE OR ABORT `SamplePlot` SET `id` = ?,`name` = ?,`shape` = ?,`centreCoordinateLat` = ?,`centreCoordinateLng` = ?,`centreCoordinateAddress` = ?,`vertexCoordinateLat1` = ?,`vertexCoordinateLng1` = ?,`vertexCoordinateLat2` = ?,`vertexCoordinateLng2` = ?,`vertexCoordinateLat3` = ?,`vertexCoordinateLng3` = ?,`state` = ?,`type` = ?,`measurement` = ?,`slope` = ?,`aspect` = ?,`remark` = ?,`createTime` = ?,`coverageState` = ?,`coverageStartTime` = ?,`coverageEndTime` = ?,`coverage` = ?,`volumeState` = ?,`volumeStartTime` = ?,`volumeEndTime` = ?,`densityState` = ?,`densityStartTime` = ?,`densityEndTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SamplePlot value) {
        // Positions 1 to 29 bind the same values in the same order as the insert adapter, so any
        // change to the column list must be made in both places.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getShape() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShape());
        }
        stmt.bindDouble(4, value.getCentreCoordinateLat());
        stmt.bindDouble(5, value.getCentreCoordinateLng());
        if (value.getCentreCoordinateAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCentreCoordinateAddress());
        }
        stmt.bindDouble(7, value.getVertexCoordinateLat1());
        stmt.bindDouble(8, value.getVertexCoordinateLng1());
        stmt.bindDouble(9, value.getVertexCoordinateLat2());
        stmt.bindDouble(10, value.getVertexCoordinateLng2());
        stmt.bindDouble(11, value.getVertexCoordinateLat3());
        stmt.bindDouble(12, value.getVertexCoordinateLng3());
        stmt.bindLong(13, value.getState());
        if (value.getType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getType());
        }
        if (value.getMeasurement() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMeasurement());
        }
        if (value.getSlope() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSlope());
        }
        if (value.getAspect() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAspect());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRemark());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreateTime());
        }
        stmt.bindLong(20, value.getCoverageState());
        if (value.getCoverageStartTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCoverageStartTime());
        }
        if (value.getCoverageEndTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCoverageEndTime());
        }
        if (value.getCoverage() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCoverage());
        }
        stmt.bindLong(24, value.getVolumeState());
        if (value.getVolumeStartTime() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getVolumeStartTime());
        }
        if (value.getVolumeEndTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getVolumeEndTime());
        }
        stmt.bindLong(27, value.getDensityState());
        if (value.getDensityStartTime() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getDensityStartTime());
        }
        if (value.getDensityEndTime() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getDensityEndTime());
        }
        // The id is bound a second time at position 30 for WHERE `id` = ?; for a record with id 7
        // both position 1 and position 30 get 7, so the row keeps its key.
        stmt.bindLong(30, value.getId());
      }
    };
  }

  /**
   * Nothing is written until the Completable is subscribed, and each new subscription inserts the
   * records again.
   */
  @Override
  public Completable addNewSamplePlot(final SamplePlot... samplePlots) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // One transaction covers the whole batch, so inserting three records where the second has
        // a duplicate id aborts and rolls back the first one too.
        __db.beginTransaction();
        try {
          // Runs the prepared INSERT once per element of the varargs array; an empty array inserts
          // nothing and the empty transaction still commits.
          __insertionAdapterOfSamplePlot.insert(samplePlots);
          // Marks the work as committed only after every insert succeeds; an exception skips this
          // line, so endTransaction rolls back.
          __db.setTransactionSuccessful();
        } finally {
          // Runs in finally so the transaction is closed on both success and failure, and any
          // exception still reaches the subscriber through onError.
          __db.endTransaction();
        }
        // The Void result is discarded by Completable, so returning null only signals completion.
        return null;
      }
    });
  }

  /**
   * Uses the same deferred, one-transaction pattern as the insert, so the deletes in one call are
   * applied together or not at all.
   */
  @Override
  public Completable deleteSamplePlot(final SamplePlot... samplePlots) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the DELETE for each record in turn, matching on id alone.
          __deletionAdapterOfSamplePlot.handleMultiple(samplePlots);
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
        }
        return null;
      }
    });
  }

  /**
   * Each record in the call is updated inside one transaction; if any update aborts, the earlier
   * ones in the same call are rolled back.
   */
  @Override
  public Completable updateSamplePlot(final SamplePlot... samplePlots) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // A record whose id matches no row changes nothing, so this does not add missing
          // records.
          __updateAdapterOfSamplePlot.handleMultiple(samplePlots);
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
        }
        return null;
      }
    });
  }

  /**
   * Returns a stream that never completes on its own: Room reruns the query and emits a new list
   * each time the SamplePlot table is invalidated by a write.
   */
  @Override
  public Flowable<List<SamplePlot>> getSamplePlots() {
    // createTime is read as a String, so rows sort by its text value, and rows whose createTime is
    // NULL come first under SQLite's ascending order.
    final String _sql = "SELECT * FROM SamplePlot ORDER BY createTime";
    // The query has no arguments, hence the 0; the pooled statement is reused for every rerun of
    // the query until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false runs the query outside a transaction, and the table array tells Room which table's
    // changes trigger a new emission.
    return RxRoom.createFlowable(__db, false, new String[]{"SamplePlot"}, new Callable<List<SamplePlot>>() {
      @Override
      public List<SamplePlot> call() throws Exception {
        // Each call opens a new cursor, so every emission reads the current table contents rather
        // than a cached list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, before the loop, because SELECT *
          // gives positions that depend on the table layout; a missing column throws here instead
          // of giving wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "shape");
          final int _cursorIndexOfCentreCoordinateLat = CursorUtil.getColumnIndexOrThrow(_cursor, "centreCoordinateLat");
          final int _cursorIndexOfCentreCoordinateLng = CursorUtil.getColumnIndexOrThrow(_cursor, "centreCoordinateLng");
          final int _cursorIndexOfCentreCoordinateAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "centreCoordinateAddress");
          final int _cursorIndexOfVertexCoordinateLat1 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertexCoordinateLat1");
          final int _cursorIndexOfVertexCoordinateLng1 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertexCoordinateLng1");
          final int _cursorIndexOfVertexCoordinateLat2 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertexCoordinateLat2");
          final int _cursorIndexOfVertexCoordinateLng2 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertexCoordinateLng2");
          final int _cursorIndexOfVertexCoordinateLat3 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertexCoordinateLat3");
          final int _cursorIndexOfVertexCoordinateLng3 = CursorUtil.getColumnIndexOrThrow(_cursor, "vertexCoordinateLng3");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMeasurement = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement");
          final int _cursorIndexOfSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "slope");
          final int _cursorIndexOfAspect = CursorUtil.getColumnIndexOrThrow(_cursor, "aspect");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfCoverageState = CursorUtil.getColumnIndexOrThrow(_cursor, "coverageState");
          final int _cursorIndexOfCoverageStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "coverageStartTime");
          final int _cursorIndexOfCoverageEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "coverageEndTime");
          final int _cursorIndexOfCoverage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverage");
          final int _cursorIndexOfVolumeState = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeState");
          final int _cursorIndexOfVolumeStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeStartTime");
          final int _cursorIndexOfVolumeEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeEndTime");
          final int _cursorIndexOfDensityState = CursorUtil.getColumnIndexOrThrow(_cursor, "densityState");
          final int _cursorIndexOfDensityStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "densityStartTime");
          final int _cursorIndexOfDensityEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "densityEndTime");
          // The list is sized from the row count; an empty table yields an empty list, which is
          // still emitted.
          final List<SamplePlot> _result = new ArrayList<SamplePlot>(_cursor.getCount());
          // moveToNext starts before the first row and returns false after the last, so each row
          // is visited exactly once.
          while(_cursor.moveToNext()) {
            final SamplePlot _item;
            final int _tmpId;
            // The id is read with getInt, so it is handled as an int after loading.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpShape;
            _tmpShape = _cursor.getString(_cursorIndexOfShape);
            final double _tmpCentreCoordinateLat;
            _tmpCentreCoordinateLat = _cursor.getDouble(_cursorIndexOfCentreCoordinateLat);
            final double _tmpCentreCoordinateLng;
            _tmpCentreCoordinateLng = _cursor.getDouble(_cursorIndexOfCentreCoordinateLng);
            final String _tmpCentreCoordinateAddress;
            _tmpCentreCoordinateAddress = _cursor.getString(_cursorIndexOfCentreCoordinateAddress);
            final double _tmpVertexCoordinateLat1;
            _tmpVertexCoordinateLat1 = _cursor.getDouble(_cursorIndexOfVertexCoordinateLat1);
            final double _tmpVertexCoordinateLng1;
            _tmpVertexCoordinateLng1 = _cursor.getDouble(_cursorIndexOfVertexCoordinateLng1);
            final double _tmpVertexCoordinateLat2;
            _tmpVertexCoordinateLat2 = _cursor.getDouble(_cursorIndexOfVertexCoordinateLat2);
            final double _tmpVertexCoordinateLng2;
            _tmpVertexCoordinateLng2 = _cursor.getDouble(_cursorIndexOfVertexCoordinateLng2);
            final double _tmpVertexCoordinateLat3;
            _tmpVertexCoordinateLat3 = _cursor.getDouble(_cursorIndexOfVertexCoordinateLat3);
            final double _tmpVertexCoordinateLng3;
            _tmpVertexCoordinateLng3 = _cursor.getDouble(_cursorIndexOfVertexCoordinateLng3);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpMeasurement;
            _tmpMeasurement = _cursor.getString(_cursorIndexOfMeasurement);
            final String _tmpSlope;
            _tmpSlope = _cursor.getString(_cursorIndexOfSlope);
            final String _tmpAspect;
            _tmpAspect = _cursor.getString(_cursorIndexOfAspect);
            final String _tmpRemark;
            _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            final String _tmpCreateTime;
            _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
            final int _tmpCoverageState;
            _tmpCoverageState = _cursor.getInt(_cursorIndexOfCoverageState);
            final String _tmpCoverageStartTime;
            _tmpCoverageStartTime = _cursor.getString(_cursorIndexOfCoverageStartTime);
            final String _tmpCoverageEndTime;
            _tmpCoverageEndTime = _cursor.getString(_cursorIndexOfCoverageEndTime);
            final String _tmpCoverage;
            _tmpCoverage = _cursor.getString(_cursorIndexOfCoverage);
            final int _tmpVolumeState;
            _tmpVolumeState = _cursor.getInt(_cursorIndexOfVolumeState);
            final String _tmpVolumeStartTime;
            _tmpVolumeStartTime = _cursor.getString(_cursorIndexOfVolumeStartTime);
            final String _tmpVolumeEndTime;
            _tmpVolumeEndTime = _cursor.getString(_cursorIndexOfVolumeEndTime);
            final int _tmpDensityState;
            _tmpDensityState = _cursor.getInt(_cursorIndexOfDensityState);
            final String _tmpDensityStartTime;
            _tmpDensityStartTime = _cursor.getString(_cursorIndexOfDensityStartTime);
            final String _tmpDensityEndTime;
            _tmpDensityEndTime = _cursor.getString(_cursorIndexOfDensityEndTime);
            // The arguments follow the SamplePlot constructor's parameter order, the same order as
            // the insert column list; swapping two fields of the same type would compile but store
            // values in the wrong fields.
            _item = new SamplePlot(_tmpId,_tmpName,_tmpShape,_tmpCentreCoordinateLat,_tmpCentreCoordinateLng,_tmpCentreCoordinateAddress,_tmpVertexCoordinateLat1,_tmpVertexCoordinateLng1,_tmpVertexCoordinateLat2,_tmpVertexCoordinateLng2,_tmpVertexCoordinateLat3,_tmpVertexCoordinateLng3,_tmpState,_tmpType,_tmpMeasurement,_tmpSlope,_tmpAspect,_tmpRemark,_tmpCreateTime,_tmpCoverageState,_tmpCoverageStartTime,_tmpCoverageEndTime,_tmpCoverage,_tmpVolumeState,_tmpVolumeStartTime,_tmpVolumeEndTime,_tmpDensityState,_tmpDensityStartTime,_tmpDensityEndTime);
            _result.add(_item);
          }
          // The list is built fresh for each rerun, so a list already emitted is never changed by
          // later database writes.
          return _result;
        } finally {
          // Closes the cursor even when a read throws, so a failed mapping does not leave the
          // cursor open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query to RoomSQLiteQuery's pool only when the Callable is
        // garbage-collected, which keeps the statement available for every rerun while the
        // Flowable is in use.
        _statement.release();
      }
    });
  }

  /**
   * Reports that no type converters are needed; every column maps directly to an int, double or
   * String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
