/*
 * Room's implementation of SamplePlotDatabase at schema version 1, holding the single SamplePlot
 * table. createOpenDelegate supplies the callbacks Room runs on a connection. On a fresh file it
 * creates the tables and records the identity hash. It can also drop the tables, check the stored
 * table against the expected columns, and start change tracking when a connection opens.
 * createInvalidationTracker and clearAllTables both name SamplePlot, the only table observers can
 * follow. samplePlotDao builds the DAO once and hands out that one instance afterwards.
 */
package cn.seltalor.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database class Room builds for SamplePlotDatabase (loaded by name from Room.databaseBuilder):
 * creates and checks the SamplePlot table, whose columns follow SamplePlot's fields and the column
 * lists of SamplePlotDao_Impl, and hands out that DAO.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class SamplePlotDatabase_Impl extends SamplePlotDatabase {
  // volatile so that the unlocked first check in samplePlotDao sees a DAO fully built by another
  // thread.
  private volatile SamplePlotDao _samplePlotDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 1 is paired with two identical hashes. Room compares the hash stored in
    // room_master_table against these to decide whether the file's schema matches this code, and
    // createAllTables writes the same value.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "ef62bead567dbd8bf34c0781c85682ad", "ef62bead567dbd8bf34c0781c85682ad") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Each column here must match the map in onValidateSchema in name, type, NOT NULL and
        // primary-key position, or the check fails. remark is the only nullable column. Because id
        // uses AUTOINCREMENT, SQLite does not reuse the ids of deleted rows.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `SamplePlot` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `shape` TEXT NOT NULL, `centreCoordinateLat` REAL NOT NULL, `centreCoordinateLng` REAL NOT NULL, `centreCoordinateAddress` TEXT NOT NULL, `vertexCoordinateLat1` REAL NOT NULL, `vertexCoordinateLng1` REAL NOT NULL, `vertexCoordinateLat2` REAL NOT NULL, `vertexCoordinateLng2` REAL NOT NULL, `vertexCoordinateLat3` REAL NOT NULL, `vertexCoordinateLng3` REAL NOT NULL, `state` INTEGER NOT NULL, `type` TEXT NOT NULL, `measurement` TEXT NOT NULL, `slope` TEXT NOT NULL, `aspect` TEXT NOT NULL, `remark` TEXT, `createTime` TEXT NOT NULL, `coverageState` INTEGER NOT NULL, `coverageStartTime` TEXT NOT NULL, `coverageEndTime` TEXT NOT NULL, `coverage` TEXT NOT NULL, `volumeState` INTEGER NOT NULL, `volumeStartTime` TEXT NOT NULL, `volumeEndTime` TEXT NOT NULL, `densityState` INTEGER NOT NULL, `densityStartTime` TEXT NOT NULL, `densityEndTime` TEXT NOT NULL)");
        // IF NOT EXISTS and INSERT OR REPLACE let these two statements run on a file that already
        // has the master table, leaving exactly one row holding the current hash.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ef62bead567dbd8bf34c0781c85682ad')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the entity table is dropped. room_master_table stays, and createAllTables replaces
        // its row when the tables are recreated.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `SamplePlot`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Starts change tracking on this connection, so that writes to SamplePlot reach observers
        // registered with the InvalidationTracker.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before any migration step. This schema declares no full-text-search entity, so none
        // of its own triggers exist to remove.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The expected shape is 29 columns, no foreign keys and no indices. Each TableInfo.Column
        // takes the name, SQL type, notNull flag, primary-key position (1 for id, 0 for the rest),
        // default value and origin.
        final Map<String, TableInfo.Column> _columnsSamplePlot = new HashMap<String, TableInfo.Column>(29);
        _columnsSamplePlot.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("shape", new TableInfo.Column("shape", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("centreCoordinateLat", new TableInfo.Column("centreCoordinateLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("centreCoordinateLng", new TableInfo.Column("centreCoordinateLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("centreCoordinateAddress", new TableInfo.Column("centreCoordinateAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("vertexCoordinateLat1", new TableInfo.Column("vertexCoordinateLat1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("vertexCoordinateLng1", new TableInfo.Column("vertexCoordinateLng1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("vertexCoordinateLat2", new TableInfo.Column("vertexCoordinateLat2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("vertexCoordinateLng2", new TableInfo.Column("vertexCoordinateLng2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("vertexCoordinateLat3", new TableInfo.Column("vertexCoordinateLat3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("vertexCoordinateLng3", new TableInfo.Column("vertexCoordinateLng3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("measurement", new TableInfo.Column("measurement", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("slope", new TableInfo.Column("slope", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("aspect", new TableInfo.Column("aspect", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only entry with notNull false, matching remark TEXT without NOT NULL in
        // createAllTables.
        _columnsSamplePlot.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("createTime", new TableInfo.Column("createTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("coverageState", new TableInfo.Column("coverageState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("coverageStartTime", new TableInfo.Column("coverageStartTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("coverageEndTime", new TableInfo.Column("coverageEndTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("coverage", new TableInfo.Column("coverage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("volumeState", new TableInfo.Column("volumeState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("volumeStartTime", new TableInfo.Column("volumeStartTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("volumeEndTime", new TableInfo.Column("volumeEndTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("densityState", new TableInfo.Column("densityState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("densityStartTime", new TableInfo.Column("densityStartTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamplePlot.put("densityEndTime", new TableInfo.Column("densityEndTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSamplePlot = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSamplePlot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSamplePlot = new TableInfo("SamplePlot", _columnsSamplePlot, _foreignKeysSamplePlot, _indicesSamplePlot);
        // Reads the live table's columns, foreign keys and indices through the connection.
        // TableInfo equality compares these by content, so the HashMap's order plays no part.
        final TableInfo _existingSamplePlot = TableInfo.read(connection, "SamplePlot");
        if (!_infoSamplePlot.equals(_existingSamplePlot)) {
          // A mismatch returns an invalid result whose message holds the entity name and both the
          // expected and found descriptions, for example when the file's SamplePlot lacks a column
          // added here.
          return new RoomOpenDelegate.ValidationResult(false, "SamplePlot(cn.seltalor.model.SamplePlot).\n"
                  + " Expected:\n" + _infoSamplePlot + "\n"
                  + " Found:\n" + _existingSamplePlot);
        }
        // A null message accompanies a valid result.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text-search shadow tables and no views are declared, so the tracker watches
    // SamplePlot alone. Any new table must also be named here and in clearAllTables to be tracked
    // and cleared.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SamplePlot");
  }

  @Override
  public void clearAllTables() {
    // The false argument tells Room that no foreign keys are declared, so rows are deleted without
    // foreign-key handling.
    super.performClear(false, "SamplePlot");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The type converters the DAO needs, as listed by SamplePlotDao_Impl, keyed by the DAO
    // interface.
    _typeConvertersMap.put(SamplePlotDao.class, SamplePlotDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migration specs and no auto-migrations. Both methods return a new, empty
    // collection on each call.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public SamplePlotDao samplePlotDao() {
    // Double-checked creation: the unlocked check skips the lock once the DAO exists, and the
    // second check under the lock stops two threads from each building one.
    if (_samplePlotDao != null) {
      return _samplePlotDao;
    } else {
      synchronized(this) {
        if(_samplePlotDao == null) {
          _samplePlotDao = new SamplePlotDao_Impl(this);
        }
        return _samplePlotDao;
      }
    }
  }
}
