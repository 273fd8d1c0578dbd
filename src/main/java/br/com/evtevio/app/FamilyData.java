package br.com.evtevio.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The family's profiles and diary on this device. Names and notes are stored encrypted with the
 * Keystore key.
 */
public final class FamilyData extends SQLiteOpenHelper {
    public FamilyData(Context context) {
        super(context, "raizes_family.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE family_profiles (id TEXT PRIMARY KEY, name TEXT NOT NULL, age TEXT NOT NULL, color INTEGER NOT NULL, created_at INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE family_events (id INTEGER PRIMARY KEY AUTOINCREMENT, child_id TEXT NOT NULL, title TEXT NOT NULL, result TEXT NOT NULL, signals TEXT NOT NULL, note TEXT NOT NULL, created_at INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized String addChildProfile(String name, String age, int color) throws Exception {
        String id = UUID.randomUUID().toString();
        insertProfile(getWritableDatabase(), id, name, age, color, System.currentTimeMillis());
        return id;
    }

    private static void insertProfile(SQLiteDatabase db, String id, String name, String age, int color, long createdAt) throws Exception {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", AppUtils.encryptValue(name));
        values.put("age", age);
        values.put("color", color);
        values.put("created_at", createdAt);
        db.insertOrThrow("family_profiles", null, values);
    }

    /** Saves one diary record; childId "" is the whole family. */
    public synchronized void save(String childId, String title, String result, ArrayList<String> signals, String note) throws Exception {
        insertEvent(getWritableDatabase(), childId, title, result, new JSONArray(signals).toString(), note, System.currentTimeMillis());
    }

    private static void insertEvent(SQLiteDatabase db, String childId, String title, String result, String signals, String note, long createdAt) throws Exception {
        ContentValues values = new ContentValues();
        values.put("child_id", childId == null ? "" : childId);
        values.put("title", title);
        values.put("result", result);
        values.put("signals", signals);
        values.put("note", AppUtils.encryptValue(note));
        values.put("created_at", createdAt);
        db.insertOrThrow("family_events", null, values);
    }

    public synchronized ArrayList<FamilyProfile> profiles() throws Exception {
        ArrayList<FamilyProfile> profiles = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name, age, color FROM family_profiles ORDER BY created_at", null)) {
            while (c.moveToNext()) profiles.add(new FamilyProfile(c.getString(0), AppUtils.decryptValue(c.getString(1)), c.getString(2), c.getInt(3)));
        }
        return profiles;
    }

    /** The diary records, newest first, with the note decrypted. */
    public synchronized ArrayList<JSONObject> events() throws Exception {
        ArrayList<JSONObject> events = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT child_id, title, result, signals, note, created_at FROM family_events ORDER BY created_at DESC, id DESC", null)) {
            while (c.moveToNext()) {
                events.add(new JSONObject().put("child_id", c.getString(0)).put("title", c.getString(1)).put("result", c.getString(2))
                        .put("signals", new JSONArray(c.getString(3))).put("note", AppUtils.decryptValue(c.getString(4))).put("created_at", c.getLong(5)));
            }
        }
        return events;
    }

    public synchronized JSONObject toBackupJson() throws Exception {
        JSONArray profiles = new JSONArray();
        for (FamilyProfile p : profiles()) profiles.put(new JSONObject().put("id", p.id).put("name", p.name).put("age", p.age).put("color", p.color));
        JSONArray events = new JSONArray();
        for (JSONObject e : events()) events.put(e);
        return new JSONObject().put("version", 1).put("profiles", profiles).put("events", events);
    }

    /** Replaces every profile and record with those of a backup, all or nothing. */
    public synchronized void restore(JSONObject backup) throws Exception {
        JSONArray profiles = backup.getJSONArray("profiles");
        JSONArray events = backup.getJSONArray("events");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("family_events", null, null);
            db.delete("family_profiles", null, null);
            long now = System.currentTimeMillis();
            for (int i = 0; i < profiles.length(); i++) {
                JSONObject p = profiles.getJSONObject(i);
                insertProfile(db, p.getString("id"), p.getString("name"), p.getString("age"), p.getInt("color"), now + i);
            }
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                insertEvent(db, e.optString("child_id", ""), e.getString("title"), e.getString("result"), e.optJSONArray("signals") == null ? "[]" : e.getJSONArray("signals").toString(), e.optString("note", ""), e.optLong("created_at", now));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("family_events", null, null);
        db.delete("family_profiles", null, null);
    }
}
