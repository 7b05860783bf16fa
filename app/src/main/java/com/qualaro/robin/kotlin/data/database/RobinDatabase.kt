/*
 * The Room database file robin.db, which holds the Client and WidgetTimer tables and exposes one
 * DAO for each. Code obtains it through getInstance, which builds it once per process.
 */
package com.qualaro.robin.kotlin.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.qualaro.robin.kotlin.data.database.dao.WidgetTimerDao
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer
import com.qualaro.robin.kotlin.model.Client

// The app's local database: client search history and home widget timers
@Database(entities = [Client::class, WidgetTimer::class], version = 1, exportSchema = false)
abstract class RobinDatabase : RoomDatabase() {
    abstract fun clientDao(): Client.ClientDao
    abstract fun widgetTimerDao(): WidgetTimerDao

    companion object {
        @Volatile
        private var instance: RobinDatabase? = null

        /**
         * Double-checked locking. The unlocked read serves the usual case, and the second read
         * inside synchronized keeps two racing threads from building two databases.
         */
        fun getInstance(application: Context): RobinDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(application.applicationContext, RobinDatabase::class.java, "robin.db")
                .build().also { instance = it }
        }
    }
}
