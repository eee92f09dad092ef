/*
 * Reads the page-list XML of one book: it stores the raw XML for that book id, records the
 * sections and links URLs through DBHelper, and returns one BookPageModel per page element.
 * doParser calls initXmlParser, which fills the shared dom and root fields, and then walks only
 * the root's direct children. The full-document URL is not written to the database; it is left in
 * the public fullDocumentUrl field for the caller to read after doParser returns.
 */
package air.it.softecspa.SisaCentroSud.parsers;

import air.it.softecspa.SisaCentroSud.db.DBHelper;
import air.it.softecspa.SisaCentroSud.model.BookPageModel;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BookpagesParser {
	
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document dom;
	private Element root;
	public static final String TAG 		= BookpagesParser.class.getName();
	
	/**
	 * Stays null until a fullDocumentUrl element is parsed. It is not reset between calls, so
	 * reusing the parser can show a previous book's value.
	 */
	public String fullDocumentUrl 		= null;


	// - BOOK TAG
	final private String TAG_CREATED 			= 	"created";
	final private String TAG_SECTIONS_URL 		= 	"sectionsUrl";
	final private String TAG_LINKS_URL 			= 	"linksUrl";
	// - /BOOK TAG
	
	// - FULL DOCUMENT TAG
	final private String TAG_FULL_DOCUMENT_URL 	= 	"fullDocumentUrl";
	// - /FULL DOCUMENT TAG
	
	// - PAGE LIST TAG
	final private String TAG_PAGES 				= 	"pages";
	final private String TAG_PAGE 				= 	"page";
		
	final private String TAG_THUMB 				= 	"thumb";
	final private String TAG_URL 				= 	"url";
		
	final private String TAG_ATT_STYLE 			= 	"style";
	final private String TAG_ATT_CAPTION 		= 	"caption";
	final private String TAG_ATT_NUMBER 		= 	"number";
	final private String TAG_ATT_ID 			= 	"id";

	// - /PAGE LIST TAG
	
	public BookpagesParser() {
		// empty contructor
	}
	
	/**
	 * Parses the string into the dom and root fields, with any external entity replaced by empty
	 * input. All failures are logged and swallowed, so a fresh parser keeps root null and doParser
	 * returns an empty list.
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
		} catch (Exception e) {
			// Appending "" turns a null exception message into the text "null".
			Log.e(TAG, e.getMessage()+"");
		}
	}
	
	public Document getDom() {
		return this.dom;
	}
	
	public Element getRootElement(){
		return this.root;
	}
	
	/**
	 * Needs a successfully parsed document; with root null this throws NullPointerException.
	 */
	public NodeList getNodeListByTag(String tag){
		return root.getElementsByTagName(tag);
	}
	
	/*
	 * return an arraylist with the BookPageModel items parsed from the xml
	 * 
	 */
	public ArrayList<BookPageModel> doParser(int bookId, String myXmlString) 
			throws ParserConfigurationException, SAXException, IOException
	{
		// the array list that will be returned
		ArrayList<BookPageModel> results = new ArrayList<BookPageModel>();
		
		// writing received xml to the db
		DBHelper.getInstance().updateBookPagesXml(bookId, myXmlString);

		// initializing xml parser 
		initXmlParser(myXmlString);

		// The raw XML was already stored above, so even unparsable XML is saved for the book
		// before this check returns an empty list.
		if (root != null) {

			NodeList rootChilds = root.getChildNodes();
			
			for(int i=0;i < root.getAttributes().getLength();i++){
				if(root.getAttributes().item(i).getNodeName().trim().compareToIgnoreCase(TAG_ATT_STYLE) == 0){
					// the root style attribute is not used
				}
			}
			
			for(int i=0;i < rootChilds.getLength();i++){

				// CREATED
				if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_CREATED) == 0){
					// the created tag is not used

				}else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_SECTIONS_URL) == 0){
					
					// Each sectionsUrl element triggers its own DB update, so a repeated tag
					// leaves the last value written.
					String bookSectionsUrl = rootChilds.item(i).getTextContent().trim();
					DBHelper.getInstance().updateDbForSections(bookId, bookSectionsUrl);
					
				}else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_LINKS_URL) == 0){
					
					String bookLinksUrl = rootChilds.item(i).getTextContent().trim();
					DBHelper.getInstance().updateDbForLinks(bookId, bookLinksUrl);
					
				}else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_FULL_DOCUMENT_URL) == 0){
					
					// The value is trimmed and only kept in the field, not stored in the database.
					fullDocumentUrl = rootChilds.item(i).getTextContent().trim();
					
				}else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_PAGES) == 0){
					
					// retreiving book pages
					NodeList pagesNodeList = rootChilds.item(i).getChildNodes();
					
					int pageCounter = 1;
					
					for(int j=0;j < pagesNodeList.getLength();j++){
						
						if(pagesNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_PAGE) == 0){
							
							pageCounter++;
							
							// A self-closing page with only attributes has no child nodes and is
							// skipped entirely, so it produces no model.
							if(pagesNodeList.item(j).hasChildNodes()){
								
								String caption 					= null;
								String number 					= null;
								String id 						= null;
								
								String thumbUrl 				= null;
								String url 						= null;
							
 								// retreiving using getAttributes
								for(int k=0;k < pagesNodeList.item(j).getAttributes().getLength();k++){

									// Attribute names are trimmed and compared case-insensitively.
									// Any of caption, number or id may stay null if absent.
									if(pagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_CAPTION) == 0){
										caption = pagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}else if(pagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_NUMBER) == 0){
										number = pagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}else if(pagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID) == 0){
										id = pagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								
								// retreiving page - thumbUrl and pageUrl
								NodeList pageNodeList = pagesNodeList.item(j).getChildNodes();
								
								// Whitespace text nodes match neither name. A repeated thumb or
								// url keeps the last one, and a missing one stays null.
								for(int k=0;k < pageNodeList.getLength();k++){
									if(pageNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_THUMB) == 0){
										thumbUrl = pageNodeList.item(k).getTextContent().trim();
									}else if(pageNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_URL) == 0){
										url = pageNodeList.item(k).getTextContent().trim();
									}
								}
								// creating the page model
								BookPageModel bookPageModel = new BookPageModel(bookId, caption, number, id, thumbUrl,
										url);
								// Pages are added in document order, so the list order matches the
								// XML and not the number attribute.
								results.add(bookPageModel);
							}
						}
					}
				}
			}
			
			return results;
		}else	
			return results;
	}
}
