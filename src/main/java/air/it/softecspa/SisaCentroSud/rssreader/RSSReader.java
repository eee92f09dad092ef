/*
 * Loads RSS feeds from the network or from XML stored in the app's SQLite database, and parses
 * them into RSSFeed objects. An online read fetches the whole document as text and parses it with
 * RSSNewsParser, using any per-feed tag names kept in the feed table. It then stores the text in
 * the feed table for news, or in the books and section tables for a book section. Offline reads
 * use the stored text instead, and a book's last section is parsed over SAX with RSSHandler.
 * Failures are swallowed and show up as a null feed.
 */
package air.it.softecspa.SisaCentroSud.rssreader;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.parsers.RSSNewsParser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RSSReader {

	
	/**
	 * Adds each tag rule only when its feed column holds a value. Each lookup runs twice, once to
	 * test and once to store. Any exception, database errors included, yields null.
	 */
	private static RSSFeed parseFeed(String xml, String urlString){
		RSSFeed feed = null;
		try {
			Hashtable<String, String> tagsRule = new Hashtable<String, String>();
			
			if(RSSReader.getCustomDateTag(urlString) != null)
				tagsRule.put(RSSNewsParser.TAG_DATE_KEY, RSSReader.getCustomDateTag(urlString));
			
			if(RSSReader.getCustomImageTag(urlString) != null)
				tagsRule.put(RSSNewsParser.TAG_IMAGE_KEY, RSSReader.getCustomImageTag(urlString));

			if(RSSReader.getCustomContentTag(urlString) != null)
				tagsRule.put(RSSNewsParser.TAG_CONTENT_KEY, RSSReader.getCustomContentTag(urlString));

			RSSNewsParser parser = new RSSNewsParser();
			feed = parser.doParse(xml, MainApplication.getInstance(), tagsRule);
		} catch (Exception e) {
		}
		return feed;
	}
	
	/**
	 * The stored XML is updated even when parsing returned null, since parseFeed never throws. A
	 * failing database update is swallowed after parsing, so the parsed feed is still returned.
	 */
	public static RSSFeed read(String urlString, boolean isNewsToRead, String bookId) {
		RSSFeed rssFeed=null;
		try {
			URL url = new URL(urlString);			
			
			// The whole response is read into a string first, so the same text can be both parsed
			// and saved.
			InputSource input = new InputSource(url.openStream());

			String xml = convertStreamToString(input.getByteStream());
				
			rssFeed = parseFeed(xml, urlString);
			
			//update xml in db
			if(isNewsToRead){
				ContentValues contentValue = new ContentValues();
				contentValue.put("feed_xml_string", xml);
					
				// Only the feed row whose url equals the requested url receives the new XML.
				String where = "feed" + "." + "url" + " == ?";
	
				SQLiteDatabase db = MainApplication.getRepository().getWritableDatabase();
				db.update("feed", contentValue, where, new String[] { urlString });
			} else {
				//update the last section
				ContentValues contentValue1 = new ContentValues();
				// For a book section the text is saved twice: as the book's last section, and in
				// the section row that matches both the feed url and the book.
				contentValue1.put("last_section_xml", xml);
				
				String where1 = "books" + "." + 
						"book_id" + " == ?";
				SQLiteDatabase db1 = MainApplication.getRepository().getWritableDatabase();
				db1.update("books", contentValue1, where1, new String[] { String.valueOf(bookId) });
				
				//update the category map
				ContentValues contentValue2 = new ContentValues();
				contentValue2.put("feed_xml_string", xml);
				
				String where2 = "section" + "." + 
						"feed_url" + " == ?" + " AND " +
						"section" + "." + 
						"book_reference" + " == ?";
				
				SQLiteDatabase db2 = MainApplication.getRepository().getWritableDatabase();
				db2.update("section", contentValue2, where2, new String[] { urlString, String.valueOf(bookId) });
				
			}
		} catch (Exception e) {
			
		}

		return rssFeed;
	}
	
	public static RSSFeed readNewsOffline(String urlString) {
		RSSFeed rssFeed=null;
		try {				
			// Null when no feed row matches or the row has no stored XML; in that case nothing is
			// parsed and null is returned.
			String xml = RSSReader.getNewsXmlFeedString(urlString);	
			Log.w("", "newsXmlFeedString = "+xml);
			
			if(xml!=null)
				rssFeed = parseFeed(xml, urlString);
			
		} catch (Exception e) {
			
		}
		
		return rssFeed;
	}
		
	/**
	 * The per-feed tag rules that parseFeed reads from the feed table are not applied here,
	 * because RSSHandler uses its own static tag names.
	 */
	public static RSSFeed readSectionOffline(String bookId) {
		RSSFeed rssFeed=null;
	    try
	    {
	      /* Get a SAXParser from the SAXPArserFactory. */
	      SAXParserFactory spf = SAXParserFactory.newInstance();
	      // the handler reads local names, as Android's parser gives them by default
	      spf.setNamespaceAware(true);
	      // Turning off external entities is attempted but not required; a parser that rejects the
	      // features is still used.
	      try {
	    	  // keep external entities out of the stored feed
	    	  spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	  spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      } catch (Exception e) {
	    	  // feature not supported by this parser
	      }
	      SAXParser sp = spf.newSAXParser();
	      
	      /* Get the XMLReader of the SAXParser we created. */
	      XMLReader xr = sp.getXMLReader();
	      /* Create a new ContentHandler and apply it to the XML-Reader*/
	      RSSHandler dataHandler = new RSSHandler();
	      
	      xr.setContentHandler(dataHandler); 
	      
	      String xml = RSSReader.getLastSectionXmlFeedString(bookId);
	      if(xml!=null){
		      // Encoded as UTF-8, the same charset convertStreamToString decodes with. With no
		      // stored XML for the book, null is returned.
		      InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		      
		      
		      /* Parse the stored xml-data. */
		      InputSource input = new InputSource(is);
	          xr.parse(input);
	          /* Parsing has finished. */
	  
	          /* The handler now provides the parsed data to us. */
	          rssFeed = dataHandler.getData();
	      }		
	    }
	    catch (ParserConfigurationException pce) {
	    	// Only parser errors are caught and logged here; a runtime error from the database
	    	// lookup above reaches the caller.
	    	Log.e("SAX XML", "sax parse error", pce);
	    } catch (SAXException se) {
	        Log.e("SAX XML", "sax error", se); 
	    } catch (IOException ioe){
	    	Log.e("SAX XML", "sax parse io error", ioe);
	    }

		return rssFeed;
	}
	
	/**
	 * Reads the stream line by line as UTF-8 and ends every line with "\n", so "a\r\nb" becomes
	 * "a\nb\n". A null stream gives an empty string, and the stream is closed even when reading
	 * fails.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		String s="";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
		        String line;
		        try {
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		            while ((line = reader.readLine()) != null) {
		            	
		                sb.append(line).append("\n");
		            }
		        } finally {
		            is.close();
		        }
		        s = sb.toString();
		}
		return s;
	}
	
	
	//DB operations
	
	private static String getNewsXmlFeedString(String urlString){
		// Reads feed_xml_string from the first feed row whose url matches; with no such row the
		// result stays null.
		String newsXmlFeedString=null;
		
		
		String tableName = "feed";
		String[] fields = { 		
				"feed_xml_string"
				};

		String where = 	"feed" + "." + 
				"url" + " == ?";
	
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
        qb.setTables(tableName);
		
		Cursor c = qb.query(
				MainApplication.getRepository().getReadableDatabase(), 
				fields,
				where,
				new String[] { urlString },
				null, 
				null,
				null        
				);
		if (c != null && c.moveToFirst()) {
			newsXmlFeedString = c.getString(c.getColumnIndex("feed_xml_string"));
			}
		
		c.close();
		
		
		return newsXmlFeedString;		
	}
	
	/**
	 * Same lookup for the image_url_location column, which parseFeed passes under the image tag
	 * key.
	 */
	private static String getCustomImageTag(String urlString){
		String customImageTag = null;
		
		String tableName = "feed";
		String[] fields = { 		
				"image_url_location"
				};

		String where = 	"feed" + "." + 
				"url" + " == ?";
	
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
        qb.setTables(tableName);
		
		Cursor c = qb.query(
				MainApplication.getRepository().getReadableDatabase(), 
				fields,
				where,
				new String[] { urlString },
				null, 
				null,
				null        
				);
		if (c != null && c.moveToFirst()) {
			customImageTag = c.getString(c.getColumnIndex("image_url_location"));
			}
		
		c.close();
		
		return customImageTag;
	}
	
	/**
	 * Same lookup for content_tag, passed under the content tag key.
	 */
	private static String getCustomContentTag(String urlString){
		String customContentTag = null;
		
		String tableName = "feed";
		String[] fields = { 		
				"content_tag"
				};

		String where = 	"feed" + "." + 
				"url" + " == ?";
	
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
        qb.setTables(tableName);
		
		Cursor c = qb.query(
				MainApplication.getRepository().getReadableDatabase(), 
				fields,
				where,
				new String[] { urlString },
				null, 
				null,
				null        
				);
		if (c != null && c.moveToFirst()) {
			customContentTag = c.getString(c.getColumnIndex("content_tag"));
			}
		
		c.close();
		
		return customContentTag;
	}
	
	/**
	 * Same lookup for date_tag, passed under the date tag key.
	 */
	private static String getCustomDateTag(String urlString){
		String customDateTag = null;
		
		String tableName = "feed";
		String[] fields = { 		
				"date_tag"
				};

		String where = 	"feed" + "." + 
				"url" + " == ?";
	
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
        qb.setTables(tableName);
		
		Cursor c = qb.query(
				MainApplication.getRepository().getReadableDatabase(), 
				fields,
				where,
				new String[] { urlString },
				null, 
				null,
				null        
				);
		if (c != null && c.moveToFirst()) {
			customDateTag = c.getString(c.getColumnIndex("date_tag"));
			}
		
		c.close();
		
		return customDateTag;
	}
	
	/**
	 * Reads last_section_xml from the first books row with this book_id, or null when no row
	 * matches.
	 */
	private static String getLastSectionXmlFeedString(String bookId){
		String lastSectionXmlFeedString = null;
		
		String tableName = "books";
		String[] fields = { 	
				"book_id",
				"last_section_xml"
				};
		
		String where = "books" + "." + 
				"book_id" + " == ?";
		
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
        qb.setTables(tableName);
		
		Cursor c = qb.query(
				MainApplication.getRepository().getReadableDatabase(), 
				fields,
				where,
				new String[] { String.valueOf(bookId) },
				null, 
				null,
				null        
				);
		if (c != null && c.moveToFirst()){
			lastSectionXmlFeedString = c.getString(c.getColumnIndex("last_section_xml"));
			}
		
		c.close();
		
		return lastSectionXmlFeedString;
	}
	
	
}
