/*
 * Stand-in for strongSwan's Android client class of this name (served by no package registry).
 * Keeps the VPN profiles in Android's SQLite. Fragments and activities hold several instances at
 * once, so they share one helper (one database file) per application; the database closes when
 * the last open instance closes.
 */
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VpnProfileDataSource {
    private static final String DATABASE_NAME = "strongswan.db";
    private static final String TABLE_VPNPROFILE = "vpnprofile";
    private static final int DATABASE_VERSION = 1;
    private static final String[] ALL_COLUMNS = {"_id", "_uuid", "name", "gateway", "username",
            "password", "img", "country_code", "delay"};

    private static DatabaseHelper sHelper;
    private static int sOpenCount;

    private final DatabaseHelper mDbHelper;
    private boolean mOpen;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Only these nine columns exist here; strongSwan's table has others, such as the VPN
            // type and certificate aliases, and no img, country_code or delay.
            database.execSQL("CREATE TABLE " + TABLE_VPNPROFILE + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, _uuid TEXT UNIQUE, name TEXT, " +
                    "gateway TEXT, username TEXT, password TEXT, img TEXT, country_code TEXT, " +
                    "delay INTEGER);");
        }

        /**
         * Left empty, while strongSwan's helper alters its table at each version step.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public VpnProfileDataSource(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (VpnProfileDataSource.class) {
            // a new application (e.g. each Robolectric test) gets a new helper
            if (sHelper == null || sHelper.mContext != app) {
                sHelper = new DatabaseHelper(app);
                sOpenCount = 0;
            }
            mDbHelper = sHelper;
        }
    }

    public VpnProfileDataSource open() {
        synchronized (VpnProfileDataSource.class) {
            if (!mOpen) {
                mOpen = true;
                sOpenCount++;
            }
        }
        db();
        return this;
    }

    public void close() {
        synchronized (VpnProfileDataSource.class) {
            if (mOpen) {
                mOpen = false;
                if (--sOpenCount == 0 && mDbHelper == sHelper) {
                    mDbHelper.close();
                }
            }
        }
    }

    private SQLiteDatabase db() {
        return mDbHelper.getWritableDatabase();
    }

    public VpnProfile insertProfile(VpnProfile profile) {
        long insertId = db().insert(TABLE_VPNPROFILE, null, toValues(profile));
        if (insertId == -1) {
            return null;
        }
        profile.setId(insertId);
        return profile;
    }

    public void deleteAllVpnProfile() {
        db().delete(TABLE_VPNPROFILE, null, null);
    }

    public VpnProfile getVpnProfile(long id) {
        return query("_id = ?", String.valueOf(id));
    }

    public VpnProfile getVpnProfile(UUID uuid) {
        return uuid == null ? null : query("_uuid = ?", uuid.toString());
    }

    public List<VpnProfile> getAllVpnProfiles() {
        List<VpnProfile> profiles = new ArrayList<>();
        Cursor cursor = db().query(TABLE_VPNPROFILE, ALL_COLUMNS, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                profiles.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return profiles;
    }

    private VpnProfile query(String selection, String arg) {
        Cursor cursor = db().query(TABLE_VPNPROFILE, ALL_COLUMNS, selection, new String[]{arg},
                null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static VpnProfile fromCursor(Cursor cursor) {
        VpnProfile profile = new VpnProfile();
        profile.setId(cursor.getLong(0));
        profile.setUUID(UUID.fromString(cursor.getString(1)));
        profile.setName(cursor.getString(2));
        profile.setGateway(cursor.getString(3));
        profile.setUsername(cursor.getString(4));
        profile.setPassword(cursor.getString(5));
        profile.setImg(cursor.getString(6));
        profile.setCountryCode(cursor.getString(7));
        profile.setDelay(cursor.getInt(8));
        return profile;
    }

    private static ContentValues toValues(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put("_uuid", profile.getUUID().toString());
        values.put("name", profile.getName());
        values.put("gateway", profile.getGateway());
        values.put("username", profile.getUsername());
        values.put("password", profile.getPassword());
        values.put("img", profile.getImg());
        values.put("country_code", profile.getCountryCode());
        values.put("delay", profile.getDelay());
        return values;
    }
}
