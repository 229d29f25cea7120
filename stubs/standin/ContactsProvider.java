/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which a JVM run under Robolectric
 * lacks. Raw contacts and their data rows are kept in SQLite; each raw contact is its own contact (no aggregation).
 * It answers the RawContacts, Contacts, Data (phones, emails, postals) and Contacts vCard URIs that the app reads,
 * writes and deletes. The README's start and the tests register it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each URI is mapped by target to a view and an extra condition, which is ANDed with the caller's
 * selection. Writes go to the underlying raw_contacts or data table, and every change notifies the
 * whole authority URI.
 */
public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;
    private static final String DATA_COLUMNS;
    private static final Set<String> RAW_WRITABLE = Set.of("account_name", "account_type", "deleted");
    private static final Set<String> DATA_WRITABLE = new HashSet<>();

    static {
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
            DATA_WRITABLE.add("data" + i);
        }
        DATA_COLUMNS = columns.toString();
        DATA_WRITABLE.add("raw_contact_id");
        DATA_WRITABLE.add("mimetype");
        DATA_WRITABLE.add("is_primary");
        DATA_WRITABLE.add("is_super_primary");
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // With a null name the database lives in memory, so it starts empty each time the provider
        // is created, unlike the device's provider, which keeps contacts on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                        + " deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT,"
                        + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + DATA_COLUMNS + ")");
                // a contact's name: the structured name's display name, or its parts joined
                String name = "(SELECT COALESCE(d.data1, TRIM(COALESCE(d.data4 || ' ', '') || COALESCE(d.data2 || ' ', '')"
                        + " || COALESCE(d.data5 || ' ', '') || COALESCE(d.data3 || ' ', '') || COALESCE(d.data6, '')))"
                        + " FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        + "' LIMIT 1)";
                String hasPhone = "EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
                        + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')";
                db.execSQL("CREATE VIEW raw_view AS SELECT r._id AS _id, r._id AS contact_id, r.account_name, r.account_type, r.deleted,"
                        + " COALESCE(" + name + ", '') AS display_name FROM raw_contacts r");
                // Lookup keys here are the word lookup followed by the contact's id, not the
                // opaque keys Android's provider builds, so a key taken from a real device matches
                // nothing.
                db.execSQL("CREATE VIEW contacts_view AS SELECT r._id AS _id, COALESCE(" + name + ", '') AS display_name,"
                        + " 'lookup' || r._id AS lookup, " + hasPhone + " AS has_phone_number, r._id AS name_raw_contact_id"
                        + " FROM raw_contacts r WHERE r.deleted = 0");
                db.execSQL("CREATE VIEW data_view AS SELECT d.*, r._id AS contact_id, r.account_name, r.account_type,"
                        + " c.display_name, c.lookup, c.has_phone_number, d.data15 AS photo"
                        + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts_view c ON c._id = r._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table or view and the extra condition for a URI. */
    private static String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        switch (first) {
            case "raw_contacts":
                return path.size() > 1 ? new String[]{"raw_view", "_id = " + Long.parseLong(path.get(1))} : new String[]{"raw_view", null};
            case "contacts":
                if (path.size() > 2 && "photo".equals(path.get(2))) {
                    return new String[]{"data_view", "contact_id = " + Long.parseLong(path.get(1)) + " AND mimetype = '"
                            + CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'"};
                }
                return path.size() > 1 ? new String[]{"contacts_view", "_id = " + Long.parseLong(path.get(1))} : new String[]{"contacts_view", null};
            case "data":
                if (path.size() > 1) {
                    String kind = path.get(1);
                    String mime = "phones".equals(kind) ? CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                            : "emails".equals(kind) ? CommonDataKinds.Email.CONTENT_ITEM_TYPE
                            : "postals".equals(kind) ? CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE : null;
                    if (mime != null) return new String[]{"data_view", "mimetype = '" + mime + "'"};
                    return new String[]{"data_view", "_id = " + Long.parseLong(kind)};
                }
                return new String[]{"data_view", null};
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String and(String a, String b) {
        if (a == null || a.trim().isEmpty()) return b;
        if (b == null) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        // Android's LOCALIZED collation is the device's locale order; NOCASE stands in for it here
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
        Cursor cursor = helper.getReadableDatabase().query(t[0], projection, and(selection, t[1]), selectionArgs, null, null, order);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    private static ContentValues only(ContentValues values, Set<String> allowed) {
        ContentValues kept = new ContentValues();
        for (String key : values.keySet()) {
            if (allowed.contains(key)) kept.putObject(key, values.get(key));
        }
        return kept;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = target(uri)[0];
        long id;
        if ("raw_view".equals(table)) {
            id = db.insertOrThrow("raw_contacts", null, only(values, RAW_WRITABLE));
        } else if ("data_view".equals(table)) {
            id = db.insertOrThrow("data", null, only(values, DATA_WRITABLE));
        } else {
            throw new UnsupportedOperationException("insert into " + uri);
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        if ("data_view".equals(t[0])) {
            count = db.update("data", only(values, DATA_WRITABLE),
                    "_id IN (SELECT _id FROM data_view WHERE " + and(selection, t[1]) + ")", selectionArgs);
        } else if ("raw_view".equals(t[0])) {
            count = db.update("raw_contacts", only(values, RAW_WRITABLE),
                    "_id IN (SELECT _id FROM raw_view WHERE " + and(selection, t[1]) + ")", selectionArgs);
        } else {
            // Contacts URIs cannot be updated here, though Android's provider accepts updates to
            // contact rows such as the starred flag.
            throw new UnsupportedOperationException("update of " + uri);
        }
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            if ("data_view".equals(t[0])) {
                count = db.delete("data", "_id IN (SELECT _id FROM data_view WHERE " + and(selection, t[1]) + ")", selectionArgs);
            } else {
                // Raw contacts and contacts are removed outright, together with their data rows,
                // whereas Android's provider only sets a raw contact's deleted flag when the
                // caller is not a sync adapter.
                String where = selection == null && t[1] == null ? "" : " WHERE " + and(selection, t[1]);
                String ids = "SELECT _id FROM " + t[0] + where;
                db.execSQL("CREATE TEMP TABLE IF NOT EXISTS doomed (_id INTEGER)");
                db.execSQL("DELETE FROM doomed");
                db.execSQL("INSERT INTO doomed " + ids, selectionArgs == null ? new Object[0] : selectionArgs);
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM doomed)");
                count = db.delete("raw_contacts", "_id IN (SELECT _id FROM doomed)", null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        String table = target(uri)[0];
        // Item URIs such as contacts/ID get the directory type here, where Android answers with
        // the item type.
        return "raw_view".equals(table) ? ContactsContract.RawContacts.CONTENT_TYPE
                : "contacts_view".equals(table) ? ContactsContract.Contacts.CONTENT_TYPE : "vnd.android.cursor.dir/data";
    }

    /** contacts/as_vcard/LOOKUP: the contact of that lookup key as a vCard 3.0; contacts/ID/photo: its photo. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        byte[] content = null;
        if (path.size() == 3 && "as_vcard".equals(path.get(1))) {
            String vcard = vCard(path.get(2));
            if (vcard != null) content = vcard.getBytes(StandardCharsets.UTF_8);
        } else if (path.size() == 3 && "photo".equals(path.get(2))) {
            try (Cursor photo = query(uri, new String[]{"photo"}, null, null, null)) {
                if (photo.moveToFirst()) content = photo.getBlob(0);
            }
        }
        if (content == null) throw new FileNotFoundException(uri.toString());
        try {
            File file = File.createTempFile("contact", null, getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }

    private static String type(int type, String... names) {
        return type > 0 && type < names.length && names[type] != null ? ";TYPE=" + names[type] : "";
    }

    String vCard(String lookup) {
        SQLiteDatabase db = helper.getReadableDatabase();
        StringBuilder v = new StringBuilder();
        try (Cursor contact = db.rawQuery("SELECT _id, display_name FROM contacts_view WHERE lookup = ?", new String[]{lookup})) {
            if (!contact.moveToFirst()) return null;
            v.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(escape(contact.getString(1))).append("\r\n");
            try (Cursor d = db.rawQuery("SELECT mimetype, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data15"
                    + " FROM data WHERE raw_contact_id = ? ORDER BY _id", new String[]{contact.getString(0)})) {
                while (d.moveToNext()) {
                    String mime = d.getString(0);
                    if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                        v.append("N:").append(escape(d.getString(3))).append(';').append(escape(d.getString(2))).append(';')
                                .append(escape(d.getString(5))).append(';').append(escape(d.getString(4))).append(';')
                                .append(escape(d.getString(6))).append("\r\n");
                    } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                        v.append("TEL").append(type(d.getInt(2), null, "HOME", "CELL", "WORK", "FAX")).append(':')
                                .append(escape(d.getString(1))).append("\r\n");
                    } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                        v.append("EMAIL").append(type(d.getInt(2), null, "HOME", "WORK")).append(':').append(escape(d.getString(1))).append("\r\n");
                    } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                        // ADR: PO box; extended; street; city; region; postcode; country
                        v.append("ADR").append(type(d.getInt(2), null, "HOME", "WORK")).append(':').append(escape(d.getString(5))).append(';')
                                .append(escape(d.getString(6))).append(';').append(escape(d.getString(4))).append(';')
                                .append(escape(d.getString(7))).append(';').append(escape(d.getString(8))).append(';')
                                .append(escape(d.getString(9))).append(';').append(escape(d.getString(10))).append("\r\n");
                    } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                        v.append("ORG:").append(escape(d.getString(1))).append("\r\n");
                        if (d.getString(4) != null) v.append("TITLE:").append(escape(d.getString(4))).append("\r\n");
                    } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
                        v.append("NICKNAME:").append(escape(d.getString(1))).append("\r\n");
                    } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
                        v.append("NOTE:").append(escape(d.getString(1))).append("\r\n");
                    } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
                        v.append("URL:").append(escape(d.getString(1))).append("\r\n");
                    } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime) && d.getInt(2) == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                        v.append("BDAY:").append(escape(d.getString(1))).append("\r\n");
                    } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime) && d.getBlob(11) != null) {
                        v.append("PHOTO;ENCODING=b;TYPE=PNG:").append(Base64.encodeToString(d.getBlob(11), Base64.NO_WRAP)).append("\r\n");
                    }
                }
            }
        }
        return v.append("END:VCARD\r\n").toString();
    }
}
