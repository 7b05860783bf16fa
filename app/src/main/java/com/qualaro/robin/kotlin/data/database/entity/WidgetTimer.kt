package com.qualaro.robin.kotlin.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, an id of 0 on insert lets SQLite assign the key.
 */
@Entity(tableName = "widget_timer")
data class WidgetTimer(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "id")
        var id: Int,

        @ColumnInfo(name = "position")
        val position: Int,

        @ColumnInfo(name = "widget_name")
        val widgetName: String?,

        @ColumnInfo(name = "widget_type")
        val widgetType: String?,

        @ColumnInfo(name = "widget_start_time")
        val startTime: String?,


        @ColumnInfo(name = "widget_end_time")
        val endTime: String?,

        @ColumnInfo(name = "is_widget_visible")
        var isWidgetVisible: Boolean?
)
