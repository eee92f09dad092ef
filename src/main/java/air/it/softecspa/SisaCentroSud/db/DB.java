/*
 * Defines the app's local SQLite schema as an SQLiteOpenHelper whose file, pdf_reader.sqlite, sits
 * under a folder the caller passes in. The helper opens the file lazily on the first
 * getWritableDatabase or getReadableDatabase call. It then runs onCreate for a new file, or
 * onUpgrade when the stored version is below REPOSITORY_VERSION, which drops and rebuilds every
 * table. The clear methods delete rows but keep the tables. Each constructor call stores itself in
 * a static field, which getInstance returns.
 */
package air.it.softecspa.SisaCentroSud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 * Classe che rappresenta il Database dell'app. Contiene tutte le tabelle utilizzate. Definisce inoltre anche una serie di costanti
 * relative al DB (ad es: costanti riferite al nome delle tabelle, ai tipi di link, ecc.). 
 *
 */
public class  DB extends SQLiteOpenHelper {

	/**
	 * Codes 0, 1 and 2; the NULL code is 0, the same value an unset Java int field holds.
	 */
	public static final int ORIENTATION_CODE_NULL = 0;
	public static final int ORIENTATION_CODE_PORTRAIT = 1;
	public static final int ORIENTATION_CODE_LANDSCAPE = 2;

	/**
	 * Tabelle sql
	 */
	public static final String TABLE_BOOKS = "books";
	public static final String TABLE_SHOWCASE_BOOKITEMS = "showcase";
	public static final String TABLE_FOLDERS = "folders";
	public static final String TABLE_BOOKITEMS = "bookitems";
	public static final String TABLE_BOOK_FOR_USER = "bookUser";
	public static final String TABLE_GENERAL_LINKS = "links";
	public static final String TABLE_MOVIE = "movie";
	public static final String TABLE_WEBPAGE = "webpage";
	public static final String TABLE_AUDIO = "audio";
	public static final String TABLE_PHOTOGALLERY = "photogallery";
	public static final String TABLE_PHOTOGALLERY_PHOTO = "photogalleryPhoto";
	public static final String TABLE_ARTICLE = "article";
	public static final String TABLE_PRODUCT_LINK = "productLink";
	public static final String TABLE_PRODUCT_LIST_LINK = "productlistLink";
	public static final String TABLE_PRODUCT_LIST_LINK_PRODUCT = "productlistLinkProduct";
	public static final String TABLE_SECTION = "section";
	public static final String TABLE_FEED = "feed";

	public static final String DEFAULT_STRING= "_DEFAULT_";	
	
	//type
	public static final int PAGELINK_MOVIE_TYPE = 0;
	/**
	 * Together with PAGELINK_MOVIE_TYPE = 0 just above, the codes run 0 to 6, one per link table
	 * from movie to productlistLink; the links table's type column is declared INTEGER.
	 */
	public static final int PAGELINK_WEBPAGE_TYPE = 1;
	public static final int PAGELINK_AUDIO_TYPE = 2;
	public static final int PAGELINK_PHOTOGALLERY_TYPE = 3;
	public static final int PAGELINK_ARTICLE_TYPE = 4;
	public static final int PAGELINK_PRODUCTLINK_TYPE = 5;
	public static final int PAGELINK_PRODUCTLISTLINK_TYPE = 6;
	
	//------ CREAZIONE TABELLE
	private static final String CREATE_TABLE_BOOKS= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_BOOKS + " (book_id TEXT PRIMARY KEY, book_id_parent TEXT, " +
			"book_style TEXT, book_title TEXT, book_image_url TEXT, book_pub_date TEXT, book_mod_date TEXT, book_is_downloaded TEXT, book_sections_url TEXT, book_links_url TEXT, " +
			"book_last_page TEXT, book_last_orientation TEXT, bookpages_xml TEXT, last_section_xml TEXT" +
			");";
	
	/**
	 * The single TEXT primary key means an id can appear at most once, so inserting a duplicate id
	 * violates the key.
	 */
	private static final String CREATE_TABLE_SHOWCASE_BOOKITEMS= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SHOWCASE_BOOKITEMS + " (showcase_bookitem_id TEXT PRIMARY KEY" + //riferito a bookitems
			");";
	
	/**
	 * Folders are keyed by caption, so two folders with the same caption cannot both be stored.
	 */
	private static final String CREATE_TABLE_FOLDERS= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FOLDERS + 
			" (" +
				"folder_caption TEXT PRIMARY KEY, " +
				"image_url TEXT" +
			");";
	
	/**
	 * folder_caption matches folders.folder_caption by text only; no foreign key is declared, so
	 * SQLite does not check that the folder exists.
	 */
	private static final String CREATE_TABLE_BOOKITEMS= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_BOOKITEMS + 
			" (" +
				"id TEXT PRIMARY KEY, " +
				"folder_caption TEXT" +
			");";
	
	/**
	 * Only the AUTOINCREMENT id is unique, so the same user and book_id pair can be inserted any
	 * number of times.
	 */
	private static final String CREATE_TABLE_BOOK_FOR_USER= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_BOOK_FOR_USER + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"user TEXT, "+
				"book_id TEXT" +
			");";
	
	/**
	 * page_number, left and top are TEXT, so SQL ordering on them compares strings; for example,
	 * "10" sorts before "9".
	 */
	private static final String CREATE_TABLE_GENERAL_LINKS= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_GENERAL_LINKS + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"id_on_links_table INTEGER, " +
				"book_reference TEXT, " +
				"type INTEGER, " +
				"page_id TEXT, " +
				"page_number TEXT, " +
				"left TEXT, " +
				"top TEXT" +
			");";
	
	/**
	 * Movie rows carry source_type alongside the title and url; the audio table below has exactly
	 * the same columns.
	 */
	private static final String CREATE_TABLE_MOVIE= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_MOVIE + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"book_reference TEXT, " +
				"page_id TEXT, " +
				"page_number TEXT, " +
				"left TEXT, " +
				"top TEXT, " +
				"source_type TEXT, " +
				"title TEXT, " +
				"url TEXT" +
			");";

	/**
	 * Same layout as movie but without source_type.
	 */
	private static final String CREATE_TABLE_WEBPAGE= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_WEBPAGE + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"book_reference TEXT, " +
				"page_id TEXT, " +
				"page_number TEXT, " +
				"left TEXT, " +
				"top TEXT, " +
				"title TEXT, " +
				"url TEXT" +
			");";
	
	/**
	 * Column for column identical to the movie table.
	 */
	private static final String CREATE_TABLE_AUDIO= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_AUDIO + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"book_reference TEXT, " +
				"page_id TEXT, " +
				"page_number TEXT, " +
				"left TEXT, " +
				"top TEXT, " +
				"source_type TEXT, " +
				"title TEXT, " +
				"url TEXT" +
			");";

	/**
	 * No photo columns are held here; the photos sit in photogalleryPhoto.
	 */
	private static final String CREATE_TABLE_PHOTOGALLERY= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PHOTOGALLERY + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"book_reference TEXT, " +
				"page_id TEXT, " +
				"page_number TEXT, " +
				"left TEXT, " +
				"top TEXT, " +
				"title TEXT" +
			");";
	
	/**
	 * The primary key is the caption alone, so two photos with the same caption collide even
	 * across galleries. Photos are tied to a gallery through page_id, not through the gallery's
	 * own id.
	 */
	private static final String CREATE_TABLE_PHOTOGALLERY_PHOTO= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PHOTOGALLERY_PHOTO + 
			" (" +
				"caption TEXT PRIMARY KEY, " +   
				"url TEXT, " +
				"page_id TEXT" +				// riferito alla tabella photogallery
				
			");";
	
	/**
	 * Besides the position columns, an article records its section id, its number within that
	 * section and poly_coords, each as TEXT.
	 */
	private static final String CREATE_TABLE_ARTICLE= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ARTICLE + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"book_reference TEXT, " +
				"page_id TEXT, " +
				"page_number TEXT, " +
				"left TEXT, " +
				"top TEXT, " +
				"title TEXT, " +
				"booksection_id TEXT, " +
				"booksection_article_number TEXT, " +
				"poly_coords TEXT" +
			");";
	
	/**
	 * A single product is stored inline in the link row as id, caption and qrcode.
	 */
	private static final String CREATE_TABLE_PRODUCT_LINK= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PRODUCT_LINK + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"book_reference TEXT, " +
				"page_id TEXT, " +
				"page_number TEXT, " +
				"left TEXT, " +
				"top TEXT, " +
				"poly_coords TEXT, " +
				"product_id TEXT, " + 
				"product_caption TEXT, " + 
				"product_qrcode TEXT" +
			");";
	
	/**
	 * The list row holds only a title; its products are kept in productlistLinkProduct.
	 */
	private static final String CREATE_TABLE_PRODUCT_LIST_LINK= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PRODUCT_LIST_LINK + 
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"book_reference TEXT, " +
				"page_id TEXT, " +
				"page_number TEXT, " +
				"left TEXT, " +
				"top TEXT, " +
				"poly_coords TEXT, " +
				"title TEXT" +
			");";
	
	/**
	 * Product ids are unique across the whole table, not per list, and page_id is the only tie to
	 * the list row.
	 */
	private static final String CREATE_TABLE_PRODUCT_LIST_LINK_PRODUCT= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PRODUCT_LIST_LINK_PRODUCT + 
			" (" +
				"id TEXT PRIMARY KEY, " + 
				"caption TEXT, " + 
				"qrcode TEXT, " + 
				"page_id TEXT" +				// riferito alla tabella productListLink
				
			");";
	
	/**
	 * The section id is the primary key across all books, not per book_reference. page_numbers and
	 * page_ids each fit into a single TEXT value.
	 */
	private static final String CREATE_TABLE_SECTION= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SECTION + 
			" (" +
				"book_reference TEXT, " +
				"id TEXT PRIMARY KEY, " +
				"caption TEXT, " +
				"page_numbers TEXT, " +
				"page_ids TEXT, " + 
				"feed_url TEXT, " + 
				"feed_xml_string TEXT" +
			");";
	
	/**
	 * Each feed row holds a section reference as TEXT, plus the names of tags and an image
	 * location, all as text.
	 */
	private static final String CREATE_TABLE_FEED= "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FEED + 
			" (" +
				"id TEXT PRIMARY KEY, " + 
				"section TEXT, " +
				
				"title TEXT, " +
				"url TEXT, " +
				"date_tag TEXT, " +
				"content_tag TEXT, " +
				"image_url_location TEXT, " +
				"author_tag TEXT, " +
				
				"feed_xml_string TEXT" +
				
			");";
	
	

	/**
	 * Nome del file(nel format.sqlite) che viene creato nella memoria del dispositivo per il DB.
	 */
	private static final String REPOSITORY_NAME = "pdf_reader.sqlite";

	/**
	 * Versione corrente del DB
	 */
	private static final int REPOSITORY_VERSION = 1; 

	/**
	 * Set by the most recent constructor call; it stays null if no DB has been built.
	 */
	private static DB INSTANCE;

	public DB( Context context, String contentFolder ) {
		// The path is plain string concatenation with no separator added, so contentFolder must
		// end in one. For example, "/sdcard/x/" gives "/sdcard/x/pdf_reader.sqlite", while
		// "/sdcard/x" gives "/sdcard/xpdf_reader.sqlite".
		super( context, contentFolder + REPOSITORY_NAME, null, REPOSITORY_VERSION );
		// A later construction replaces the stored instance; building the helper does not open the
		// file.
		INSTANCE = this;
		Log.i( "", "Database Version: " + REPOSITORY_VERSION );
	}


	@Override
	public void onCreate( SQLiteDatabase db ) {
		// Runs once, when the file is first created by the helper's first open, before any table
		// exists.
		Log.d( "", "Creating table: " + TABLE_BOOKS );	
		Log.d( "", "Creating table: " + TABLE_SHOWCASE_BOOKITEMS );
		Log.d( "", "Creating table: " + TABLE_FOLDERS );
		Log.d( "", "Creating table: " + TABLE_BOOKITEMS );
		Log.d( "", "Creating table: " + TABLE_BOOK_FOR_USER );
		Log.d( "", "Creating table: " + TABLE_GENERAL_LINKS );
		Log.d( "", "Creating table: " + TABLE_MOVIE );
		Log.d( "", "Creating table: " + TABLE_WEBPAGE );
		Log.d( "", "Creating table: " + TABLE_AUDIO );
		Log.d( "", "Creating table: " + TABLE_PHOTOGALLERY );
		Log.d( "", "Creating table: " + TABLE_PHOTOGALLERY_PHOTO );
		Log.d( "", "Creating table: " + TABLE_ARTICLE );
		Log.d( "", "Creating table: " + TABLE_PRODUCT_LINK );
		Log.d( "", "Creating table: " + TABLE_PRODUCT_LIST_LINK );
		Log.d( "", "Creating table: " + TABLE_PRODUCT_LIST_LINK_PRODUCT );
		Log.d( "", "Creating table: " + TABLE_SECTION );
		Log.d( "", "Creating table: " + TABLE_FEED );
		
		// Order does not matter because no table declares a foreign key. IF NOT EXISTS makes a
		// repeated statement harmless.
		db.execSQL( DB.CREATE_TABLE_BOOKS );	
		db.execSQL( DB.CREATE_TABLE_SHOWCASE_BOOKITEMS );
		db.execSQL( DB.CREATE_TABLE_FOLDERS );
		db.execSQL( DB.CREATE_TABLE_BOOKITEMS );
		db.execSQL( DB.CREATE_TABLE_BOOK_FOR_USER );
		db.execSQL( DB.CREATE_TABLE_GENERAL_LINKS );
		db.execSQL( DB.CREATE_TABLE_MOVIE );
		db.execSQL( DB.CREATE_TABLE_WEBPAGE );
		db.execSQL( DB.CREATE_TABLE_AUDIO );
		db.execSQL( DB.CREATE_TABLE_PHOTOGALLERY );
		db.execSQL( DB.CREATE_TABLE_PHOTOGALLERY_PHOTO );
		db.execSQL( DB.CREATE_TABLE_ARTICLE );
		db.execSQL( DB.CREATE_TABLE_PRODUCT_LINK );
		db.execSQL( DB.CREATE_TABLE_PRODUCT_LIST_LINK );
		db.execSQL( DB.CREATE_TABLE_PRODUCT_LIST_LINK_PRODUCT );
		db.execSQL( DB.CREATE_TABLE_SECTION );
		db.execSQL( DB.CREATE_TABLE_FEED );
		
	}

	/**
	 * Runs when the file's version is below REPOSITORY_VERSION; every table is dropped, so all
	 * stored books, links, sections and feeds are lost on a version change, and the tables are
	 * created anew.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		Log.d( "", "Dropping table: " + TABLE_BOOKS );
		Log.d( "", "Dropping table: " + TABLE_SHOWCASE_BOOKITEMS );
		Log.d( "", "Dropping table: " + TABLE_FOLDERS );
		Log.d( "", "Dropping table: " + TABLE_BOOKITEMS );
		Log.d( "", "Dropping table: " + TABLE_BOOK_FOR_USER );
		Log.d( "", "Dropping table: " + TABLE_GENERAL_LINKS );
		Log.d( "", "Dropping table: " + TABLE_MOVIE );
		Log.d( "", "Dropping table: " + TABLE_WEBPAGE );
		Log.d( "", "Dropping table: " + TABLE_AUDIO );
		Log.d( "", "Dropping table: " + TABLE_PHOTOGALLERY );
		Log.d( "", "Dropping table: " + TABLE_PHOTOGALLERY_PHOTO );
		Log.d( "", "Dropping table: " + TABLE_ARTICLE );
		Log.d( "", "Dropping table: " + TABLE_PRODUCT_LINK );
		Log.d( "", "Dropping table: " + TABLE_PRODUCT_LIST_LINK );
		Log.d( "", "Dropping table: " + TABLE_PRODUCT_LIST_LINK_PRODUCT );
		Log.d( "", "Dropping table: " + TABLE_SECTION );
		Log.d( "", "Dropping table: " + TABLE_FEED );
		
		// IF EXISTS lets the drop succeed even when a table was never created in the old file.
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_BOOKS );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_SHOWCASE_BOOKITEMS );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_FOLDERS );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_BOOKITEMS );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_BOOK_FOR_USER );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_GENERAL_LINKS );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_MOVIE );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_WEBPAGE );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_AUDIO );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_PHOTOGALLERY );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_PHOTOGALLERY_PHOTO );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_ARTICLE );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_PRODUCT_LINK );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_PRODUCT_LIST_LINK );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_PRODUCT_LIST_LINK_PRODUCT );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_SECTION );
		db.execSQL( "DROP TABLE IF EXISTS "+ DB.TABLE_FEED );
		// Rebuilds the same empty schema through the create path.
		onCreate( db );
	}


	/**
	 * Svuota la tabella richiesta
	 * @param table 
	 */
	public void clearOneTables(String table) {
		// A null where clause removes every row; a name that is not an existing table makes the
		// statement fail. Deleting rows does not reset AUTOINCREMENT counters, so after ids 1 to 5
		// are deleted, the next insert gets id 6.
		getWritableDatabase().delete( table, null, null );
	}

	/**
	 * Svuota tutte le tabelle
	 */
	public void clearAllTables() {
		// Each delete runs on its own without a surrounding transaction, so if one fails, the
		// tables before it are already empty and the ones after it keep their rows.
		// getWritableDatabase returns the helper's cached connection after the first open.
		getWritableDatabase().delete( DB.TABLE_BOOKS, null, null );
		getWritableDatabase().delete( DB.TABLE_SHOWCASE_BOOKITEMS, null, null );
		getWritableDatabase().delete( DB.TABLE_FOLDERS, null, null );
		getWritableDatabase().delete( DB.TABLE_BOOKITEMS, null, null );
		getWritableDatabase().delete( DB.TABLE_BOOK_FOR_USER, null, null );
		getWritableDatabase().delete( DB.TABLE_GENERAL_LINKS, null, null );
		getWritableDatabase().delete( DB.TABLE_MOVIE, null, null );
		getWritableDatabase().delete( DB.TABLE_WEBPAGE, null, null );
		getWritableDatabase().delete( DB.TABLE_AUDIO, null, null );
		getWritableDatabase().delete( DB.TABLE_PHOTOGALLERY, null, null );
		getWritableDatabase().delete( DB.TABLE_PHOTOGALLERY_PHOTO, null, null );
		getWritableDatabase().delete( DB.TABLE_ARTICLE, null, null );
		getWritableDatabase().delete( DB.TABLE_PRODUCT_LINK, null, null );
		getWritableDatabase().delete( DB.TABLE_PRODUCT_LIST_LINK, null, null );
		getWritableDatabase().delete( DB.TABLE_PRODUCT_LIST_LINK_PRODUCT, null, null );
		getWritableDatabase().delete( DB.TABLE_SECTION, null, null );
		getWritableDatabase().delete( DB.TABLE_FEED, null, null );
	}
	/**
	 * Returns null until a DB has been constructed, and otherwise the last one built.
	 */
	public static DB getInstance() {
		return INSTANCE;
	}
}
