/*
 * Room database holding the SamplePlot table, handed out as one lazily built instance per process
 * through getInstance.
 */
package cn.seltalor.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import cn.seltalor.model.SamplePlot

@Database(entities = [SamplePlot::class], version = 1)
abstract class SamplePlotDatabase : RoomDatabase(){
    abstract fun samplePlotDao(): SamplePlotDao

    companion object {
        @Volatile
        private var instance: SamplePlotDatabase? = null

        fun getInstance(context: Context):SamplePlotDatabase  {
            // The @Volatile read skips the lock once the database is built, and the second check
            // inside synchronized stops two racing threads from each building a database.
            return instance ?: synchronized(this) {
                    instance ?: buildDatabase(context).also { instance = it }
                }
        }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context, SamplePlotDatabase::class.java, DATABASE_NAME).build()
    }
}
