/*
 * Room data-access interface for SamplePlot rows: the query emits the whole table as a Flowable,
 * and each write takes any number of plots and returns a Completable.
 */
package cn.seltalor.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import cn.seltalor.model.SamplePlot

import io.reactivex.Completable
import io.reactivex.Flowable

@Dao
interface SamplePlotDao {

    @Query("select * from SamplePlot")
    fun getSamplePlots(): Flowable<List<SamplePlot>>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSamplePlot(vararg samplePlots: SamplePlot): Completable

    /**
     * IGNORE makes an insert whose primary key already exists skip that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addNewSamplePlot(vararg samplePlots: SamplePlot): Completable

    @Delete
    fun deleteSamplePlot(vararg samplePlots: SamplePlot): Completable
}
