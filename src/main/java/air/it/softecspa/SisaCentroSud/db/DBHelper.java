/*
 * Reads and writes the app's SQLite tables through one lazily created instance: books, bookitems,
 * folders, showcase, bookUser, feed, and the per-page tables such as links, movie, audio and
 * webpage. Each data method gets the database from MainApplication.getRepository() at call time.
 * It then either runs a SQLiteQueryBuilder query or calls update/delete directly. Some methods
 * return the Cursor to the caller, who must move and close it; the others read the rows, close the
 * cursor and return a plain value. The "...YetInDb" methods are row-count existence checks, the
 * getters resolve link targets and book metadata, and updateDb reconciles books and their content
 * rows against a books cursor taken before a refresh. Flags such as book_is_downloaded are stored
 * as the strings "true" and "false", and folder captions are slash-separated paths whose depth is
 * counted by slashes.
 */
package air.it.softecspa.SisaCentroSud.db;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.model.Book;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Keeps no state besides the singleton reference; the database handle is fetched again on every
 * call, so no open connection or cursor is held between calls.
 */
public class DBHelper {

	/**
	 * costante di DEBUG
	 */
	private static String TAG = DBHelper.class.getSimpleName();

	/**
	 * istanza del database
	 */
	private static DBHelper instance;

	/**
	 * restituisce l'istanza unica di DBHelper, creandola se necessario
	 */
	public static DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper();
		}
		return instance;
	}

	/**
	 * Inner join with bookitems on bookitems.id = book_id adds folder_caption, so a book with no
	 * bookitems row yields an empty cursor. The returned cursor stays open and the caller must
	 * close it.
	 */
	public Cursor getBookData(String bookId) {

		String table = "books INNER JOIN bookitems ON books.book_id = bookitems.id";
		String[] columns = { "book_id", "book_id_parent", "book_style",
				"book_title", "book_image_url", "book_pub_date",
				"folder_caption", "book_is_downloaded" };
		String selection = "books.book_id == ?";
		String[] selectionArgs = { String.valueOf(bookId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);
		// Positions the cursor so callers can read columns at once; on an empty result moveToFirst
		// returns false and the cursor sits before any row, so callers should check getCount
		// first.
		results.moveToFirst();

		return results;
	}

	/**
	 * Loops over every matching row, so if several folders share the caption the image_url of the
	 * last row read is returned; with no match the result stays null.
	 */
	public String getFolderImageUrl(String folderName) {

		String result = null;
		String table = "folders";
		String[] columns = { "folder_caption", "image_url" };
		String selection = "folders.folder_caption = ?";
		String[] selectionArgs = { String.valueOf(folderName) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);
		if (c != null && c.moveToFirst())
			do {
				result = c.getString(c.getColumnIndex("image_url"));
			} while (c.moveToNext());

		c.close();

		return result;
	}

	/**
	 * Existence check keyed on book_reference, page_id and title together; only getCount is used,
	 * so the projection is null (all columns).
	 */
	public boolean isMovieYetInDb(String bookReference, String moviePageId,
			String movieTitle) {

		boolean result = false;
		String table = "movie";
		String selection = "movie.book_reference == ?"
				+ " AND movie.page_id == ?"
				+ " AND movie.title == ?";
		// String.valueOf on a null argument yields the text "null", so a null key is bound and
		// compared as that literal text, not as SQL NULL.
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(moviePageId), String.valueOf(movieTitle) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * Same existence check as for movies, on the webpage table, keyed on book_reference, page_id
	 * and title.
	 */
	public boolean isWebpageYetInDb(String bookReference,
			String webpagePageId, String webpageTitle) {

		boolean result = false;
		String table = "webpage";
		String selection = "webpage.book_reference == ?"
				+ " AND webpage.page_id == ?"
				+ " AND webpage.title == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(webpagePageId), String.valueOf(webpageTitle) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * Same existence check on the audio table, keyed on book_reference, page_id and title.
	 */
	public boolean isAudioYetInDb(String bookReference, String audioPageId,
			String audioTitle) {

		boolean result = false;
		String table = "audio";
		String selection = "audio.book_reference == ?"
				+ " AND audio.page_id == ?"
				+ " AND audio.title == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(audioPageId), String.valueOf(audioTitle) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * The query matches on book_reference and page_id only, so this check reports whether that
	 * page of that book already has any photogallery row.
	 */
	public boolean isPhotogalleryYetInDb(String bookReference,
			String photogalleryPageId, String photogalleryTitle) {

		boolean result = false;
		photogalleryTitle = photogalleryTitle.replace("'", " ");
		String table = "photogallery";
		String selection = "photogallery.book_reference == ?"
				+ " AND photogallery.page_id == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(photogalleryPageId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * Photos are keyed by caption plus page_id with no book reference, so a row with the same
	 * caption and page id from any book counts as present.
	 */
	public boolean isPhotoYetInDb(String photoCaption, String photoPageId) {

		boolean result = false;
		String table = "photogalleryPhoto";
		String selection = "photogalleryPhoto.caption == ?"
				+ " AND photogalleryPhoto.page_id == ?";
		String[] selectionArgs = { String.valueOf(photoCaption),
				String.valueOf(photoPageId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * Product links are keyed on product_id instead of a title, together with book_reference and
	 * page_id.
	 */
	public boolean isProductLinkYetInDb(String bookReference,
			String productLinkPageId, String productId) {

		boolean result = false;
		String table = "productLink";
		String selection = "productLink.book_reference == ?"
				+ " AND productLink.page_id == ?"
				+ " AND productLink.product_id == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(productLinkPageId), String.valueOf(productId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * Product list links use the same book_reference, page_id and title key as movies and
	 * webpages.
	 */
	public boolean isProductListLinkYetInDb(String bookReference,
			String productListLinkPageId, String productListLinkTitle) {

		boolean result = false;
		String table = "productlistLink";
		String selection = "productlistLink.book_reference == ?"
				+ " AND productlistLink.page_id == ? AND productlistLink.title == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(productListLinkPageId),
				String.valueOf(productListLinkTitle) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}
	
	/**
	 * Products inside a product list are keyed by caption and page_id only, like photos, with no
	 * book reference.
	 */
	public boolean isProductListLinkProductYetInDb(String productListLinkProductCaption,
			String productListLinkPageId) {
		
		boolean result = false;
		String table = "productlistLinkProduct";
		String selection = "productlistLinkProduct.caption == ?"
				+ " AND productlistLinkProduct.page_id == ?";
		String[] selectionArgs = { String.valueOf(productListLinkProductCaption),
				String.valueOf(productListLinkPageId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();
		
		return result;
		
		
	}
	

	/**
	 * The listed columns do not affect the result; true as soon as at least one books row has this
	 * book_id.
	 */
	public boolean isBookYetInDb(String bookId) {

		boolean result = false;
		String table = "books";
		String[] columns = { "book_id", "book_id_parent", "book_style",
				"book_title", "book_image_url", "book_pub_date" };
		String selection = "books.book_id == ?";
		String[] selectionArgs = { String.valueOf(bookId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * True when the showcase table already lists this bookitem id.
	 */
	public boolean isShowcaseBookitemYetInDb(String showcaseBookitemId) {

		boolean result = false;
		String table = "showcase";
		String[] columns = { "showcase_bookitem_id" };
		String selection = "showcase.showcase_bookitem_id == ?";
		String[] selectionArgs = { String.valueOf(showcaseBookitemId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * Folders are identified by their full caption path, so "A/B" and "B" are different folders.
	 */
	public boolean isFolderYetInDb(String folderCaption) {

		boolean result = false;
		String table = "folders";
		String[] columns = { "folder_caption" };
		String selection = "folders.folder_caption == ?";
		String[] selectionArgs = { String.valueOf(folderCaption) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * The argument order in selectionArgs follows the selection text, folder caption first and id
	 * second, which is the reverse of the parameter order.
	 */
	public boolean isBookitemYetInDb(String bookitemId, String folderCaption) {

		boolean result = false;
		String table = "bookitems";
		String[] columns = { "folder_caption", "id" };
		String selection = "bookitems.folder_caption == ?"
				+ " AND bookitems.id == ?";
		String[] selectionArgs = { String.valueOf(folderCaption),
				String.valueOf(bookitemId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * Checks the bookUser pairing of a book with a user name; the same book for another user is
	 * not counted.
	 */
	public boolean isUserAndBookYetInDb(String bookId, String user) {

		boolean result = false;
		String table = "bookUser";
		String[] columns = { "book_id", "user" };
		String selection = "bookUser.book_id == ?"
				+ " AND bookUser.user == ?";
		String[] selectionArgs = { String.valueOf(bookId), String.valueOf(user) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * bookReference is an int here and is bound as its decimal text, e.g. 12 becomes "12", to
	 * compare with section.book_reference.
	 */
	public boolean isSectionYetInDb(int bookReference, String sectionId) {

		boolean result = false;
		String table = "section";
		String selection = "section.book_reference == ?"
				+ " AND section.id == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(sectionId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}
	
	/**
	 * True when a feed row with this id already exists.
	 */
	public boolean isFeedYetInDb(String feedId) {

		boolean result = false;
		String table = "feed";
		String selection = "feed.id == ?";
		String[] selectionArgs = { String.valueOf(feedId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), null,
				selection, selectionArgs, null, null, null);

		if (c.getCount() > 0)
			result = true;

		c.close();

		return result;

	}

	/**
	 * The ints are written into the selection as quoted literals rather than bound; e.g. pageIndex
	 * 3 and bookPageId 12 give links.page_number == '3' AND links.book_reference == '12'. Despite
	 * its name, bookPageId filters on book_reference. The cursor is returned unpositioned and the
	 * caller closes it.
	 */
	public Cursor getAllLinksInPageOfBookWithId(final int pageIndex,
			final int bookPageId) {

		String table = "links";
		String[] columns = { "book_reference", "page_id", "page_number",
				"left", "top", "type" };
		String selection = "links.page_number == '" + pageIndex
				+ "' AND links.book_reference == '" + bookPageId + "'";

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, null, null, null, null);
		return results;

	}

	/**
	 * Same columns as the per-page variant but with only the book filter, so it returns the links
	 * of every page of the book; e.g. 12 gives links.book_reference == '12'.
	 */
	public Cursor getAllLinksInPageOfBook(final int bookPageId) {

		String table = "links";
		String[] columns = { "book_reference", "page_id", "page_number",
				"left", "top", "type" };
		String selection = "links.book_reference == '" + bookPageId + "'";

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, null, null, null, null);
		return results;

	}

	/**
	 * Finds the movie placed at the given left/top position on a page of a book and returns its
	 * url. With no match the result is null; with several matches the first row returned wins.
	 */
	public String getMovieUrlOfPageLinksWithParameters(String bookReference,
			String bookPageId, String left, String top) {

		String result = null;
		String table = "movie";
		String[] columns = { "title", "url" };
		String selection = "movie.book_reference == ?"
				+ " AND movie.page_id == ?"
				+ " AND movie.left == ?"
				+ " AND movie.top == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(bookPageId), String.valueOf(left),
				String.valueOf(top) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				// Only the first row's url is kept; the loop below just moves the cursor to the
				// end without reading anything.
				result = c.getString(c.getColumnIndex("url"));
			}
			while (c.moveToNext())
				;
		}
		c.close();

		return result;

	}

	/**
	 * Same position lookup as for movies, returning the url of the first audio row at left/top on
	 * the page, or null.
	 */
	public String getAudioUrlOfPageLinksWithParameters(String bookReference,
			String bookPageId, String left, String top) {
		
		String result = null;
		String table = "audio";
		String[] columns = { "title", "url" };
		String selection = "audio.book_reference == ?"
				+ " AND audio.page_id == ?"
				+ " AND audio.left == ?"
				+ " AND audio.top == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(bookPageId), String.valueOf(left),
				String.valueOf(top) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				result = c.getString(c.getColumnIndex("url"));
			}
			while (c.moveToNext())
				;
		}
		c.close();

		return result;
	}

	/**
	 * Same position lookup on the webpage table, returning the first matching url or null.
	 */
	public String getWebPageUrlOfPageLinksWithParameters(String bookReference,
			String bookPageId, String left, String top) {
		
		String result = null;
		String table = "webpage";
		String[] columns = { "title", "url" };
		String selection = "webpage.book_reference == ?"
				+ " AND webpage.page_id == ?"
				+ " AND webpage.left == ?"
				+ " AND webpage.top == ?";
		String[] selectionArgs = { String.valueOf(bookReference),
				String.valueOf(bookPageId), String.valueOf(left),
				String.valueOf(top) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				result = c.getString(c.getColumnIndex("url"));
			}
			while (c.moveToNext())
				;
		}
		c.close();

		return result;
	}

	/**
	 * Stores the text "true", the value isBookYetDownloaded and getAllDownloadedBooks look for;
	 * e.g. bookId 7 updates the row matched by books.book_id == '7'.
	 */
	public void setBookDownloaded(int bookId) {

		ContentValues bookContentValue = new ContentValues();
		bookContentValue.put("book_is_downloaded", "true");
		String selection = "books.book_id == '" + bookId + "'";
		MainApplication.getRepository().getWritableDatabase()
				.update("books", bookContentValue, selection, null);

	}

	/**
	 * Returns a tokenizer over "title|url" built from the first feed row in table order, so the
	 * first nextToken gives the title and the second the url. With no rows the string stays empty
	 * and the tokenizer has no tokens; an exception before the tokenizer is built is swallowed and
	 * null is returned.
	 */
	public StringTokenizer getFirstFeedUrl() {
		String result = "";
		StringTokenizer tokens = null;
		try {
			String table = "feed";
			String[] columns = { "id", "section", "title", "date_tag",
					"author_tag", "url", "image_url_location" };

			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables(table);
			Cursor c = query.query(
					MainApplication.getRepository().getReadableDatabase(),
					columns, null, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex("title"));
				result += "|" + c.getString(c.getColumnIndex("url"));
				 
			}
			// Token order relies on the title holding no "|"; e.g. title News and url u give
			// "News|u", read back as exactly two tokens.
			tokens = new StringTokenizer(result, "|");
			c.close();

		}

		catch (Exception e) {
		}
		return tokens;

	}

	/**
	 * Picks the feed saved as current in default SharedPreferences, or the first feed row when
	 * nothing is saved. If a url is saved but no feed row has it, the result is the empty string;
	 * null is returned only when an exception occurs.
	 */
	public String getFirstFeedUrl(boolean updateFeedTitle) {
		String result = null;
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
			result = "";
			String table = "feed";
			String selection = null;
			String[] selectionArgs = null;
			String currentFeedUrl = sharedPreferences.getString("current_feed_url", null);
			// No saved url means no filter at all, so the first row in table order is taken.
			if (currentFeedUrl != null) {
				selection = "feed.url == ?";
				selectionArgs = new String[] { currentFeedUrl };
			}

			String[] columns = { "id", "section", "title", "date_tag",
					"author_tag", "url", "image_url_location" };

			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables(table);
			Cursor c = query.query(
					MainApplication.getRepository().getReadableDatabase(),
					columns, selection, selectionArgs, null, null, null);
			if (c != null && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex("url"));
				// Saving both title and url makes this feed the current one, so later calls filter
				// on this url; commit writes synchronously before the method goes on.
				if (updateFeedTitle) {
					sharedPreferences.edit().putString("current_feed_title",
							c.getString(c.getColumnIndex("title"))).commit();
					sharedPreferences.edit().putString("current_feed_url",
							c.getString(c.getColumnIndex("url"))).commit();
				}
			}
			c.close();

		}

		catch (Exception e) {
			result = null;
		}
		return result;

	}

	/**
	 * A missing book gives false; for a present book, any stored value other than the exact string
	 * "false" counts as downloaded.
	 */
	public boolean isBookYetDownloaded(String bookId) {

		boolean result = false;
		String table = "books";
		String[] columns = { "book_id", "book_is_downloaded" };
		String selection = "books.book_id == ?";
		String[] selectionArgs = { String.valueOf(bookId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);
		if (c != null && c.moveToFirst()) {
			String downloadSwitch = c.getString(c
					.getColumnIndex("book_is_downloaded"));
			if (downloadSwitch.compareTo("false") == 0) {
				result = false;
			} else {
				result = true;
			}

		}

		c.close();

		return result;

	}

	/**
	 * questo metodo permette di aggiornare l'url delle pagine in cui possono
	 * essere trovati i dati sulle pagine del libro
	 * 
	 * @param bookId
	 *            identificativo del libro
	 * @param bookSectionsUrl
	 *            url da aggiornare
	 */
	public void updateDbForSections(int bookId, String bookSectionsUrl) {
		// A null url leaves the existing book_sections_url untouched instead of clearing it.
		if (bookSectionsUrl != null) {
			ContentValues bookContentValue = new ContentValues();
			bookContentValue.put("book_sections_url", bookSectionsUrl);
			MainApplication.getRepository().getWritableDatabase()
					.update("books", bookContentValue,
							"book_id = '" + bookId + "'", null);
		}

	}

	/**
	 * questo metodo permette di salvare nella del database l'url in cui posso
	 * essere trovati i link di ogni pagina del libro
	 * 
	 * @param bookId
	 *            identificativo del libro
	 * @param bookLinksUrl
	 *            url da aggiornare
	 */
	public void updateDbForLinks(int bookId, String bookLinksUrl) {
		// As with the sections url, a null value skips the update, so the stored book_links_url is
		// kept.
		if (bookLinksUrl != null) {
			ContentValues bookContentValue = new ContentValues();
			bookContentValue.put("book_links_url", bookLinksUrl);
			MainApplication.getRepository().getWritableDatabase()
					.update("books", bookContentValue,
							"book_id = '" + bookId + "'", null);
		}

	}

	/**
	 * aggiorna il db con il documento in formato xml per il download delle
	 * immagine delle pagine del libro
	 * 
	 * @param bookId
	 *            identificativo del libro
	 * @param bookpagesXml
	 *            dato da aggiornare
	 */
	public void updateBookPagesXml(int bookId, String bookpagesXml) {
		// Unlike the two url updates above, there is no null check, so a null argument writes NULL
		// into bookpages_xml.
		ContentValues bookContentValue = new ContentValues();
		bookContentValue.put("bookpages_xml", bookpagesXml);
		MainApplication.getRepository().getWritableDatabase()
				.update("books", bookContentValue,
						"book_id = '" + bookId + "'", null);

	}

	/**
	 * Includes book_mod_date and book_is_downloaded, the columns updateDb reads from both its old
	 * and current cursors. The cursor is returned unpositioned and the caller must close it.
	 */
	public Cursor getAllBooks() {

		String table = "books";
		String[] columns = { "book_id", "book_id_parent", "book_style",
				"book_title", "book_image_url", "book_pub_date",
				"book_mod_date", "book_is_downloaded" };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				null, null, null, null, null);
		return results;

	}

	/**
	 * Same projection as getAllBooks but limited to one book_id; the caller positions and closes
	 * the cursor.
	 */
	public Cursor getBook(String bookId) {

		String table = "books";
		String[] columns = { "book_id", "book_id_parent", "book_style",
				"book_title", "book_image_url", "book_pub_date",
				"book_mod_date", "book_is_downloaded" };
		String selection = "books.book_id == ?";
		String[] selectionArgs = { String.valueOf(bookId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);
		return results;
	}

	/**
	 * Lists showcase entries that also have a bookitems row, adding each one's folder_caption;
	 * entries without a bookitems row are dropped by the inner join.
	 */
	public Cursor getAllShowcaseBookitems() {

		String table = "showcase INNER JOIN bookitems ON showcase.showcase_bookitem_id = bookitems.id";
		String[] columns = { "showcase_bookitem_id", "folder_caption" };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				null, null, null, null, null);
		return results;
	}

	/**
	 * Pairs each book's image url with its bookitems folder_caption, the two parts needed to build
	 * a local image path as in getAllShowcases.
	 */
	public Cursor getAllBookImage() {

		String table = "books INNER JOIN bookitems ON books.book_id = bookitems.id";
		String[] columns = { "book_id", "folder_caption", "book_image_url" };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				null, null, null, null, null);
		return results;
	}

	/**
	 * Returns every folder caption, unfiltered and unordered; the caller closes the cursor.
	 */
	public Cursor getAllFolders() {

		String table = "folders";
		String[] columns = { "folder_caption" };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				null, null, null, null, null);
		return results;
	}

	/**
	 * Returns every bookitem with its folder caption; the caller closes the cursor.
	 */
	public Cursor getAllBookitems() {

		String table = "bookitems";
		String[] columns = { "folder_caption", "id" };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				null, null, null, null, null);
		return results;
	}

	/**
	 * Builds a Book for every showcase entry that has both a books row and a bookitems row, since
	 * both joins are inner. The local image path is MAIN_FOLDER + folder_caption + "/" + the last
	 * path segment of book_image_url, and the cursor is closed before the list is returned.
	 */
	public List<Book> getAllShowcases() {
		List<Book> bookList = new LinkedList<Book>();
		Book b;
		String table = "showcase INNER JOIN books ON showcase.showcase_bookitem_id = books.book_id INNER JOIN bookitems ON books.book_id = bookitems.id";
		String[] columns = { "book_id", "book_id_parent", "book_style",
				"book_title", "book_image_url", "book_pub_date",
				"folder_caption" };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);
		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				null, null, null, null, null);
		if (c != null && c.moveToFirst())

			do {
				b = new Book();
				b.setId(c.getInt(c.getColumnIndex("book_id")));
				b.setIdParent(c.getInt(c.getColumnIndex("book_id_parent")));
				b.setStyle(c.getString(c.getColumnIndex("book_style")));
				b.setTitle(c.getString(c.getColumnIndex("book_title")));
				b.setImageUrlRemote(c.getString(c.getColumnIndex("book_image_url")));
				b.setPubDate(c.getString(c.getColumnIndex("book_pub_date")));
				// Splitting on "/" and taking the last part keeps only the file name; e.g. folder
				// "News/Daily" and a url ending in "/img/cover.jpg" give MAIN_FOLDER +
				// "News/Daily/cover.jpg". A url with no slash is used whole.
				String[] splitResult = c.getString(
						c.getColumnIndex("book_image_url")).split("/");
				b.setImageUrlLocale(Constants.MAIN_FOLDER
						+ c.getString(c.getColumnIndex("folder_caption"))
						+ "/"
						+ splitResult[splitResult.length - 1]);
				bookList.add(b);
			} while (c.moveToNext());

		c.close();

		return bookList;
	}

	/**
	 * Returns book_links_url of the first books row with this id, as saved by updateDbForLinks.
	 */
	public String getBookLinksUrl(String bookId) {

		String result = null;
		String table = "books";
		String[] columns = { "book_id", "book_links_url" };
		String selection = "books.book_id == ?";
		String[] selectionArgs = { String.valueOf(bookId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);
		if (c != null) {

			c.moveToFirst();
			result = c.getString(c.getColumnIndex("book_links_url"));
		}
		c.close();

		return result;

	}

	/**
	 * Calls SQLiteDatabase.query directly with a one-column projection, so column index 0 is
	 * book_sections_url; null when no book matches.
	 */
	public String getBookSectionsUrl(String bookId) {

		String result = null;
		Cursor c = MainApplication.getRepository().getReadableDatabase().query(
				"books", new String[] { "book_sections_url" }, "book_id == ?",
				new String[] { bookId }, null, null, null);
		if (c.moveToFirst())
			result = c.getString(0);
		c.close();

		return result;

	}

	/**
	 * Returns the bookpages_xml stored by updateBookPagesXml for the first matching book.
	 */
	public String getBookpagesXml(String bookId) {

		String result = null;
		String table = "books";
		String[] columns = { "book_id", "bookpages_xml" };
		String selection = "books.book_id == ?";
		String[] selectionArgs = { String.valueOf(bookId) };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);
		if (c != null) {

			c.moveToFirst();
			result = c.getString(c.getColumnIndex("bookpages_xml"));
		}
		c.close();

		return result;

	}

	/**
	 * questo metodo permette di leggere dalla tabella books del database
	 * l'ultimo numero di pagina letta
	 * 
	 * @param bookId
	 *            id del libro
	 * @return numero dell'ultima pagina letta, ritorna 0 nel caso non sia mai
	 *         stata letta alcuna pagina del libro
	 */
	public int getLastPageNumber(final int bookId) {

		int result = 0;
		try {
			String table = "books";
			String[] columns = { "book_id", "book_last_page" };
			// The id is written unquoted, e.g. books.book_id == 5, so it is compared as a number.
			String selection = "books.book_id == " + bookId;

			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables(table);

			Cursor c = query.query(
					MainApplication.getRepository().getReadableDatabase(),
					columns, selection, null, null, null, null);
			c.moveToFirst();
			String bookLastPage = c.getString(c
					.getColumnIndex("book_last_page"));
			c.close();
			// A null or empty stored page gives 0. Non-numeric text, or a missing book that leaves
			// the cursor without a row, throws inside the try; the catch logs it and 0 is still
			// returned.
			if (bookLastPage != null && !bookLastPage.equals(""))
				result = Integer.parseInt(bookLastPage);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}

		return result;

	}

	/**
	 * questo metodo permette di leggere dalla tabella books del database
	 * l'ultimo orientamento dell'app nel momento in cui era aperto il libro
	 * 
	 * @param bookId
	 *            id del libro
	 * @return codice dell'orientamento. Ritorna 1 nel caso non sia mai stato
	 *         impostato alcun orientamento, 0 in caso di errore
	 */
	public int getLastOrientation(final int bookId) {
		// Starts at 0 so every failure returns 0, while a present row whose orientation is null or
		// empty returns 1; these two defaults differ, so callers can tell an error from an unset
		// value.
		int result = 0;
		try {

			String table = "books";
			String[] columns = { "book_id", "book_last_orientation" };
			String selection = "books.book_id == " + bookId;

			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			query.setTables(table);

			Cursor c = query.query(
					MainApplication.getRepository().getReadableDatabase(),
					columns, selection, null, null, null, null);
			c.moveToFirst();
			String bookLastOrientation = c.getString(c
					.getColumnIndex("book_last_orientation"));
			c.close();
			// Parses the stored text, e.g. "2" gives 2; text that is not a number throws
			// NumberFormatException and the catch leaves the result at 0.
			if (bookLastOrientation != null && !bookLastOrientation.equals(""))
				result = Integer.parseInt(bookLastOrientation);
			else
				result = 1;
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}

		return result;
	}

	/**
	 * questo metodo permette di contollare se un libro e' di stile "newspaper"
	 * oppure no
	 * 
	 * @param bookId
	 *            id del libro
	 * @return true se e' di tipo "newspaper", false altrimenti
	 */

	public boolean isBookStyleNewspaper(final int bookId) {

		// Defaults to true, so a book whose style is null or empty counts as a newspaper.
		boolean result = true;

		String table = "books";
		String[] columns = { "book_id", "book_style" };
		String selection = "books.book_id == " + bookId;

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, null, null, null, null);
		c.moveToFirst();
		String style = c.getString(c.getColumnIndex("book_style"));
		c.close();
		// The comparison ignores case, e.g. "Newspaper" and "NEWSPAPER" both give true, while any
		// other non-empty style gives false.
		if (style != null && !style.equals(""))
			result = style.equalsIgnoreCase("newspaper");

		return result;

	}

	/**
	 * This method updates the database from the old cursor. For every book
	 * still present, the book_is_downloaded field is restored from the old
	 * cursor, and set to "false" if the book_mod_date field has changed. If the
	 * book was removed from the book list or its book_mod_date changed, and it
	 * was marked as not downloaded, its folder and related rows are deleted.
	 * 
	 * @param oldBooksCursor
	 *            is the cursor before refreshing the books; it is closed by
	 *            this method
	 */

	public void updateDb(Cursor oldBooksCursor) {

		// Cursor of the books table as it is now; each old row is compared against every current
		// row, so the work grows with old count times current count.
		Cursor currentBooksCursor = getAllBooks();
		currentBooksCursor.moveToFirst();
		// An empty old cursor skips the whole loop, so nothing is restored or deleted.
		if (oldBooksCursor != null && oldBooksCursor.moveToFirst())
			do {
				String bookIdOnOldCursor = oldBooksCursor
						.getString(oldBooksCursor.getColumnIndex("book_id"));
				String bookModDateOnOldCursor = oldBooksCursor
						.getString(oldBooksCursor
								.getColumnIndex("book_mod_date"));
				String bookIsDownloadedInOldCursor = oldBooksCursor
						.getString(oldBooksCursor
								.getColumnIndex("book_is_downloaded"));
				// Both flags are reset for each old book and set by the inner scan; together they
				// decide below whether the book's files and content rows are removed.
				boolean bookOnOldCursorIsPresentInCurrentCursor = false;
				boolean modDatePresentAndVariedInCurrentCursor = false;
				if (currentBooksCursor != null
						&& currentBooksCursor.moveToFirst())
					do {
						String bookIdOnCurrentCursor = currentBooksCursor
								.getString(currentBooksCursor
										.getColumnIndex("book_id"));
						String bookModDateOnCurrentCursor = currentBooksCursor
								.getString(currentBooksCursor
										.getColumnIndex("book_mod_date"));
						// Book ids are matched as text ignoring case, so "ab" and "AB" count as
						// the same book.
						if ((bookIdOnCurrentCursor
								.compareToIgnoreCase(bookIdOnOldCursor) == 0)) {

							// Copies the old download flag onto the current row first, so the
							// mod-date check below can still override it with "false".
							ContentValues bookContentValue = new ContentValues();
							bookContentValue.put("book_is_downloaded",
									bookIsDownloadedInOldCursor);
							MainApplication
									.getRepository()
									.getWritableDatabase()
									.update("books", bookContentValue,
											"book_id = '"
													+ bookIdOnCurrentCursor
													+ "'", null);

							bookOnOldCursorIsPresentInCurrentCursor = true;
							// A date counts as changed when the old one was null and the new one
							// is set, or both are set and differ ignoring case; a date that goes
							// from set to null is not a change. E.g. old "a" and new "b" resets
							// the flag to "false".
							if ((bookModDateOnOldCursor == null && bookModDateOnCurrentCursor != null)
									|| (bookModDateOnOldCursor != null
											&& bookModDateOnCurrentCursor != null && bookModDateOnOldCursor
											.compareToIgnoreCase(bookModDateOnCurrentCursor) != 0)) {
								modDatePresentAndVariedInCurrentCursor = true;
								bookContentValue = new ContentValues();
								bookContentValue.put("book_is_downloaded",
										"false");
								MainApplication
										.getRepository()
										.getWritableDatabase()
										.update("books", bookContentValue,
												"book_id = '"
														+ bookIdOnCurrentCursor
														+ "'", null);
							}

							if (bookModDateOnOldCursor != null
									&& bookModDateOnCurrentCursor != null
									&& bookModDateOnOldCursor
											.compareToIgnoreCase(bookModDateOnCurrentCursor) != 0) {
								modDatePresentAndVariedInCurrentCursor = true;
							}
						}
					} while (currentBooksCursor.moveToNext());

				// Cleanup runs only when the old flag was exactly "false" and the book either
				// vanished or its date changed; e.g. a vanished book whose old flag was "true"
				// keeps its folder and rows. The folder removed is MAIN_FOLDER + the book id.
				if ((!bookOnOldCursorIsPresentInCurrentCursor || modDatePresentAndVariedInCurrentCursor)
						&& bookIsDownloadedInOldCursor.equals("false")) {
					Utils.deleteDirectory(new File(
							Constants.MAIN_FOLDER
									+ bookIdOnOldCursor));
					// The books row is deleted only for a book that is no longer listed; a book
					// whose date changed keeps its row and loses only its content rows below.
					if (!bookOnOldCursorIsPresentInCurrentCursor)
						MainApplication
								.getRepository()
								.getWritableDatabase()
								.delete("books",
										"book_id = '" + bookIdOnOldCursor + "'",
										null);
					// Content rows are removed table by table using the old book id as
					// book_reference, written as a quoted literal.
					MainApplication
							.getRepository()
							.getWritableDatabase()
							.delete("section",
									"section.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
					MainApplication.getRepository().getWritableDatabase()
							.delete("links",
									"links.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
					MainApplication.getRepository().getWritableDatabase()
							.delete("movie",
									"movie.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
					MainApplication.getRepository().getWritableDatabase()
							.delete("webpage",
									"webpage.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
					MainApplication.getRepository().getWritableDatabase()
							.delete("audio",
									"audio.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
					MainApplication
							.getRepository()
							.getWritableDatabase()
							.delete("photogallery",
									"photogallery.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
					MainApplication
							.getRepository()
							.getWritableDatabase()
							.delete("article",
									"article.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
					MainApplication
							.getRepository()
							.getWritableDatabase()
							.delete("productLink",
									"productLink.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
					MainApplication
							.getRepository()
							.getWritableDatabase()
							.delete("productlistLink",
									"productlistLink.book_reference == '"
											+ bookIdOnOldCursor + "'", null);
				}
			} while (oldBooksCursor.moveToNext());

		oldBooksCursor.close();
		// currentBooksCursor was opened by this method, so it is closed here as well.
		currentBooksCursor.close();

	}

	/**
	 * Returns the books marked "true" that are paired with the given user in bookUser, newest book
	 * id first. The caller owns and closes the returned cursor.
	 */
	public Cursor getAllDownloadedBooks(String currentUsername) {

		String table = "books INNER JOIN bookUser ON books.book_id = bookUser.book_id";
		String[] columns = { "_id", "book_title", "book_image_url",
				"book_pub_date", "book_is_downloaded", "user" };
		String selection = "bookUser.user == ?"
				+ " AND book_is_downloaded = 'true'";
		String[] selectionArgs = { String.valueOf(currentUsername) };

		HashMap<String, String> aliasMap = new HashMap<String, String>();
		// Aliasing books.book_id as _id gives the cursor the _id column that Android's
		// CursorAdapter expects, and the other entries qualify columns by table across the join.
		aliasMap.put("_id", "books.book_id AS _id");

		aliasMap.put("book_title", "books.book_title AS book_title");
		aliasMap.put("book_image_url", "books.book_image_url AS book_image_url");
		aliasMap.put("book_pub_date", "books.book_pub_date AS book_pub_date");
		aliasMap.put("book_is_downloaded",
				"books.book_is_downloaded AS book_is_downloaded");
		aliasMap.put("user", "bookUser.user AS user");

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);
		query.setProjectionMap(aliasMap);
		Cursor results = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, "_id DESC");
		Utils.androidQueryTester(results);

		return results;
	}

	public void deleteUpdateDB(int bookID) {
		Log.d("", "Update in DB the book delete");
		// Resets the download flag to "false" and the last page to "0", which getLastPageNumber
		// reads back as page 0.
		ContentValues bookContentValue = new ContentValues();
		bookContentValue.put("book_is_downloaded", "false");
		bookContentValue.put("book_last_page", "0");
		MainApplication.getRepository().getWritableDatabase()
				.update("books", bookContentValue, "book_id = '" + bookID + "'", null);

	}

	/**
	 * With currentFolder set, returns the ids of bookitems in that exact folder and ignores
	 * folderLevel. Without it, level 0 returns items whose caption has no slash, and level n of 1
	 * or more uses a LIKE pattern with n slashes. Any query exception is logged and the ids
	 * collected so far are returned.
	 */
	public ArrayList<String> getBookitemsOfLevel(int folderLevel,
			String currentFolder) {

		ArrayList<String> bookIdArray = new ArrayList<String>();
		String table = "bookitems";
		String[] columns = { "folder_caption", "id" };
		String selection;
		String[] selectionArgs = null;
		if (currentFolder == null)
			if (folderLevel != 0) {
				// Level 1 keeps "%/%" and each further level adds "/%", e.g. level 2 gives
				// "%/%/%". LIKE matches at least that many slashes, so items in deeper folders are
				// included too.
				String percentStringSelection = "%/%";
				for (int i = 2; i <= folderLevel; i++)
					percentStringSelection += "/%";
				selection = "bookitems.folder_caption LIKE '"
						+ percentStringSelection + "'";
			} else
				selection = "bookitems.folder_caption NOT LIKE '%/%'";

		else {
			// The exact-folder case binds the caption as an argument instead of building a
			// pattern.
			selection = "bookitems.folder_caption  = ?";
			selectionArgs = new String[] { currentFolder };
		}

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);
		try {
			Cursor c = query.query(
					MainApplication.getRepository().getReadableDatabase(),
					columns, selection, selectionArgs, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					bookIdArray
							.add(c.getString(c.getColumnIndex("id")));
				} while (c.moveToNext());

			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return bookIdArray;
	}

	public ArrayList<String> getSubfoldersOfLevel(final int folderLevel) {

		ArrayList<String> foldersArray = new ArrayList<String>();
		String table = "folders";
		String[] columns = { "folder_caption" };

		// Here the loop starts at 1, so level 0 gives "%/%" and level 1 gives "%/%/%". The pattern
		// keeps captions with at least level + 1 slashes, and the check below keeps only those
		// with exactly that many: split("/", -1) on "A/B/C" gives 3 parts, 3 - 2 = 1, so it
		// matches level 1. A caption with no slash is never returned.
		String percentStringSelection = "%/%";
		for (int i = 1; i <= folderLevel; i++)
			percentStringSelection += "/%";
		String selection = "folders.folder_caption LIKE '"
				+ percentStringSelection + "'";

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, null, null, null, null);
		if (c != null && c.moveToFirst())
			do {
				// keep only folders exactly at the requested depth
				if (c.getString(c.getColumnIndex("folder_caption")).split("/",
						-1).length
						- 2 == folderLevel) {
					foldersArray
							.add(c.getString(c.getColumnIndex("folder_caption")));
				}
			} while (c.moveToNext());
		c.close();

		return foldersArray;
	}

	/**
	 * Returns the direct children of a folder, found by caption prefix. SQLite LIKE ignores ASCII
	 * case, so children whose prefix differs only in case also match.
	 */
	public ArrayList<String> getSubfoldersOfFolder(final String currentFolder) {
		ArrayList<String> foldersArray = new ArrayList<String>();
		String table = "folders";
		String[] columns = { "folder_caption" };
		String selection = "folders.folder_caption LIKE ?";
		String[] selectionArgs = { currentFolder + "/%" };
		

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);
		if (c != null && c.moveToFirst())
			do {

				// The part after currentFolder plus "/" must hold no further slash; e.g. for
				// currentFolder "A", "A/B" leaves "B" and is kept, while "A/B/C" leaves "B/C" and
				// is skipped.
				String folderCapion = c.getString(c
						.getColumnIndex("folder_caption"));

				// keep only direct children of currentFolder
				if (!folderCapion.substring(
						currentFolder.length() + "/".length()).contains("/")) {
					foldersArray
							.add(c.getString(c.getColumnIndex("folder_caption")));
				}

			} while (c.moveToNext());
		c.close();
		return foldersArray;

	}

	/**
	 * Returns one entry per folder row in table order, without captions; a folder with no
	 * image_url adds a null entry.
	 */
	public ArrayList<String> getAllFoldersImageUrl() {

		ArrayList<String> result = new ArrayList<String>();
		String table = "folders";
		String[] columns = { "folder_caption", "image_url" };

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(
				MainApplication.getRepository().getReadableDatabase(), columns,
				null, null, null, null, null);
		if (c != null && c.moveToFirst())
			do {
				String value = c.getString(c.getColumnIndex("image_url"));
				result.add(value);
			} while (c.moveToNext());
		c.close();

		return result;

	}
}
