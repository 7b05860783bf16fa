package com.qualaro.robin.kotlin.model

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * *************************************************************************************************
 * Purpose : Data class representing a client entity
 * Functionalities:
 * Holds client-related information and serves as an entity for the database.
 * *************************************************************************************************
 **/
@Entity(tableName = "client_search_history")
data class Client(

    @PrimaryKey
    @SerializedName("appid")
    @Expose
    var appid: String = "",

    @ColumnInfo(name = "code")
    @SerializedName("code")
    @Expose
    var code: String = "",

    @ColumnInfo(name = "name")
    @SerializedName("name")
    @Expose
    var name: String = "",

    @ColumnInfo(name = "logo")
    @SerializedName("logo")
    @Expose
    var logo: String = "",

    @ColumnInfo(name = "website")
    @SerializedName("website")
    @Expose
    var website: String = "",

    @ColumnInfo(name = "platform")
    @SerializedName("platform")
    @Expose
    var platform: String = "",

    @ColumnInfo(name = "desc")
    @SerializedName("desc")
    @Expose
    var desc: String = "",

    @ColumnInfo(name = "customer_name")
    @SerializedName("customer_name")
    @Expose
    var customer_name: String = "",

    @ColumnInfo(name = "email")
    @SerializedName("email")
    @Expose
    var email: String = "",

    @ColumnInfo(name = "android_link")
    @SerializedName("android_link")
    @Expose
    var android_link: String = "",

    @ColumnInfo(name = "live_android")
    @SerializedName("live_android")
    @Expose
    var live_android: String = "",

    @ColumnInfo(name = "sneakpeek_android")
    @SerializedName("sneakpeek_android")
    @Expose
    var sneakpeek_android: String = "",

    @SerializedName("always_authenticate_admin_login")
    @Expose
    @Ignore
    var always_authenticate_admin_login: Boolean = false,

    @SerializedName("hide_push_notification_tab")
    @Expose
    @Ignore
    var hide_push_notification_tab: Boolean = false,

    @SerializedName("links")
    @Expose
    @Ignore
    var links: Links,

    @SerializedName("qualaro_version")
    @Expose
    @Ignore
    var qualaro_version: QualaroVersion
) {
    // Creates a client with empty values and default links and version
    constructor() : this("", "", "", "", "", "", "", "", "", "", "", "", false, false, Links(), QualaroVersion())

    // Room only generates an implementation for this interface when it is listed as a DAO of a
    // database class; nesting it inside Client just scopes the name.
    @Dao
    interface ClientDao {
        // REPLACE keys on appid, the primary key, so saving a client with an appid already stored
        // overwrites that row instead of failing. With appid defaulting to an empty string, every
        // client left without one shares the same row.
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insert(client: Client)

        // Returns every saved client in no guaranteed order. The ignored fields (the admin login
        // flag, the push tab flag, links, qualaro_version) are not stored, so the rows come back
        // without them.
        @Query("SELECT * FROM client_search_history")
        fun getAllClientHistory(): List<Client>
    }
}
