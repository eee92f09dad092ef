/*
 * Reads a catalogue XML string and writes its books, showcase items and folder tree into the local
 * database, skipping rows that are already present. doParser first takes the default
 * SharedPreferences from the Context and calls initXmlParser, which fills the shared dom and root
 * fields. It then walks the root's direct children. books elements become rows in books and
 * bookUser, showcase elements become rows in showcase, and folders elements are handed to the
 * recursive parseSubFolders and parseFolder pair. That pair builds Folder and BookItem objects
 * whose save methods insert rows in folders and bookitems.
 */
package air.it.softecspa.SisaCentroSud.parsers;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BooklistfoldersParser {
	
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	/**
	 * Set by initXmlParser; if parsing fails the field keeps its previous value, which is null on
	 * a fresh parser.
	 */
	private Document dom;
	private Element root;
	/**
	 * Assigned in doParser and read there for the current username, so it is null until doParser
	 * runs.
	 */
	private SharedPreferences sharedPreferences;
	private static final String TAG = BooklistfoldersParser.class.getName().toUpperCase();
	
	
	// - BOOKS TAG
	final private String TAG_BOOKS = "books";
	final private String TAG_BOOK = "book";
	
	final private String TAG_ATT_ID = "id";
	final private String TAG_ATT_IDPARENT = "id_parent";
	final private String TAG_ATT_STYLE = "style";
	
	final private String TAG_TITLE = "title";
	final private String TAG_IMAGEURL = "imageUrl";
	final private String TAG_PUBDATE = "pubDate";
	final private String TAG_MODDATE = "modDate";	
	// - /BOOKS TAG
	
	// - SHOWCASE TAG 
	final private String TAG_SHOWCASE = "showcase";
	final private String TAG_BOOKITEMS = "bookitems";
	final private String TAG_BOOKITEM = "bookitem";
	// - /SHOWCASE TAG 
	
	// - FOLDERS TAG
	
	final private String TAG_FOLDERS = "folders";
	final private String TAG_FOLDER = "folder";
	final private String TAG_CAPTION = "caption";
	final private String TAG_SUBFOLDERS = "subfolders";
	
	
	// - /FOLDERS TAG
	
	
	public BooklistfoldersParser() {
		// empty contructor
	}
	
	/**
	 * Builds a fresh DOM for the given string and stores its document and root element in the
	 * fields. Any external entity is replaced by empty input instead of being read. Configuration,
	 * parse and IO errors are only printed, so callers find out about failure through
	 * getRootElement or root being null (or stale).
	 */
	public void initXmlParser(String stringFile){
		// ottenimento del dom parser per i dati xml
		this.factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			// external entities are never resolved
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource(new StringReader(stringFile));
			dom = builder.parse(is);
			root = dom.getDocumentElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Document getDom() {
		return this.dom;
	}
	
	public Element getRootElement(){
		return this.root;
	}
	
	/**
	 * Needs a successful initXmlParser first; with root still null this call throws
	 * NullPointerException.
	 */
	public NodeList getNodeListByTag(String tag){
		return root.getElementsByTagName(tag);
	}
	
	/**
	 * The declared checked exceptions are not thrown by the shown body, because initXmlParser
	 * handles its own parse errors.
	 */
	public void doParser(String myXmlString,Context context) throws ParserConfigurationException, SAXException, IOException{
		 
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		initXmlParser(myXmlString);
		
		// A fresh parser given unparsable XML leaves root null, and then nothing is written.
		if (root != null) {

			NodeList rootChilds = root.getChildNodes();
			
			// DALL'ELENCO DEI NODI DI document.root
			
			for(int i=0;i < rootChilds.getLength();i++){
				
				// CICLO I TAGS PER  => books
				
				if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_BOOKS) == 0){
					 
					// Node names are compared case-insensitively, so BOOKS and Books also match.
					// Whitespace text nodes are named #text and fall through every branch.
					NodeList booksNodeList = rootChilds.item(i).getChildNodes();
					
					for(int j=0;j < booksNodeList.getLength();j++){
						
						if(booksNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_BOOK) == 0){
							
							String bookIdAttribute = null;
							String bookIdParentAttribute = null;
							String bookStyleAttribute = null;
							
							String bookTitle = null;
							String bookImageUrl = null;
							String bookPubDate = null;
							String bookModDate = null;
							
							// Attributes are read only inside this check, so an empty <book
							// id="5"/> leaves every value null, including the id.
							if(booksNodeList.item(j).hasChildNodes()){
								for(int k=0;k < booksNodeList.item(j).getAttributes().getLength();k++){

									if(booksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID) == 0){
										bookIdAttribute = booksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}else if(booksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_IDPARENT) == 0){
										bookIdParentAttribute = booksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}else if(booksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_STYLE) == 0){
										bookStyleAttribute = booksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								
								NodeList bookNodeList = booksNodeList.item(j).getChildNodes();
											
								// If a child tag repeats, the last occurrence wins, because each
								// match overwrites the variable.
								for(int k=0;k < bookNodeList.getLength();k++){
									if(bookNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_TITLE) == 0){
										bookTitle = bookNodeList.item(k).getTextContent().trim();
									}else if(bookNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_IMAGEURL) == 0){
										bookImageUrl = bookNodeList.item(k).getTextContent().trim();
									}else if(bookNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_PUBDATE) == 0){
										bookPubDate = bookNodeList.item(k).getTextContent().trim();
									}else if(bookNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_MODDATE) == 0){
										bookModDate = bookNodeList.item(k).getTextContent().trim();
									}
								}	
							}
							
							// Check if the book has already been inserted
							if(!DBHelper.getInstance().isBookYetInDb(bookIdAttribute)){
								ContentValues bookContentValue = new ContentValues();
								
								// Only values that were found are put, so absent fields are simply
								// left out of the insert.
								if(bookIdAttribute != null)
									bookContentValue.put("book_id", bookIdAttribute);
								
								if(bookIdParentAttribute != null)
									bookContentValue.put("book_id_parent", bookIdParentAttribute);
								
								if(bookStyleAttribute != null)
									bookContentValue.put("book_style", bookStyleAttribute);
								
								if(bookTitle != null)
									bookContentValue.put("book_title", bookTitle);
								
								if(bookImageUrl != null)
									bookContentValue.put("book_image_url", bookImageUrl);
								
								if(bookPubDate != null)
									bookContentValue.put("book_pub_date", bookPubDate);
								
								if(bookModDate != null)
									bookContentValue.put("book_mod_date", bookModDate);

                                // system choose as default not downloaded
								bookContentValue.put("book_is_downloaded", "false");

								MainApplication.getRepository().getWritableDatabase().insert("books", null, bookContentValue);
							}
							
							// updating bookUser table
							String currentUsername = sharedPreferences.getString("username", "");
							// A missing or empty stored username maps to "_DEFAULT_", so anonymous
							// links all share one user value.
							if(currentUsername == null || currentUsername.compareTo("") == 0) currentUsername = "_DEFAULT_";
							// This check runs even when the book row already existed. A book that
							// one user already has therefore still gets a bookUser row for a
							// second user.
							if(!DBHelper.getInstance().isUserAndBookYetInDb(bookIdAttribute, currentUsername)){
								ContentValues bookUserContentValue = new ContentValues();
								bookUserContentValue.put("book_id",bookIdAttribute);
								bookUserContentValue.put("user", currentUsername);
								MainApplication.getRepository().getWritableDatabase().insert("bookUser", null, bookUserContentValue);
							}
						}
					}
				}else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_SHOWCASE) == 0){
					
					// Only showcase > bookitems > bookitem nesting is read. bookitem elements
					// placed directly under showcase are ignored.
					NodeList bookitemsNodeList = rootChilds.item(i).getChildNodes();
					
					for(int j=0;j < bookitemsNodeList.getLength();j++){
						
						if(bookitemsNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_BOOKITEMS) == 0){
							
							NodeList bookitemNodeList = bookitemsNodeList.item(j).getChildNodes();
							
							for(int k=0;k < bookitemNodeList.getLength();k++){
								if(bookitemNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_BOOKITEM) == 0){

									// SHOWCASE BOOK ITEM ID
									String showcaseBookItemId = null;
									
									// Of all attributes, only id is kept. It stays null when the
									// element has no id.
									for(int l=0;l < bookitemNodeList.item(k).getAttributes().getLength();l++){
									
										if(bookitemNodeList.item(k).getAttributes().item(l).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID) == 0){
											showcaseBookItemId = bookitemNodeList.item(k).getAttributes().item(l).getNodeValue().trim();
										}
									}
									
									// Check if the showcase book item has already been inserted
									if(!DBHelper.getInstance().isShowcaseBookitemYetInDb(showcaseBookItemId)){
										ContentValues showcaseBookitemContentValue = new ContentValues();
										
										if(showcaseBookItemId != null)
											showcaseBookitemContentValue.put("showcase_bookitem_id", showcaseBookItemId);

										MainApplication.getRepository().getWritableDatabase().insert("showcase", null, showcaseBookitemContentValue);
									}
								}
							}
						}
					}
				}else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_FOLDERS) == 0){
					
					NodeList foldersNodeList = rootChilds.item(i).getChildNodes();
					
					try {
						// The recursion starts with level set to the folders element's index among
						// the root children, and with an empty caption prefix, so top-level folder
						// captions have no parent path. Any exception from the whole subtree is
						// only logged.
						parseSubFolders(foldersNodeList, i, "");
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
					
				}

			}
		}
	}		
	
	/**
	 * Parses each folder child in document order and returns the resulting Folder objects. Saving
	 * happens inside parseFolder, so the returned list is informational for doParser.
	 */
	public ArrayList<Folder> parseSubFolders(NodeList foldersNodeList,int level,String folder)
	{
		ArrayList<Folder> folders = new ArrayList<Folder>();
		for(int i=0;i < foldersNodeList.getLength();i++){
			if(foldersNodeList.item(i).getNodeName().compareToIgnoreCase(TAG_FOLDER) == 0){
				Node n = foldersNodeList.item(i);
				Folder f = parseFolder(n, level, folder);
				if(f != null)
					folders.add(f);

			}
		}
		
		return folders;
	}
	
	
	/**
	 * Each bookitem with an id is saved to the database as soon as it is parsed, before its folder
	 * is saved. The list only reports what was read.
	 */
	public ArrayList<BookItem> parseBooks(NodeList bookList,String caption)
	{
		ArrayList<BookItem> books = new ArrayList<BookItem>();
		for(int i=0;i < bookList.getLength();i++){
			if(bookList.item(i).getNodeName().compareToIgnoreCase(TAG_BOOKITEM) == 0){
				Node n = bookList.item(i);
				BookItem item = parseBook(n, caption);
				if(item != null)
				{
					item.save();
					books.add(item);
				}
			}
		}
		
		return books;
	}
	
	/**
	 * Returns null when the node has no id attribute; parseBooks drops such items.
	 */
	public BookItem parseBook(Node book,String caption)
	{
		try{
			if(book.hasAttributes() && book.getAttributes().getNamedItem("id") != null)
			{
				BookItem item = new BookItem();
				item.caption = caption;
				item.id = book.getAttributes().getNamedItem("id").getNodeValue();
				return item;
			}
		}catch(Exception ex){
			Log.e(TAG, ex.getMessage());
		}
			
		return null;
	}
	
	/**
	 * Turns one folder element into a Folder whose caption is the full slash-joined path from the
	 * top level. Caption is read first because the children's paths depend on it.
	 */
	public Folder parseFolder(Node folder,int level,String caption)
	{
		NodeList childList = folder.getChildNodes();
		Folder currentFolder = new Folder();		
		
		
		// Adds a separator only when a non-empty prefix lacks one, e.g. prefix "News" and caption
		// "Sport" give "News/Sport", while an empty prefix gives just "Sport".
		if(!caption.endsWith("/") && caption.length() > 0)
			caption = caption + "/";
		
		for(int i=0;i < childList.getLength();i++){
			Node child = childList.item(i);

			if(child.getNodeName().compareToIgnoreCase(TAG_CAPTION) == 0)
			{
				try{
					currentFolder.caption = caption+child.getTextContent().trim();
					// Only the first caption child counts; the loop stops there.
					break;
				}catch(Exception ex){
					Log.e(TAG, "CAPTION TAG :: " + ex.getMessage());
				}
			}
		}
		
		// A folder without a caption is returned unsaved and its images, books and subfolders are
		// not read. parseSubFolders still adds it to its parent's list.
		if(currentFolder.caption == null)
			return currentFolder;
		
		for(int i=0;i < childList.getLength();i++){
			Node child = childList.item(i);
			
			if(child.getNodeName().compareToIgnoreCase("imageUrl") == 0)
			{
				try{
					currentFolder.image = child.getTextContent().trim();
				}catch(Exception ex){
					Log.e(TAG, "IMAGE URL TAG :: " + ex.getMessage());
				}
			}
			else if(child.getNodeName().compareToIgnoreCase(TAG_BOOKITEMS) == 0)
			{
				try{
					// Book items are keyed by this folder's full caption path, which links them to
					// the folders row.
					currentFolder.bookItems = parseBooks(child.getChildNodes(), currentFolder.caption);
				}catch(Exception ex){
					Log.e(TAG, "BOOKS ITEMS:: " + ex.getMessage());
				}
			}
			else if(child.getNodeName().compareToIgnoreCase(TAG_SUBFOLDERS) == 0)
			{
				try{
					NodeList childNodes = child.getChildNodes();
					// Children receive this folder's full path as prefix and are saved during this
					// call, so subfolders reach the database before their parent. Each subfolders
					// element raises level by one.
					currentFolder.subfolders = parseSubFolders(childNodes, ++level,currentFolder.caption);
				}catch(Exception ex){
					Log.e(TAG, "BOOKS ITEMS:: " + ex.getMessage());
				}
			}
		}
		
		// Saved only when it holds books or subfolders. Because caption-less children are still
		// counted, a folder whose only child lacks a caption is still saved.
		if(currentFolder.bookItems.size() > 0 || currentFolder.subfolders.size() > 0)
			currentFolder.save();
		
		return currentFolder;
	}
	

	/**
	 * One book reference inside a folder, identified by book id plus folder caption path.
	 */
	public class BookItem
	{
		public String id;
		public String caption;
		
		public void save(){
			// Duplicates are checked on the id and caption pair, so the same book id can be stored
			// under several folders.
			if(!DBHelper.getInstance().isBookitemYetInDb(id,caption))
			{
				ContentValues bookitemContentValue = new ContentValues();
				bookitemContentValue.put("id", id);
				bookitemContentValue.put("folder_caption", caption);
				MainApplication.getRepository().getWritableDatabase().insert("bookitems", null, bookitemContentValue);
			}
		}
		
		public String toString()
		{
			return "CAPTION = " + caption + " ID = " + id;
		}
	}
	
	public class Folder
	{
		public String caption;
		public String image;
		/**
		 * Both lists start empty rather than null, so parseFolder's size checks work when no
		 * bookitems or subfolders tag is present.
		 */
		public ArrayList<BookItem> bookItems = new ArrayList<BookItem>();
		public ArrayList<Folder> subfolders = new ArrayList<Folder>();
		
		public void save()
		{
			// Folders are deduplicated by caption path alone. The first saved image_url is kept,
			// and it is null if the folder had no imageUrl child.
			if(!DBHelper.getInstance().isFolderYetInDb(caption))
			{
				ContentValues folderCaptionContentValue = new ContentValues();
				folderCaptionContentValue.put("folder_caption", caption);
				folderCaptionContentValue.put("image_url", image);
				MainApplication.getRepository().getWritableDatabase().insert("folders", null, folderCaptionContentValue);
			}
		}
	
		public String toString()
		{
			return "CAPTION = " + caption + " books = " + bookItems.size() + " subbfolders = " + subfolders.size() + " IMAGE = " + image;
		}
	}
	
}
