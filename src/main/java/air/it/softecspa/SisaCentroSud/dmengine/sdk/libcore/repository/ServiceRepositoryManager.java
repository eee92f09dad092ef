/*
 * Stores the module's local state in one SQLite database: the current interface XML, theme XML
 * keyed by id and resolution, image bitmaps with an error flag, per-service status and used
 * credits, queued feedback XML, and two key/value tables of registration and push parameters. As
 * an SQLiteOpenHelper, it creates the tables on first open, and a version bump rebuilds them
 * through onUpgrade and onCreate. Most writes replace a row by deleting on its key and then
 * inserting, which acts as an upsert. Most reads open a Cursor, keep the value of the last
 * matching row, swallow exceptions and close the cursor in a finally block, so a failed query
 * returns the same result as a missing row.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.repository;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.GetStatusService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

/**
 * classe per la gestione di operazioni con il database del modulo, si occupa
 * delle operazioni relative all'interfaccia, i temi, le immagini, lo status
 * dei servizi, i dati di feedback e i parametri di registrazione e push.
 */
public class ServiceRepositoryManager extends SQLiteOpenHelper {
	private static final String TAG = ServiceRepositoryManager.class
			.getSimpleName();

	/**
	 * Raising REPOSITORY_VERSION makes SQLiteOpenHelper call onUpgrade on the next open, which
	 * wipes the stored data.
	 */
	private static final String REPOSITORY_NAME = "DmEngineServiceRepository";
	private static final int REPOSITORY_VERSION = 1;

	private static final String TABLE_INTERFACE = "interface";
	private static final String TABLE_THEMES = "themes";
	private static final String TABLE_IMAGES = "images";
	private static final String TABLE_SERVICE_STATUS = "service_status";
	private static final String TABLE_FEEDBACK_DATA = "feedback_data";
	private static final String TABLE_DM_REGISTRATION_PARAMETERS = "dm_registration_parameters";
	private static final String TABLE_DM_PUSH_PARAMETERS = "dm_push_parameters";

	/**
	 * insertUpdateInterface clears this table before inserting, so it normally holds a single row.
	 */
	private static final String CREATE_TABLE_INTERFACE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_INTERFACE
			+ " (interface_number TEXT PRIMARY KEY, interface_xml TEXT);";

	/**
	 * The composite key lets one theme id hold one XML per resolution, e.g. ("t1","hdpi") and
	 * ("t1","xhdpi") coexist as two rows.
	 */
	private static final String CREATE_TABLE_THEMES = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_THEMES
			+ " (theme_id TEXT , theme_resolution TEXT, theme_xml TEXT, PRIMARY KEY (theme_id, theme_resolution));";

	/**
	 * error defaults to 0, and rows with error 0 are the ones counted by getValidImagesCount and
	 * accepted by isValid.
	 */
	private static final String CREATE_TABLE_IMAGES = "CREATE TABLE IF NOT EXISTS"
			+ " "
			+ TABLE_IMAGES
			+ " (image_id TEXT PRIMARY KEY, image_data BLOB, error INTEGER DEFAULT (0));";

	/**
	 * service_credits_used is written only by updateCreditsUsed, never by
	 * insertUpdateServiceStatus.
	 */
	private static final String CREATE_TABLE_SERVICE_STATUS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SERVICE_STATUS
			+ " (service_id TEXT PRIMARY KEY, service_expired INTEGER, service_expire_date TEXT, service_credits INTEGER, service_credits_used INTEGER);";

	/**
	 * The id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert because insertFeedbackData
	 * never supplies it.
	 */
	private static final String CREATE_TABLE_FEEDBACK_DATA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FEEDBACK_DATA
			+ " (id INTEGER PRIMARY KEY, feedback_xml TEXT);";

	/**
	 * Key/value table: the primary key allows one value per key.
	 */
	private static final String CREATE_TABLE_DM_REGISTRATION_PARAMETERS = "CREATE TABLE IF NOT EXISTS"
			+ " "
			+ TABLE_DM_REGISTRATION_PARAMETERS
			+ " (key TEXT PRIMARY KEY, value TEXT);";
	
	private static final String CREATE_TABLE_DM_PUSH_PARAMETERS = "CREATE TABLE IF NOT EXISTS"
			+ " "
			+ TABLE_DM_PUSH_PARAMETERS
			+ " (key TEXT PRIMARY KEY, value TEXT);";

	private Context context;

	public ServiceRepositoryManager(Context context) {
		// Passing a null CursorFactory makes queries return the default cursor type.
		super(context, REPOSITORY_NAME, null, REPOSITORY_VERSION);

		this.context = context;
		// Calling getReadableDatabase here opens the database at construction, so on first run
		// onCreate executes now rather than on the first query.
		Log.i(TAG, "ENGINE: Database Version: "
				+ this.getReadableDatabase().getVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INTERFACE);
		db.execSQL(CREATE_TABLE_THEMES);
		db.execSQL(CREATE_TABLE_IMAGES);
		db.execSQL(CREATE_TABLE_SERVICE_STATUS);
		db.execSQL(CREATE_TABLE_FEEDBACK_DATA);
		db.execSQL(CREATE_TABLE_DM_REGISTRATION_PARAMETERS);
		db.execSQL(CREATE_TABLE_DM_PUSH_PARAMETERS);

		// Seeds interface row "0" with empty XML, so on a fresh database getInterface returns ""
		// and getInterfaceNumber returns "0" instead of null.
		ContentValues values = new ContentValues();
		values.put("interface_number", "0");
		values.put("interface_xml", "");
		db.insert(TABLE_INTERFACE, null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the listed tables regardless of oldVersion and newVersion and recreates the
		// schema, discarding all cached data in them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERFACE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_THEMES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICE_STATUS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACK_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DM_REGISTRATION_PARAMETERS);

		onCreate(db);
	}

	/**
	 * sostituisce l'interfaccia salvata nel database con quella passata come
	 * parametro.
	 * 
	 * @param interfaceNumber
	 *            id dell'interfaccia a cui si vogliono associare le pagine
	 *            xml(fragments)
	 * @return long id della riga inserita
	 */
	public long insertUpdateInterface(String interfaceNumber,
			String interfaceXml) {
		// Clearing every row first, including the seeded "0" row, keeps one interface in the table
		// whatever number is passed.
		getWritableDatabase().delete(TABLE_INTERFACE, null, null);

		ContentValues values = new ContentValues();
		values.put("interface_number", interfaceNumber);
		values.put("interface_xml", interfaceXml);

		// insert returns the new rowid, or -1 if SQLite rejects the row.
		return getWritableDatabase().insert(TABLE_INTERFACE, null, values);
	}

	/*
	 * getInterface: torna l'xml dell'interfaccia salvata nel database.
	 * 
	 * @return String l'xml dell'interfaccia (se non lo trova torna null)
	 */
	public String getInterface() {
		// Stays null when the table is empty or the query throws.
		String interfaceXml = null;

		Cursor c = null;

		try {

			c = getReadableDatabase().query(TABLE_INTERFACE, null, null, null,
					null, null, "interface_number ASC");

			// Every row is visited and the last one wins; interface_number is TEXT, so with rows
			// "10" and "9" ascending order puts "9" last and its XML is returned.
			if (c != null && c.moveToFirst()) {
				do {
					interfaceXml = c.getString(c.getColumnIndex("interface_xml"));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
				Log.e("", e.getMessage());
			}
		}

		return interfaceXml;
	}

	public String getInterfaceNumber() {
		// Follows the same last-row rule as getInterface, returning null when no row exists or the
		// query fails.
		String interfaceNumber = null;
		Cursor c = null;

		try {
			c = getReadableDatabase().query(TABLE_INTERFACE, null, null, null,
					null, null, "interface_number ASC");

			if (c != null && c.moveToFirst()) {
				do {
					interfaceNumber = c.getString(c
							.getColumnIndex("interface_number"));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				// If the query threw, c is still null and the exception from close is caught and
				// ignored here.
				c.close();
			} catch (Exception e) {
			}
		}

		return interfaceNumber;
	}

	/**
	 * cancella il tema dal database dati theme id e risoluzione
	 * 
	 * @param id
	 *            identificativo associato al tema
	 * @return int 0|<n> n = numero di righe cancellate
	 */
	public int deleteTheme(String id, String theme_resolution) {
		// String.valueOf turns a null id or resolution into the text "null", so a null argument
		// matches only rows stored with that literal.
		return getWritableDatabase().delete(TABLE_THEMES,
				"theme_id = ? AND theme_resolution = ?",
				new String[] { String.valueOf(id),
						String.valueOf(theme_resolution) });
	}

	/**
	 * inserisce o aggiorna un tema nel/dal database associato al theme id
	 * passato come parametro con quelli esistenti.
	 * 
	 * @param id
	 *            identificativo associato al tema
	 * @param theme_xml
	 *            xml da salvare
	 * @return long id del tema inserito
	 */
	public long insertUpdateTheme(String id, String theme_xml,
			String theme_resolution) {

		// theme_xml must be non-null: its length is read here before anything is written, so a
		// null throws before the old theme is deleted.
		Log.e("INSERT UPDATE", "ID = " + id + " RES = " + theme_resolution
				+ " XML LEN = " + theme_xml.length());

		// Deleting the (id, resolution) pair first makes the insert an upsert; other resolutions
		// of the same id are untouched.
		deleteTheme(id, theme_resolution);

		ContentValues values = new ContentValues();
		values.put("theme_id", id);
		values.put("theme_xml", theme_xml);
		values.put("theme_resolution", theme_resolution);

		return getWritableDatabase().insert(TABLE_THEMES, null, values);
	}

	/**
	 * torna il tema xml matchato con l'id passato in parametro.
	 * 
	 * @param id
	 *            identificativo associato al tema
	 * @return stringa tema xml
	 */
	public String getTheme(String id, String theme_resolution) {
		// At most one row matches because of the composite key; null when there is none or on
		// error.
		String theme_xml = null;

		Cursor c = null;
		try {
			c = getReadableDatabase().query(TABLE_THEMES, null,
					"theme_id = ? AND theme_resolution = ?",
					new String[] { String.valueOf(id),
							String.valueOf(theme_resolution) }, null, null,
					null);

			if (c != null && c.moveToFirst()) {
				do {
					theme_xml = c.getString(c.getColumnIndex("theme_xml"));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return theme_xml;
	}

	/**
	 * torna ArrayList<String> di risoluzioni disponibili per un theme id
	 */
	public ArrayList<String> getThemeResolutionsById(String theme_id) {
		// An empty list, never null, when the id has no themes or the query fails.
		ArrayList<String> ret = new ArrayList<String>();
		Cursor c = null;
		try {
			c = getReadableDatabase().query(TABLE_THEMES, null,
					"theme_id = ?", new String[] { String.valueOf(theme_id) },
					null, null, null);

			if (c != null && c.moveToFirst()) {
				do {
					ret.add(c.getString(c.getColumnIndex("theme_resolution")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * torna ArrayList<String[]> di temi disponibili. Vettore di stringhe con
	 * elemento del vettore[0] = theme id, elemento [1] del vettore = theme
	 * resolution
	 */
	public ArrayList<String[]> getThemeIds() {
		// Unlike getThemeResolutionsById, this stays null when the table is empty, so callers must
		// check for null rather than an empty list.
		ArrayList<String[]> ret = null;
		String temp[] = null;
		Cursor c = null;

		try {
			c = getReadableDatabase().query(TABLE_THEMES, null, null, null,
					null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					if (ret == null) {
						ret = new ArrayList<String[]>();
					}
					// A fresh array per row is required because the list keeps references; reusing
					// one array would make every entry show the last row.
					temp = new String[2];
					temp[0] = c.getString(c.getColumnIndex("theme_id"));
					temp[1] = c.getString(c.getColumnIndex("theme_resolution"));
					ret.add(temp);

				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	/**
	 * cancella l'immagine nel database associata all'id
	 * 
	 * @param id
	 *            identificativo associato all'immagine
	 * @return int 0|<n> n = numero di righe cancellate
	 */
	public int deleteImage(String id) {
		// Returns the rows deleted, 0 or 1 since image_id is the primary key.
		return getWritableDatabase().delete(TABLE_IMAGES,
				"image_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * inserisce o aggiorna l'immagine id con la bitmap passata come
	 * parametro.
	 * 
	 * @param id
	 *            id dell'immagine
	 * @param bitmap
	 *            immagine da associare all'id
	 * @return long id dell'immagine inserita
	 */
	public long insertUpdateImage(String id, Bitmap bitmap) {
		// This overload stores error 0, so the image counts as valid.
		return insertUpdateImage(id, bitmap, false);
	}

	/**
	 * Passing error true still keeps a row for the id but excludes it from getValidImagesCount and
	 * makes isValid return false; the bitmap goes through CommonUtils.getBitmapAsByteArray here
	 * and getByteArrayAsBitmap in getImage.
	 */
	public long insertUpdateImage(String id, Bitmap bitmap, boolean error) {
		deleteImage(id);

		ContentValues values = new ContentValues();
		values.put("image_id", id);
		values.put("image_data",
				CommonUtils.getBitmapAsByteArray(bitmap));
		values.put("error", error ? 1 : 0);

		return getWritableDatabase().insert(TABLE_IMAGES, null, values);
	}

	/**
	 * torna l'immagine associata all'id dato
	 * 
	 * @param id
	 *            id dell'immagine
	 * @return Bitmap dell'immagine (null se non trovata).
	 */
	public Bitmap getImage(String id) {
		// Stays null when no row matches or the query or decoding throws.
		Bitmap imageData = null;
		Cursor c = null;

		try {
			c = getReadableDatabase().query(TABLE_IMAGES, null,
							"image_id = ?", new String[] { String.valueOf(id) },
							null, null, null);

			byte[] imageDataByteArray = null;

			if (c != null && c.moveToFirst()) {
				do {
					imageDataByteArray = c.getBlob(c.getColumnIndex("image_data"));
					imageData = CommonUtils
							.getByteArrayAsBitmap(imageDataByteArray);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return imageData;
	}

	public int getValidImagesCount() {
		int num = 0;
		Cursor c = null;

		try {
			// The aggregate yields one row; e.g. three stored images, one saved with error true,
			// give a count of 2.
			c = getReadableDatabase().query(TABLE_IMAGES,
					new String[] { "count(image_id)" }, "error=0", null, null,
					null, null);

			if (c != null && c.moveToFirst()) {
				do {
					num = c.getInt(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return num;
	}

	public boolean isValid(String img) {
		// Stays false both when the image is missing and when it is flagged, so a false result
		// does not tell those apart.
		boolean ret = false;
		Cursor c = null;

		try {
			c = getReadableDatabase().query(TABLE_IMAGES,
					new String[] { "error" }, "image_id=?",
					new String[] { String.valueOf(img) }, null, null, null);

			if (c != null && c.moveToFirst()) {
				do {
					// Index 0 is the error column, the only one projected.
					ret = (c.getInt(0) == 0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	public int deleteServiceStatus(String id) {
		return getWritableDatabase().delete(TABLE_SERVICE_STATUS,
				"service_id = ?", new String[] { String.valueOf(id) });
	}

	public long insertUpdateServiceStatus(GetStatusService serviceStatus) {
		// The replacement row does not set service_credits_used, so replacing a status clears the
		// used count; updateCreditsUsed must run afterwards if it has to survive.
		deleteServiceStatus(serviceStatus.getId());

		ContentValues values = new ContentValues();
		values.put("service_id", serviceStatus.getId());
		values.put("service_expired",
				serviceStatus.getExpiredAsBoolean());
		values.put("service_expire_date",
				serviceStatus.getExpireDate());
		values.put("service_credits",
				serviceStatus.getCreditsAsInteger());

		return getWritableDatabase().insert(TABLE_SERVICE_STATUS, null, values);
	}

	public GetStatusService getServiceStatus(String id) {
		// Stays null when no row matches; one object is created and filled from the matching row.
		GetStatusService serviceStatus = null;
		Cursor c = null;

		try {
			c = getReadableDatabase().query(TABLE_SERVICE_STATUS, null,
					"service_id = ?", new String[] { String.valueOf(id) },
					null, null, null);

			if (c != null && c.moveToFirst()) {
				do {
					if (serviceStatus == null) {
						serviceStatus = new GetStatusService();
					}
					serviceStatus.setId(c.getString(c
							.getColumnIndex("service_id")));
					serviceStatus.setExpired(c.getInt(c
							.getColumnIndex("service_expired")));
					serviceStatus.setExpireDate(c.getString(c
							.getColumnIndex("service_expire_date")));
					serviceStatus.setCredits(c.getInt(c
							.getColumnIndex("service_credits")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return serviceStatus;
	}

	public ArrayList<GetStatusService> getAllServiceStatus() {
		ArrayList<GetStatusService> allServiceStatus = new ArrayList<GetStatusService>();
		// No try/finally here: an exception from the query or a column read reaches the caller
		// instead of being swallowed; an empty table gives an empty list.
		Cursor c = getReadableDatabase().query(TABLE_SERVICE_STATUS, null,
				null, null, null, null, null);
		GetStatusService tempServiceStatus = new GetStatusService();

		if (c != null && c.moveToFirst()) {
			do {
				// A new object per row keeps the list entries distinct.
				tempServiceStatus = new GetStatusService();
				tempServiceStatus.setId(c.getString(c
						.getColumnIndex("service_id")));
				tempServiceStatus.setExpired(c.getInt(c
						.getColumnIndex("service_expired")));
				tempServiceStatus.setExpireDate(c.getString(c
						.getColumnIndex("service_expire_date")));
				tempServiceStatus.setCredits(c.getInt(c
						.getColumnIndex("service_credits")));
				allServiceStatus.add(tempServiceStatus);
			} while (c.moveToNext());
		}
		c.close();
		return allServiceStatus;
	}

	/**
	 * Only updates an existing status row and returns the rows changed, so it returns 0 and stores
	 * nothing until insertUpdateServiceStatus has created the row for this id.
	 */
	public int updateCreditsUsed(String id, Integer service_credits_used) {

		ContentValues values = new ContentValues();
		values.put("service_credits_used", service_credits_used);
		return getWritableDatabase().update(TABLE_SERVICE_STATUS, values,
				"service_id = ?", new String[] { String.valueOf(id) });

	}

	public Integer getCreditsUsed(String id) {
		// Stays null only when no status row matches or the query fails.
		Integer creditsUsed = null;
		Cursor c = null;

		try {
			c = getReadableDatabase().query(TABLE_SERVICE_STATUS, null,
					"service_id = ?", new String[] { String.valueOf(id) },
					null, null, null);

			if (c != null && c.moveToFirst()) {
				do {

					creditsUsed = c.getInt(c
							.getColumnIndex("service_credits_used"));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return creditsUsed;
	}

	/**
	 * Each call appends a row; identical XML is stored again, not merged.
	 */
	public long insertFeedbackData(String xml) {
		ContentValues values = new ContentValues();
		values.put("feedback_xml", xml);

		return getWritableDatabase().insert(TABLE_FEEDBACK_DATA, null, values);
	}

	/**
	 * Empties the feedback queue and returns the number of rows removed.
	 */
	public long deleteAllFeedbackData() {
		return getWritableDatabase().delete(TABLE_FEEDBACK_DATA, null, null);
	}

	public ArrayList<String> getAllFeedbackData() {
		// Stays null, not an empty list, when no feedback is stored.
		ArrayList<String> allFeedbackData = null;

		Cursor c = null;
		try {
			c = getReadableDatabase().query(TABLE_FEEDBACK_DATA, null, null,
					null, null, null, null);

			if (c != null && c.moveToFirst()) {
				do {
					if (allFeedbackData == null) {
						allFeedbackData = new ArrayList<String>();
					}
					allFeedbackData.add(c.getString(c
							.getColumnIndex("feedback_xml")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return allFeedbackData;
	}

	public long insertUpdateDmRegistrationParameter(String key, String xml) {
		// Same delete-then-insert upsert as the themes; the XML goes in the value column.
		deleteDmRegistrationParameter(key);

		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", xml);

		return getWritableDatabase().insert(TABLE_DM_REGISTRATION_PARAMETERS,
				null, values);
	}

	public int deleteDmRegistrationParameter(String key) {
		return getWritableDatabase().delete(TABLE_DM_REGISTRATION_PARAMETERS,
				"key = ?", new String[] { String.valueOf(key) });
	}

	public String getDmRegistrationParameter(String key) {
		// Stays null when the key is absent or the query fails.
		String value = null;

		Cursor c = null;
		try {
			c = getReadableDatabase().query(TABLE_DM_REGISTRATION_PARAMETERS,
					null, "key = ?", new String[] { String.valueOf(key) },
					null, null, null);

			if (c != null && c.moveToFirst()) {
				do {
					value = c.getString(c.getColumnIndex("value"));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return value;
	}
	
	public long insertUpdateDmPushParameter(String key, String value) {
		// Delete-then-insert keeps one value per push key.
		deleteDmPushParameter(key);

		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);

		return getWritableDatabase().insert(TABLE_DM_PUSH_PARAMETERS,
				null, values);
	}

	public int deleteDmPushParameter(String key) {
		return getWritableDatabase().delete(TABLE_DM_PUSH_PARAMETERS,
				"key = ?", new String[] { String.valueOf(key) });
	}

	public String getDmPushParameter(String key) {
		// Stays null when the key is absent or the query fails.
		String value = null;

		Cursor c = null;
		try {
			c = getReadableDatabase().query(TABLE_DM_PUSH_PARAMETERS,
					null, "key = ?", new String[] { String.valueOf(key) },
					null, null, null);

			if (c != null && c.moveToFirst()) {
				do {
					value = c.getString(c.getColumnIndex("value"));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return value;
	}
}
