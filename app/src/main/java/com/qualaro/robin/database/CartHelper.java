/*
 * Creates the local SQLite tables at version 1; onUpgrade does nothing, so the schema stays as
 * first created.
 */
package com.qualaro.robin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The device's store: cart lines, wishlist, search history, recently viewed products and addresses. */
public class CartHelper extends SQLiteOpenHelper {
    public CartHelper(Context context) {
        super(context, "cart.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The cart table has no key: CartUtils finds a line by product_id and option_string
        // itself, and the product column holds the line's JSON.
        db.execSQL("CREATE TABLE cart (product_id TEXT, option_string TEXT, custom_attributes TEXT, quantity INTEGER, product TEXT)");
        db.execSQL("CREATE TABLE wishlist (product_id TEXT PRIMARY KEY, product TEXT)");
        db.execSQL("CREATE TABLE search_history (keyword TEXT)");
        db.execSQL("CREATE TABLE recently_viewed (product_id TEXT)");
        db.execSQL("CREATE TABLE addresses (address_id TEXT PRIMARY KEY, address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
