/*
 * Keeps the main module's local SQLite store in seven tables created on first open, holding user
 * and program data, cached images, the interface parser, theme parsers, disclaimer acceptances and
 * the instance code. Parsers are stored as serialized blobs and rebuilt on read; images are stored
 * as bitmap bytes through CommonUtils. Most write methods delete the matching row, or every row,
 * before inserting, so each key holds one row. Readers walk the cursor and keep the last row seen.
 * Every method opens the database on demand through getWritableDatabase or getReadableDatabase, so
 * callers need no separate open step.
 */
package air.it.softecspa.SisaCentroSud.DM;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.InterfaceParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.ThemeParser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class DMRepository extends SQLiteOpenHelper {

	private static String TAG = DMRepository.class.getSimpleName();
	public static final String USER_DATA_TABLE = "UsersData";
	public static final String PROGRAM_DATA_TABLE = "ProgramData";
	private static final String CREATE_TABLE_IMAGES = "CREATE TABLE IF NOT EXISTS images (img_id TEXT PRIMARY KEY UNIQUE, data BLOB);";
	private static final String CREATE_TABLE_INTERFACE_PARSER = "CREATE TABLE IF NOT EXISTS interface_parser (interface_number TEXT PRIMARY KEY UNIQUE, data BLOB);";
	/**
	 * The composite key keeps one row per theme id and resolution pair, so the same theme can be
	 * cached once for each resolution.
	 */
	private static final String CREATE_TABLE_THEME_PARSER = "CREATE TABLE IF NOT EXISTS theme_parser (theme_id TEXT , theme_resolution TEXT, data BLOB, PRIMARY KEY(theme_id,theme_resolution));";
	/**
	 * Version is the key, so a second acceptance of the same version fails its insert rather than
	 * adding a row.
	 */
	private static final String CREATE_TABLE_DISCLAIMER = "CREATE TABLE IF NOT EXISTS disclaimer (version INTEGER PRIMARY KEY UNIQUE, accept_date TEXT);";
	private static final String CREATE_TABLE_INSTANCE = "CREATE TABLE IF NOT EXISTS instance (instance_code TEXT PRIMARY KEY UNIQUE);";
	public static final String TABLE_DISCLAIMER = "disclaimer";
	public static final String TABLE_INSTANCE = "instance";
	private static final String TABLE_IMAGES = "images";
	private static final String TABLE_INTERFACE_PARSER = "interface_parser";
	private static final String TABLE_THEME_PARSER = "theme_parser";

	private Context context;

	/**
	 * Raising this number makes the helper call onUpgrade on the next open of an existing
	 * database.
	 */
	private static final int REPOSITORY_VERSION = 1;
	private static final String REPOSITORY_NAME = "dm_mainmodule_repository";

	public DMRepository(Context context, String databaseDirectory) {
		// The file name is the directory and the name joined with no separator, so
		// databaseDirectory must end with one: "dir/" gives "dir/dm_mainmodule_repository", while
		// "dir" gives "dirdm_mainmodule_repository".
		super(context, databaseDirectory + REPOSITORY_NAME, null, REPOSITORY_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+USER_DATA_TABLE+" (nome TEXT, cognome TEXT, numTel TEXT, email TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+PROGRAM_DATA_TABLE+" (codCliente TEXT, codTema TEXT, versioneTema TEXT, menuVersion TEXT, codAttivazione TEXT, DM_theme TEXT, DM_interface TEXT);");
		db.execSQL(CREATE_TABLE_IMAGES);
		db.execSQL(CREATE_TABLE_INTERFACE_PARSER);
		db.execSQL(CREATE_TABLE_THEME_PARSER);
		db.execSQL(CREATE_TABLE_DISCLAIMER);
		db.execSQL(CREATE_TABLE_INSTANCE);
		// Seeds a "FirstInit" row with no data, so getInterfaceNumber returns "FirstInit" until
		// insertInterfaceParser replaces it.
		ContentValues v = new ContentValues();
		v.put("interface_number", "FirstInit");
		v.put("data", (byte[]) null);
		db.insert(TABLE_INTERFACE_PARSER, null, v);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		//Metodo attivato solo se viene modificata la versione corrente REPOSITORY_VERSION
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERFACE_PARSER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_THEME_PARSER);
		this.onCreate(db);
	}
	
	/**
	 * Performs the same reset as onUpgrade on demand, emptying the image, interface and theme
	 * caches while keeping the other tables.
	 */
	public void dropRepository() {
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_INTERFACE_PARSER);
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_THEME_PARSER);
		onCreate(getWritableDatabase());
	}

	/**
	 * Deletes the whole database file, all seven tables included; the next get*Database call makes
	 * the helper create a fresh file through onCreate.
	 */
	public void getTheRidOFRepository(){
		// the name the helper opened, with the database directory it was given
		context.deleteDatabase(getDatabaseName());
	}

	/*
	 *********************************************************
	 *
	 * GESTIONE INTERFACCIA
	 *
	 *********************************************************
	 */

	public long insertInterfaceParser(InterfaceParser interfaceParser) {
		// Clears every row, the FirstInit seed included, so the table holds only the parser
		// inserted below.
		getWritableDatabase().delete(TABLE_INTERFACE_PARSER, null, null);
		ContentValues values = new ContentValues();
		// A null interface number is stored as "0"; any other value is stored as its string form.
		values.put("interface_number", interfaceParser.getInterfaceNumber()==null?"0":""+interfaceParser.getInterfaceNumber());
		values.put("data", InterfaceParser.serialize(interfaceParser));
		return getWritableDatabase().insert(TABLE_INTERFACE_PARSER, null, values);
	}

	public InterfaceParser getInterfaceParser() {
		InterfaceParser interfaceParser = null;
		String[] columns = { "data" };
		Cursor c = null;
		try{
			c = getReadableDatabase().query(TABLE_INTERFACE_PARSER, columns, null, null, null, null, null);
			// If several rows were present, the parser deserialized from the last row wins.
			if (c != null && c.moveToFirst()) {
				do {
					interfaceParser = InterfaceParser.deSerialize(c.getBlob(c.getColumnIndex("data")));
				} while (c.moveToNext());
			}
		}catch(Exception ex){

		}finally{
			// Close is guarded because c stays null when the query itself threw.
			try{
				c.close();
			}catch(Exception ex){

			}
		}

		return interfaceParser;
	}

	public String getInterfaceNumber() {
		String interfaceNumber = null;
		String[] columns = { "interface_number" };
		Cursor c = getReadableDatabase().query(TABLE_INTERFACE_PARSER, columns, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				interfaceNumber = c.getString(c.getColumnIndex("interface_number"));
			} while (c.moveToNext());
		}
		c.close();
		return interfaceNumber;
	}

	/*
	 *********************************************************
	 *
	 * GESTIONE TEMA
	 *
	 *********************************************************
	 */

	public long insertThemeParser(ThemeParser themeParser) {
		// Removes only the row with the same id and resolution, so cached themes for other
		// resolutions remain.
		getWritableDatabase().delete(TABLE_THEME_PARSER, "theme_id = ? AND theme_resolution = ?", new String[] { String.valueOf(themeParser.getThemeId()), String.valueOf(themeParser.getThemeResolution()) });
		ContentValues values = new ContentValues();
		values.put("theme_id", themeParser.getThemeId());
		values.put("theme_resolution", themeParser.getThemeResolution());
		values.put("data", ThemeParser.serialize(themeParser));
		return getWritableDatabase().insert(TABLE_THEME_PARSER, null, values);
	}

	public ArrayList<ThemeParser> getThemeParser() {
		ArrayList<ThemeParser> themes = null;
		String[] columns = { "data" };
		Cursor c = getReadableDatabase().query(TABLE_THEME_PARSER, columns, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			// The list is created only when a row exists, so an empty table yields null, not an
			// empty list.
			themes = new ArrayList<ThemeParser>();
			do {
				ThemeParser themeParser = ThemeParser.deSerialize(c.getBlob(c.getColumnIndex("data")));
				themes.add(themeParser);
			} while (c.moveToNext());
		}
		c.close();
		return themes;
	}

	public String getThemeId() {
		String themeId = null;
		String[] columns = { "theme_id" };
		Cursor c = getReadableDatabase().query(TABLE_THEME_PARSER, columns, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				themeId = c.getString(c.getColumnIndex("theme_id"));
			} while (c.moveToNext());
		}
		c.close();
		return themeId;
	}

	/**
	 * Joins every stored resolution with separator. For rows "480x800" and "720x1280" and
	 * separator ",": the first pass sees an empty string and appends "480x800"; the second sees
	 * length > 0, clears first, and appends "," then "720x1280". An empty table returns "".
	 */
	public String getThemeResolutions(String separator) {
		String themeResolution = "";
		boolean first = true;
		String[] columns = { "theme_resolution" };
		Cursor c = getReadableDatabase().query(TABLE_THEME_PARSER, columns, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {				
				if(themeResolution.length() > 0){
					first = false;
				}
				if(!first){
					themeResolution+=separator;
				}
				themeResolution+=c.getString(c.getColumnIndex("theme_resolution"));
			} while (c.moveToNext());}
		c.close();
		return themeResolution;
	}
	
	/*
	 *********************************************************
	 *
	 * GESTIONE IMMAGINI
	 *
	 *********************************************************
	 */

	public int deleteImage(String imgId) {
		// Returns the number of rows deleted, 0 when the id is absent.
		return getWritableDatabase().delete(TABLE_IMAGES, "img_id = ?", new String[] { String.valueOf(imgId) });
	}

	public long insertUpdateImage(String imgId, Bitmap image) {
		// Deleting first turns the insert into an upsert; img_id is the primary key, so inserting
		// a duplicate would fail.
		deleteImage(imgId);
		ContentValues values = new ContentValues();
		values.put("img_id", imgId);
		values.put("data", CommonUtils.getBitmapAsByteArray(image));
		return getWritableDatabase().insert(TABLE_IMAGES, null, values);
	}

	public Bitmap getImage(String imgId) {
		byte[] image = (byte[]) null;
		String[] columns = { "data" };
		Cursor c = getReadableDatabase().query(TABLE_IMAGES, columns, "img_id = ?", new String[] { String.valueOf(imgId) }, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				image = c.getBlob(c.getColumnIndex("data"));
			} while (c.moveToNext());
		}
		c.close();
		// When no row matches, image stays null and that null is passed to the conversion.
		return CommonUtils.getByteArrayAsBitmap(image);
	}

	public HashMap<String, Bitmap> getAllImages() {
		HashMap<String, Bitmap> allImages = new HashMap<String, Bitmap>();
		Bitmap tempImage;
		Cursor c = getReadableDatabase().query(TABLE_IMAGES, null, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				byte[] tempImages = c.getBlob(c.getColumnIndex("data"));
				tempImage = CommonUtils.getByteArrayAsBitmap(tempImages);
				allImages.put(c.getString(c.getColumnIndex("img_id")), tempImage);
			} while (c.moveToNext());
		}
		c.close();
		return allImages;
	}

	/**
	 * Compares the count of rows that have an id with the count that have image bytes; true means
	 * no stored row lacks data, and an empty table gives 0 == 0, so true.
	 */
	public boolean haveAllImages() {
		int numRows = 0;
		int numImages = 0;
		Cursor c = getReadableDatabase().query(TABLE_IMAGES, new String[] { "count(img_id)" }, "img_id is not null", null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				numRows = c.getInt(0);
			} while (c.moveToNext());
		}
		c.close();
		c = getReadableDatabase().query(TABLE_IMAGES, new String[] { "count(data)" }, "data is not null", null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				numImages = c.getInt(0);
			} while (c.moveToNext());
		}
		c.close();
		return numImages == numRows ? true : false;
	}
	
	/*
	 *********************************************************
	 *
	 * GESTIONE DISCLAIMER
	 *
	 *********************************************************
	 */
	
	public int getLastDisclaimerVersionByDate(){
		// Picks the version with the greatest accept_date; dates are written by datetime() as
		// "YYYY-MM-DD HH:MM:SS" text, so the text maximum is also the latest time. Returns -999
		// when no row exists.
		Cursor c = getReadableDatabase().query(TABLE_DISCLAIMER, new String[] { "version" }, "accept_date = (select max(accept_date) from "+TABLE_DISCLAIMER+")", null, null, null, null);
		int versione = -999;
		if (c != null && c.moveToFirst()) {
			versione = c.getInt(c.getColumnIndex("version"));
		}
		c.close();
		return versione;
	}

	public int getLastDisclaimerVersion(){
		// Returns the highest accepted version number, or -999 when the table is empty.
		Cursor c = getReadableDatabase().query(TABLE_DISCLAIMER, new String[] { "version" }, "version = (select max(version) from "+TABLE_DISCLAIMER+")", null, null, null, null);
		int versione = -999;
		if (c != null && c.moveToFirst()) {
			versione = c.getInt(c.getColumnIndex("version"));
		}
		c.close();
		return versione;
	}
	
	public boolean addDisclaimerAccept(int version){
		// Takes the timestamp from SQLite in device local time, in the same format the date query
		// above compares.
		Cursor c = getReadableDatabase().rawQuery("SELECT datetime('now','localtime')", null);
		String date = "";
		if (c != null && c.moveToFirst()) {
			date = c.getString(0);
		}
		c.close();
		ContentValues v = new ContentValues();
        v.put("version", version);
        v.put("accept_date", date);
        long ret = -1L;
        try{
        	ret = getReadableDatabase().insert(TABLE_DISCLAIMER, null, v);
        }catch(SQLiteConstraintException ex){
        }catch(Throwable ex){
        	ex.printStackTrace();
        }
        // insert returns -1 on failure, for example when this version was already accepted, so the
        // method reports false in that case.
        return ret != -1L ? true : false;
	}
	
	public void removeDisclaimerAccept(){
		try{
			// Removes every acceptance, after which both version getters return -999.
			getReadableDatabase().delete(TABLE_DISCLAIMER, null, null);
		}catch(Exception ex){
			
		}
        
	}
	
	/*
	 *********************************************************
	 *
	 * GESTIONE INSTANCE CODE
	 *
	 *********************************************************
	 */
	
	public String getInstanceCode(){
		// Returns "" when no instance code has been stored.
		String instanceCode = "";
		Cursor c = getReadableDatabase().query(TABLE_INSTANCE, new String[] { "instance_code" }, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			instanceCode = c.getString(c.getColumnIndex("instance_code"));
		}
		c.close();
		return instanceCode;
	}

	public long storeInstanceCode(String scode){
		// Clears the table first so it never holds more than the one code inserted below.
		getWritableDatabase().delete(TABLE_INSTANCE, null, null);
		ContentValues values = new ContentValues();
		values.put("instance_code", scode);
		return getWritableDatabase().insert(TABLE_INSTANCE, null, values);
	}
}
