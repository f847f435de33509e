/*
 * Keeps a local history table, omamoriHistory, in sqliteUser.db through one shared
 * SQLiteOpenHelper obtained from getInstance. The table is created the first time the database is
 * opened. getOmamoriHistory reads the newest 100 rows as maps, and insertOmamoriHistory adds one
 * row inside a transaction.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteUserData extends SQLiteOpenHelper {
    private static SqliteUserData instance = null;
    AssetManager assetManager;

    //コンストラクタ
    private SqliteUserData(Context context, AssetManager assetManager) {
        // データベースをバージョン1で作成する
        super(context, "sqliteUser.db", null, 1);
        this.assetManager = assetManager;
    }

    //データベースがない場合の処理
    @Override
    public void onCreate(SQLiteDatabase db){
        // 端末にデータベースがインストールされていないときだけ
        // 作成をおこなう。
        String sql = "";

        // IF NOT EXISTS lets the statement run without error when the table is already present.
        // HISTORYID is assigned by AUTOINCREMENT, and CREATEDDATE holds a long value that sets the
        // read order.
        sql = "CREATE TABLE IF NOT EXISTS ";
        sql += "omamoriHistory (";
        sql += "HISTORYID INTEGER NOT NULL UNIQUE PRIMARY KEY AUTOINCREMENT, ";
        sql += "NAMAE TEXT, ";
        sql += "OMAMORIID INTEGER, ";
        sql += "PRODUCTID TEXT, ";
        sql += "IMAGENAME TEXT, ";
        sql += "CREATEDDATE INTEGER ";
        sql += "); ";
        db.execSQL(sql);
    }

    /**
     * Runs only when the version passed to the constructor is higher than the stored one. Because
     * the body is empty, raising the version alone changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        //テーブル構造を変えた場合のみ
    }

    //二重インスタンス防止
    public static synchronized SqliteUserData getInstance(Context context, AssetManager assetManager){
        // Synchronized lazy creation gives every caller the same helper. The context and
        // assetManager passed on later calls are ignored.
        if(instance == null){
            instance = new SqliteUserData(context, assetManager);
        }
        return instance;
    }

    //omamoriHistory取得
    public List getOmamoriHistory() {
        // Each row becomes a raw Map with the keys historyId, namae, omamoriId, productId,
        // imageName and createdDate. Rows are ordered by CREATEDDATE, newest first, and capped at
        // 100. An empty table yields an empty list.
        List list = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        String sql = "SELECT "
                + "HISTORYID,"
                + "NAMAE,"
                + "OMAMORIID,"
                + "PRODUCTID,"
                + "IMAGENAME,"
                + "CREATEDDATE "
                + "FROM omamoriHistory "
                + "order by CREATEDDATE DESC LIMIT 100";

        String[] params = {};
        Cursor cursor = db.rawQuery(sql, params);

        while (cursor.moveToNext()) {
            Map map = new HashMap();
            map.put("historyId", cursor.getInt(0));
            map.put("namae", cursor.getString(1));
            map.put("omamoriId", cursor.getInt(2));
            map.put("productId", cursor.getString(3));
            map.put("imageName", cursor.getString(4));
            map.put("createdDate", cursor.getLong(5));
            list.add(map);
        }
        // close() shuts the helper's shared database after reading; the next getReadableDatabase
        // or getWritableDatabase call reopens it.
        close();
        return list;
    }

    //omamoriHistory保存
    public boolean insertOmamoriHistory(String namae,
                                        int omamoriId,
                                        String productId,
                                        String imageName,
                                        long createdDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        //INSERT
        ContentValues values = new ContentValues();
        values.put("NAMAE", namae);
        values.put("OMAMORIID", omamoriId);
        values.put("PRODUCTID", productId);
        values.put("IMAGENAME", imageName);
        values.put("CREATEDDATE", createdDate);
        // insert returns -1 on failure instead of throwing, and the method maps that to false. The
        // row is committed because setTransactionSuccessful runs before endTransaction.
        long rowId = db.insert("omamoriHistory", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        return rowId != -1;
    }
}
