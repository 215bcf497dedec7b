/*
 * Stores RifeRecord objects in one SQLite table, reading each row's columns back by position into
 * a record and writing every field but id through contentValues. Reads go through find with an
 * optional where clause. Each insert, update and delete then calls DataObserver.notifyChanged, so
 * the registered listeners run on the same thread right after the write.
 */
package container;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.RifeRecord;

import observers.DataObserver;

/**
 * The editor's records in SQLite. Every change tells DataObserver, which runs its listeners.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TABLE = "records";

    private final Context context;

    public Database(Context context) {
        // Version 1 of records.db; raising it makes SQLiteOpenHelper call onUpgrade, which changes
        // nothing.
        super(context, "records.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order must match the indexes find reads: id 0, type 1, title 2, rife_values 3,
        // primary_values 4, secondary_values 5.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                + "title TEXT, rife_values TEXT, primary_values TEXT, secondary_values TEXT)");
    }

    /**
     * Version 1 is the only one, so there is nothing to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<RifeRecord> findAll() {
        return find(null, null);
    }

    /**
     * Null when no record has this id.
     */
    public RifeRecord findRecord(long id) {
        final List<RifeRecord> records = find("id = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so at most one row can match.
        return records.isEmpty() ? null : records.get(0);
    }

    private List<RifeRecord> find(String selection, String[] arguments) {
        final List<RifeRecord> records = new ArrayList<>();
        // A null selection and null arguments read every row; try-with-resources closes the cursor
        // even if reading throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, arguments, null, null, null)) {
            while (cursor.moveToNext()) {
                final RifeRecord record = new RifeRecord();
                record.id = cursor.getLong(0);
                record.type = cursor.getInt(1);
                record.title = cursor.getString(2);
                record.values = cursor.getString(3);
                record.primaryValues = cursor.getString(4);
                record.secondaryValues = cursor.getString(5);
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Stores a new record and gives it its id.
     */
    public void insert(RifeRecord record) {
        // SQLiteDatabase.insert returns -1 on failure, and that -1 then becomes the record's id.
        record.id = getWritableDatabase().insert(TABLE, null, contentValues(record));
        DataObserver.get(context).notifyChanged();
    }

    public void update(RifeRecord record) {
        // Matches by id only; AUTOINCREMENT ids start at 1, so a record that was never inserted
        // keeps id 0 and updates no row.
        getWritableDatabase().update(TABLE, contentValues(record), "id = ?", new String[]{String.valueOf(record.id)});
        DataObserver.get(context).notifyChanged();
    }

    public void delete(RifeRecord record) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(record.id)});
        DataObserver.get(context).notifyChanged();
    }

    private static ContentValues contentValues(RifeRecord record) {
        final ContentValues values = new ContentValues();
        values.put("type", record.type);
        values.put("title", record.title);
        values.put("rife_values", record.values);
        values.put("primary_values", record.primaryValues);
        values.put("secondary_values", record.secondaryValues);
        return values;
    }
}
