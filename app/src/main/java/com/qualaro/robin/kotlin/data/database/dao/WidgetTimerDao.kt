/*
 * Room DAO for widget_timer: inserts replace any row with a clashing primary key, reads go by
 * position or observe the whole table as LiveData, and replaceAll empties and refills the table
 * atomically.
 */
package com.qualaro.robin.kotlin.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer

@Dao
interface WidgetTimerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(widgetList: List<WidgetTimer>)

    /**
     * position is not the primary key, so several rows may match, or none, giving an empty list.
     */
    @Query("SELECT * from widget_timer WHERE position= :index")
    fun getByPosition(index: Int):  List<WidgetTimer>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(widgetTimer: WidgetTimer)

    /**
     * Every row at positionIndex is updated, and null arguments write NULL into those columns.
     */
    @Query("UPDATE widget_timer SET is_widget_visible=:isVisible, widget_start_time =:starttime,widget_end_time =:endtime WHERE position = :positionIndex")
    fun updateTimer(isVisible:Boolean?,starttime:String?,endtime:String?,positionIndex: Int)

    @Query("DELETE FROM widget_timer")
    fun deleteAll()

    @Query("SELECT * from widget_timer")
    fun getAllLive(): LiveData<List<WidgetTimer>>

    // Clears the table and stores the given widgets in one transaction
    @Transaction
    fun replaceAll(widgetList: List<WidgetTimer>) {
        deleteAll()
        insertAll(widgetList)

    }
}
