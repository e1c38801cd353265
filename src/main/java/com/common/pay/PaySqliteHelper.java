/*
 * Keeps the local pay order records in the SQLite table pay_order through one helper per
 * application context. insert adds a row with its ids and states, update changes the states of
 * every row that has a given orderId, and the two queries read rows back as PayData, highest id
 * first. onCreate builds the table on first open, and onUpgrade does nothing at version 1.
 */
package com.common.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local order records (database "pay_orders.db"), newest first.
 */
public class PaySqliteHelper extends SQLiteOpenHelper {
    private static final String TABLE = "pay_order";
    private static PaySqliteHelper instance;
    private final Context app;

    private PaySqliteHelper(Context app) {
        super(app, "pay_orders.db", null, 1);
        this.app = app;
    }

    /** One helper per application. */
    public static synchronized PaySqliteHelper getInstance(Context context) {
        // The helper is matched on the application context, so callers may pass an Activity. A
        // context from another application object builds a new helper and replaces the old one.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new PaySqliteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because ids grow with each insert, the "id DESC" order in query lists the newest rows
        // first. platOrderNo and token stay null until update writes them.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, orderId TEXT, productId TEXT,"
                + " orderSign TEXT, platOrderNo TEXT, token TEXT, status INTEGER, serverStatus INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes no platOrderNo or token, so a new row holds null in both until update supplies them.
     */
    public void insert(PayData data) {
        ContentValues values = new ContentValues();
        values.put("orderId", data.orderId);
        values.put("productId", data.productId);
        values.put("orderSign", data.orderSign);
        values.put("status", data.status);
        values.put("serverStatus", data.serverStatus);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Sets the record's states; platOrderNo and token only when given. */
    public void update(String orderId, int status, int serverStatus, String platOrderNo, String token) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("serverStatus", serverStatus);
        // With a null platOrderNo neither column changes, so an update that only changes the
        // states keeps the stored values. With a platOrderNo given, token is written even when it
        // is null.
        if (platOrderNo != null) {
            values.put("platOrderNo", platOrderNo);
            values.put("token", token);
        }
        // Changes every row with that orderId, so an order inserted twice has both rows updated.
        // An unknown orderId changes nothing.
        getWritableDatabase().update(TABLE, values, "orderId = ?", new String[]{orderId});
    }

    public List<PayData> queryByProductId(String productId) {
        return query("productId = ?", productId);
    }

    public List<PayData> queryByOrderId(String orderId) {
        return query("orderId = ?", orderId);
    }

    private List<PayData> query(String where, String arg) {
        List<PayData> list = new ArrayList<>();
        // Null columns selects all of them, and getColumnIndexOrThrow below throws if one is
        // missing. No match gives an empty list, never null.
        Cursor c = getReadableDatabase().query(TABLE, null, where, new String[]{arg}, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                PayData d = new PayData();
                d.orderId = c.getString(c.getColumnIndexOrThrow("orderId"));
                d.productId = c.getString(c.getColumnIndexOrThrow("productId"));
                d.orderSign = c.getString(c.getColumnIndexOrThrow("orderSign"));
                d.platOrderNo = c.getString(c.getColumnIndexOrThrow("platOrderNo"));
                d.token = c.getString(c.getColumnIndexOrThrow("token"));
                d.status = c.getInt(c.getColumnIndexOrThrow("status"));
                d.serverStatus = c.getInt(c.getColumnIndexOrThrow("serverStatus"));
                list.add(d);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            c.close();
        }
        return list;
    }
}
