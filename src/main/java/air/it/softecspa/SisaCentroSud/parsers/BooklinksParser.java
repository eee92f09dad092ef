/*
 * Turns a bookLinks XML string into a DOM and stores its movies, webpages, audios, photo
 * galleries, product links and product list links as SQLite rows through MainApplication's
 * repository. Each of those top-level items also gets an index row in the "links" table, while
 * photos and listed products get none. initXmlParser fills the shared fields dom and root;
 * doParser calls it, then walks root's direct children and dispatches on each element name,
 * compared ignoring case. Each item's placement comes from its attributes and its content from
 * child elements, and DBHelper's existence checks decide whether rows are written. The getters
 * only return what the latest initXmlParser call left behind, so one of the two parse methods must
 * run first.
 */
package air.it.softecspa.SisaCentroSud.parsers;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.content.ContentValues;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Gestisce il parsing della stringa bookLinks
 */
public class BooklinksParser {

	/**
	 * Parser state shared by every method. initXmlParser rewrites factory on each call, but dom
	 * and root change only when parsing succeeds, so after a failed parse they still hold the
	 * previous document, or null if none was ever parsed.
	 */
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document dom;
	/**
	 * The document element. doParser reads only its direct children, and getNodeListByTag fails
	 * with a NullPointerException while it is still null.
	 */
	private Element root;
	
	//created
	private final String TAG_CREATED = "created";
	
	//movies
	private final String TAG_MOVIES = "movies";
	/**
	 * Each plural container tag is matched among root's children, and each singular item tag among
	 * that container's children. doParser compares both with compareToIgnoreCase, so "Movie" or
	 * "MOVIE" match as well.
	 */
	private final String TAG_MOVIE = "movie";
	
	//webpages
	private final String TAG_WEBPAGES="webpages";
	private final String TAG_WEBPAGE="webpage";
	
	//audios
	private final String TAG_AUDIOS="audios";
	private final String TAG_AUDIO="audio";
	
	//photogalleries
	private final String TAG_PHOTOGALLERIES="photogalleries";
	private final String TAG_PHOTOGALLERY="photogallery";
	
	//articles
	private final String TAG_ARTICLES="articles";
	
	//productLinks
	private final String TAG_PRODUCT_LINKS="productLinks";
	/**
	 * Inside a productLink only the last product child counts, since each one overwrites the same
	 * locals.
	 */
	private final String TAG_PRODUCT_LINK="productLink";
	
	//productList
	private final String TAG_PRODUCT_LIST_LINKS="productlistLinks";
	/**
	 * doParser ignores case, so "productListLinks" written with a capital L is matched by this
	 * name too.
	 */
	private final String TAG_PRODUCT_LIST_LINK="productlistLink";
	
	//sourceType
	private final String TAG_SOURCE_TYPE="sourceType";
	//title
	private final String TAG_TITLE="title";
	//url
	private final String TAG_URL="url";
	//photos
	private final String TAG_PHOTOS="photos";
	/**
	 * photo elements sit inside a photos element within a photogallery; each is read for url and
	 * caption and stored in its own row.
	 */
	private final String TAG_PHOTO="photo";
	//caption
	private final String TAG_CAPTION="caption";
	//polyCoords
	private final String TAG_POLYCOORDS="polyCoords";
	//products
	private final String TAG_PRODUCT="product";
	/**
	 * caption and qrcode are read from the children of a product element, while its id comes from
	 * the id attribute below.
	 */
	private final String TAG_QRCODE="qrcode";
	/**
	 * products wraps the list of product elements inside a productlistLink.
	 */
	private final String TAG_PRODUCTS="products";
	// attributi
	private final String TAG_ATT_PAGE_NUMBER="pageNumber";
	/**
	 * Attribute names, trimmed and compared ignoring case. pageNumber, pageId, left and top are
	 * read from every item element, id only from product elements.
	 */
	private final String TAG_ATT_PAGE_ID="pageId";
	private final String TAG_ATT_LEFT="left";
	private final String TAG_ATT_TOP="top";
	private final String TAG_ATT_ID="id";
	
	/**
	 * inizializza il parser con la stringa xml
	 * @param stringFile
	 */
	public void initXmlParser(String stringFile){
		// istanzio il factory
		factory = DocumentBuilderFactory.newInstance();
		// niente DOCTYPE (entita' esterne), dove il parser lo supporta
		try {
			// The feature name is understood by Xerces-based parsers. When accepted, any input
			// with a DOCTYPE declaration fails in parse with a SAXException. When refused, the
			// exception is swallowed and parsing proceeds with the factory's defaults.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature non supportata dal parser
		}
		// Every failure below is printed and swallowed, so callers learn of it only through dom
		// and root, which keep their earlier values; a malformed string never throws out of this
		// method.
		try {
			//istanzio il builder
			builder = factory.newDocumentBuilder();
			//istanzio il file InputSource
			InputSource is = new InputSource(new StringReader(stringFile));
			//assegno il file al builder
			dom = builder.parse(is);
			//ottengo il rootElement del file
			root = dom.getDocumentElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * No setup happens here: dom and root stay null until initXmlParser or doParser runs.
	 */
	public BooklinksParser() {
	}
	
	/**
	 * 
	 * @return Document: il dom parserizzato
	 */
	public Document getDom(){
		// The document from the last successful parse, or null before any.
		return dom;
		
	}
	
	/**
	 * 
	 * @return Element: il root del parser
	 */
	public Element getRootElement(){
		// The element the last successful parse produced, the same one doParser walks.
		return root;
		
	}
	
	/**
	 * dato un nome di un tag, ritorna i nodi con quel tag
	 * @param Tag
	 * @return NodeList
	 */
	public NodeList getNodeListByTag(String tag){
		// getElementsByTagName searches every descendant of root in document order, not just its
		// children. It matches the name exactly, unlike doParser's case-insensitive checks. root
		// must be non-null.
		return this.root.getElementsByTagName(tag);
	}	
	
	
	/**
	 * fa il parsing di una stringa in formato bookLinks
	 * @param myXmlString
	 * @param bookReference
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void doParser(String myXmlString, String bookReference) throws ParserConfigurationException, SAXException, IOException{
		
		// Parses the string into the shared dom and root fields; parse errors are caught there
		// rather than thrown to this method's caller.
		initXmlParser(myXmlString);
		if(root!=null){
			// getChildNodes also returns whitespace text nodes and comments. Their names, such as
			// "#text", match no tag and fall through every branch, and the same holds for each
			// nested child loop below.
			NodeList rootChilds = root.getChildNodes();
			
			// Containers are handled in document order, and a container name that repeats is
			// processed each time it appears.
			for(int i=0; i<rootChilds.getLength(); i++){
				// created carries nothing stored here and is skipped, as is articles further down.
				if(rootChilds.item(i).getNodeName().compareToIgnoreCase(this.TAG_CREATED )== 0){
					// non faccio niente
				}
				else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(this.TAG_MOVIES )== 0){
					NodeList moviesNodeList = rootChilds.item(i).getChildNodes();
					int moviesCounter=1;
					for(int j=0; j<moviesNodeList.getLength(); j++){
						// Only movie children count; any other element name inside movies is
						// ignored.
						if(moviesNodeList.item(j).getNodeName().compareToIgnoreCase(this.TAG_MOVIE )== 0){
							moviesCounter++;
							// Reset per movie, so a field absent from this element stays null
							// instead of inheriting the previous movie's value.
							String moviePageNumer=null;
							String moviePageId = null;
							String movieLeft=null;
							String movieTop=null;
							String movieSourceType=null;
							String movieTitle=null;
							String movieUrl=null;
							// Attributes are read only inside this check. A movie with no child
							// nodes, such as an empty element carrying only attributes, keeps
							// every field null and still goes on to the existence check and the
							// inserts.
							if(moviesNodeList.item(j).hasChildNodes()){
								int k;
								// getAttributes is non-null here because the node matched an
								// element name. Each attribute name is trimmed and matched
								// ignoring case, and its trimmed value kept: for pageId="12"
								// left=" 40 ", moviePageId becomes "12" and movieLeft "40".
								for(k=0; k< moviesNodeList.item(j).getAttributes().getLength(); k++){ 
									if(moviesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_NUMBER)== 0){
										moviePageNumer = moviesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (moviesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_ID)== 0){
										moviePageId = moviesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(moviesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_LEFT)== 0){
										movieLeft = moviesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(moviesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_TOP)== 0){
										movieTop = moviesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								// If a child tag repeats, the last one wins. getTextContent joins
								// the text of the whole subtree, so markup nested inside url ends
								// up as plain text.
								NodeList movieNodeList = moviesNodeList.item(j).getChildNodes();
								for(k=0; k<movieNodeList.getLength(); k++){
									if(movieNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_SOURCE_TYPE)== 0){
										movieSourceType = movieNodeList.item(k).getTextContent().trim();
									}
									else if(movieNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_TITLE)== 0){
										movieTitle = movieNodeList.item(k).getTextContent().trim();
									}
									else if(movieNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_URL)== 0){
										movieUrl = movieNodeList.item(k).getTextContent().trim();
									}
								}
							}
							//scrivo nel database l'oggetto movie
							if(!DBHelper.getInstance().isMovieYetInDb(bookReference, moviePageId, movieTitle)){
								// Reached only when isMovieYetInDb finds no stored movie for this
								// book reference, page id and title, so parsing the same string
								// twice adds no second copy; null keys are passed through
								// unchanged. Each field is put only when non-null, leaving absent
								// columns to the table's own default.
								ContentValues movieContentValue = new ContentValues();
								if(bookReference != null){
									movieContentValue.put("book_reference", bookReference);
								}
								if(moviePageId != null){
									movieContentValue.put("page_id", moviePageId);
								}
								if(moviePageNumer != null){
									movieContentValue.put("page_number", moviePageNumer);
								}
								if(movieLeft != null){
									movieContentValue.put("left", movieLeft);
								}
								if(movieTop != null){
									movieContentValue.put("top", movieTop);
								}
								if(movieSourceType != null){
									movieContentValue.put("source_type", movieSourceType);
								}
								if(movieTitle != null){
									movieContentValue.put("title", movieTitle);
								}
								if(movieUrl != null){
									movieContentValue.put("url", movieUrl);
								}
								// SQLiteDatabase.insert returns the new row id, or -1 when the
								// insert fails, and that value is copied into the links row below
								// either way.
								long rowId = MainApplication.getRepository().getWritableDatabase().insert("movie", null, movieContentValue);
								
								// The links row repeats the item's placement fields, so one table
								// holds page and position for items of every kind.
								ContentValues generalContentValue = new ContentValues();
								if(bookReference != null){
									generalContentValue.put("book_reference", bookReference);
								}
								if(moviePageId != null){
									generalContentValue.put("page_id", moviePageId);
								}
								if(moviePageNumer != null){
									generalContentValue.put("page_number", moviePageNumer);
								}
								if(movieLeft != null){
									generalContentValue.put("left", movieLeft);
								}
								if(movieTop != null){
									generalContentValue.put("top", movieTop);
								}
								// Type codes written by this class: 0 movie, 1 webpage, 2 audio, 3
								// photogallery, 5 productLink, 6 productlistLink. Nothing here
								// writes 4.
								generalContentValue.put("type", 0);
								// Points back to the row just inserted into the movie table, which
								// is how a links row leads to its detail row.
								generalContentValue.put("id_on_links_table",rowId);
								// The two inserts are separate calls with no transaction in this
								// method, so a failure in this one leaves the movie row without a
								// links entry.
								MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}	
					}
				}
				else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(this.TAG_WEBPAGES )== 0){
					NodeList webpagesNodeList = rootChilds.item(i).getChildNodes();
					int webpagesCounter=1;
					for(int j=0; j<webpagesNodeList.getLength(); j++){
						// Same walk as movies, except that a webpage has no sourceType; results go
						// to the webpage table.
						if(webpagesNodeList.item(j).getNodeName().compareToIgnoreCase(this.TAG_WEBPAGE )== 0){
							webpagesCounter++;
							String webpagePageNumer=null;
							String webpagePageId = null;
							String webpageLeft=null;
							String webpageTop=null;
							String webpageTitle=null;
							String webpageUrl=null;
							if(webpagesNodeList.item(j).hasChildNodes()){
								int k;
								for(k=0; k< webpagesNodeList.item(j).getAttributes().getLength(); k++){ 
									if(webpagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_NUMBER)== 0){
										webpagePageNumer = webpagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (webpagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_ID)== 0){
										webpagePageId = webpagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(webpagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_LEFT)== 0){
										webpageLeft = webpagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(webpagesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_TOP)== 0){
										webpageTop = webpagesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								NodeList webpageNodeList = webpagesNodeList.item(j).getChildNodes();
								for(k=0; k<webpageNodeList.getLength(); k++){
									// Only title and url are read, so a sourceType child here is
									// ignored.
									if(webpageNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_TITLE)== 0){
										webpageTitle = webpageNodeList.item(k).getTextContent().trim();
									}
									else if(webpageNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_URL)== 0){
										webpageUrl = webpageNodeList.item(k).getTextContent().trim();
									}
								}
							}
							//scrivo nel database l'oggetto webpage
							if(!DBHelper.getInstance().isWebpageYetInDb(bookReference, webpagePageId, webpageTitle)){
								// Reached only when isWebpageYetInDb finds no match on book
								// reference, page id and title.
								ContentValues webpageContentValue = new ContentValues();
								if(bookReference != null){
									webpageContentValue.put("book_reference", bookReference);
								}
								if(webpagePageId != null){
									webpageContentValue.put("page_id", webpagePageId);
								}
								if(webpagePageNumer != null){
									webpageContentValue.put("page_number", webpagePageNumer);
								}
								if(webpageLeft != null){
									webpageContentValue.put("left", webpageLeft);
								}
								if(webpageTop != null){
									webpageContentValue.put("top", webpageTop);
								}
								if(webpageTitle != null){
									webpageContentValue.put("title", webpageTitle);
								}
								if(webpageUrl != null){
									webpageContentValue.put("url", webpageUrl);
								}
								// Stored in the webpage table; the returned row id, or -1 on
								// failure, becomes id_on_links_table below.
								long rowId = MainApplication.getRepository().getWritableDatabase().insert("webpage", null, webpageContentValue);

								ContentValues generalContentValue = new ContentValues();
								if(bookReference != null){
									generalContentValue.put("book_reference", bookReference);
								}
								if(webpagePageId != null){
									generalContentValue.put("page_id", webpagePageId);
								}
								if(webpagePageNumer != null){
									generalContentValue.put("page_number", webpagePageNumer);
								}
								if(webpageLeft != null){
									generalContentValue.put("left", webpageLeft);
								}
								if(webpageTop != null){
									generalContentValue.put("top", webpageTop);
								}
								// Type 1 marks a webpage in the links table.
								generalContentValue.put("type", 1);
								generalContentValue.put("id_on_links_table",rowId);
								MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}	
					}
				}
				else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(this.TAG_AUDIOS )== 0){
					NodeList audiosNodeList = rootChilds.item(i).getChildNodes();
					int audiosCounter=1;
					for(int j=0; j<audiosNodeList.getLength(); j++){
						// Handled exactly like movies, with the same seven fields, but stored in
						// the audio table and indexed with type 2.
						if(audiosNodeList.item(j).getNodeName().compareToIgnoreCase(this.TAG_AUDIO )== 0){
							audiosCounter++;
							String audioPageNumer=null;
							String audioPageId = null;
							String audioLeft=null;
							String audioTop=null;
							String audioSourceType=null;
							String audioTitle=null;
							String audioUrl=null;
							if(audiosNodeList.item(j).hasChildNodes()){
								int k;
								for(k=0; k< audiosNodeList.item(j).getAttributes().getLength(); k++){ 
									if(audiosNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_NUMBER)== 0){
										audioPageNumer = audiosNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (audiosNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_ID)== 0){
										audioPageId = audiosNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(audiosNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_LEFT)== 0){
										audioLeft = audiosNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(audiosNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_TOP)== 0){
										audioTop = audiosNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								NodeList audioNodeList = audiosNodeList.item(j).getChildNodes();
								for(k=0; k<audioNodeList.getLength(); k++){
									if(audioNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_SOURCE_TYPE)== 0){
										audioSourceType = audioNodeList.item(k).getTextContent().trim();
									}
									else if(audioNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_TITLE)== 0){
										audioTitle = audioNodeList.item(k).getTextContent().trim();
									}
									else if(audioNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_URL)== 0){
										audioUrl = audioNodeList.item(k).getTextContent().trim();
									}
								}
							}
							//scrivo nel database l'oggetto audio
							if(!DBHelper.getInstance().isAudioYetInDb(bookReference, audioPageId, audioTitle)){
								// Existence is checked on book reference, page id and title
								// through isAudioYetInDb.
								ContentValues audioContentValue = new ContentValues();
								if(bookReference != null){
									audioContentValue.put("book_reference", bookReference);
								}
								if(audioPageId != null){
									audioContentValue.put("page_id", audioPageId);
								}
								if(audioPageNumer != null){
									audioContentValue.put("page_number", audioPageNumer);
								}
								if(audioLeft != null){
									audioContentValue.put("left", audioLeft);
								}
								if(audioTop != null){
									audioContentValue.put("top", audioTop);
								}
								if(audioSourceType != null){
									audioContentValue.put("source_type", audioSourceType);
								}
								if(audioTitle != null){
									audioContentValue.put("title", audioTitle);
								}
								if(audioUrl != null){
									audioContentValue.put("url", audioUrl);
								}
								// The audio row id links the index row below to this table.
								long rowId = MainApplication.getRepository().getWritableDatabase().insert("audio", null, audioContentValue);

								ContentValues generalContentValue = new ContentValues();
								if(bookReference != null){
									generalContentValue.put("book_reference", bookReference);
								}
								if(audioPageId != null){
									generalContentValue.put("page_id", audioPageId);
								}
								if(audioPageNumer != null){
									generalContentValue.put("page_number", audioPageNumer);
								}
								if(audioLeft != null){
									generalContentValue.put("left", audioLeft);
								}
								if(audioTop != null){
									generalContentValue.put("top", audioTop);
								}
								generalContentValue.put("type", 2);
								generalContentValue.put("id_on_links_table",rowId);
								MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
								}
						}	
					}
				}
				else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(this.TAG_PHOTOGALLERIES )== 0){
					NodeList photogalleriesNodeList = rootChilds.item(i).getChildNodes();
					int photogallerisCounter=1;
					for(int j=0; j<photogalleriesNodeList.getLength(); j++){
						// A gallery row stores placement and title, while its photos go to a
						// separate table as the gallery's children are scanned.
						if(photogalleriesNodeList.item(j).getNodeName().compareToIgnoreCase(this.TAG_PHOTOGALLERY )== 0){
							photogallerisCounter++;
							String photogalleryPageNumer=null;
							String photogalleryPageId = null;
							String photogalleryLeft=null;
							String photogalleryTop=null;
							String photogalleryTitle=null;
							if(photogalleriesNodeList.item(j).hasChildNodes()){
								int k;
								for(k=0; k< photogalleriesNodeList.item(j).getAttributes().getLength(); k++){ 
									if(photogalleriesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_NUMBER)== 0){
										photogalleryPageNumer = photogalleriesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (photogalleriesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_ID)== 0){
										photogalleryPageId = photogalleriesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(photogalleriesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_LEFT)== 0){
										photogalleryLeft = photogalleriesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(photogalleriesNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_TOP)== 0){
										photogalleryTop = photogalleriesNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								// pageId comes from the attributes read just above, so it is
								// already set when the photos below are stored, wherever the title
								// sits among the children.
								NodeList photogalleryNodeList = photogalleriesNodeList.item(j).getChildNodes();
								for(k=0; k<photogalleryNodeList.getLength(); k++){
									if(photogalleryNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_TITLE)== 0){
										photogalleryTitle = photogalleryNodeList.item(k).getTextContent().trim();
									}
									else if(photogalleryNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_PHOTOS)== 0){
										//faccio il parsing di quelle fotografie appartenenti a questa photogallery
										NodeList photosNodeList = photogalleryNodeList.item(k).getChildNodes();
										// Each photo is checked and inserted immediately, before
										// the gallery's own existence check, so photos can be
										// added for a gallery that is already stored.
										for(int l=0; l<photosNodeList.getLength(); l++){
											if(photosNodeList.item(l).getNodeName().compareToIgnoreCase(this.TAG_PHOTO)== 0){
												// Reset per photo; a photo without url or caption
												// has nothing put for that column.
												String photogalleryPhotoCaption = null;
												String photogalleryPhotoUrl = null;
												NodeList photoNodeList = photosNodeList.item(l).getChildNodes();
												for(int m=0; m<photoNodeList.getLength(); m++){
													if(photoNodeList.item(m).getNodeName().compareToIgnoreCase(this.TAG_URL)== 0){
														photogalleryPhotoUrl = photoNodeList.item(m).getTextContent().trim();
													}
													else if(photoNodeList.item(m).getNodeName().compareToIgnoreCase(this.TAG_CAPTION)== 0){
														photogalleryPhotoCaption = photoNodeList.item(m).getTextContent().trim();
													}
												}
												//scrivo nel database l'oggetto photo
												if(!DBHelper.getInstance().isPhotoYetInDb(photogalleryPhotoCaption, photogalleryPageId)){
													// isPhotoYetInDb keys on caption and page id only,
													// so two photos with the same caption on one page
													// are stored once; null captions are passed as they
													// are.
													ContentValues photoContentValue = new ContentValues();
													if(photogalleryPageId != null){
														photoContentValue.put("page_id", photogalleryPageId);
													}
													if(photogalleryPhotoCaption != null){
														photoContentValue.put("caption", photogalleryPhotoCaption);
													}
													if(photogalleryPhotoUrl != null){
														photoContentValue.put("url", photogalleryPhotoUrl);
													}
													// The photo row holds only page_id, caption and url,
													// with no book reference, no gallery row id and no
													// links row, so photos relate to their gallery only
													// through page_id.
													MainApplication.getRepository().getWritableDatabase().insert("photogalleryPhoto", null, photoContentValue);
												}
											}
										}
									}
								}
							}
							//scrivo nel database l'oggetto photogallery
							if(!DBHelper.getInstance().isPhotogalleryYetInDb(bookReference, photogalleryPageId, photogalleryTitle)){
								// Checked on book reference, page id and title through
								// isPhotogalleryYetInDb, whether or not any photo was inserted
								// above.
								ContentValues photogalleryContentValue = new ContentValues();
								if(bookReference != null){
									photogalleryContentValue.put("book_reference", bookReference);
								}
								if(photogalleryPageId != null){
									photogalleryContentValue.put("page_id", photogalleryPageId);
								}
								if(photogalleryPageNumer != null){
									photogalleryContentValue.put("page_number", photogalleryPageNumer);
								}
								if(photogalleryLeft != null){
									photogalleryContentValue.put("left", photogalleryLeft);
								}
								if(photogalleryTop != null){
									photogalleryContentValue.put("top", photogalleryTop);
								}
								if(photogalleryTitle != null){
									photogalleryContentValue.put("title", photogalleryTitle);
								}
								// The photogallery row id feeds id_on_links_table, with type 3,
								// below.
								long rowId = MainApplication.getRepository().getWritableDatabase().insert("photogallery", null, photogalleryContentValue);

								ContentValues generalContentValue = new ContentValues();
								if(bookReference != null){
									generalContentValue.put("book_reference", bookReference);
								}
								if(photogalleryPageId != null){
									generalContentValue.put("page_id", photogalleryPageId);
								}
								if(photogalleryPageNumer != null){
									generalContentValue.put("page_number", photogalleryPageNumer);
								}
								if(photogalleryLeft != null){
									generalContentValue.put("left", photogalleryLeft);
								}
								if(photogalleryTop != null){
									generalContentValue.put("top", photogalleryTop);
								}
								generalContentValue.put("type", 3);
								generalContentValue.put("id_on_links_table",rowId);
								MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}	
					}
				}
				else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(this.TAG_ARTICLES )== 0){
					// non faccio niente
				}
				else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(this.TAG_PRODUCT_LINKS )== 0){
					NodeList productLinksNodeList = rootChilds.item(i).getChildNodes();
					int productLinksCounter=1;
					for(int j=0; j<productLinksNodeList.getLength(); j++){
						// A productLink stores placement, polyCoords and one product's id, caption
						// and qrcode in the productLink table, indexed with type 5.
						if(productLinksNodeList.item(j).getNodeName().compareToIgnoreCase(this.TAG_PRODUCT_LINK )== 0){
							productLinksCounter++;
							String productLinkPageNumer=null;
							String productLinkPageId = null;
							String productLinkLeft=null;
							String productLinkTop=null;
							String productLinkPolyCoords=null;
							//product
							String productLinkProductId=null;
							String productLinkProductCaption=null;
							String productLinkProductQrcode=null;
							if(productLinksNodeList.item(j).hasChildNodes()){
								int k;
								for(k=0; k< productLinksNodeList.item(j).getAttributes().getLength(); k++){ 
									if(productLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_NUMBER)== 0){
										productLinkPageNumer = productLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (productLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_ID)== 0){
										productLinkPageId = productLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(productLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_LEFT)== 0){
										productLinkLeft = productLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(productLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_TOP)== 0){
										productLinkTop = productLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								NodeList productLinkNodeList = productLinksNodeList.item(j).getChildNodes();
								for(k=0; k<productLinkNodeList.getLength(); k++){
									// polyCoords is kept as the trimmed text exactly as written;
									// no coordinate parsing happens here.
									if(productLinkNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_POLYCOORDS)== 0){
										productLinkPolyCoords = productLinkNodeList.item(k).getTextContent().trim();
									}
									else if(productLinkNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_PRODUCT)== 0){
										// The product's id attribute. With several product
										// children, each overwrites id, caption and qrcode, but a
										// later product lacking a field leaves the earlier
										// product's value in place.
										for(int l=0; l< productLinkNodeList.item(k).getAttributes().getLength(); l++){ 
											if(productLinkNodeList.item(k).getAttributes().item(l).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_ID)== 0){
												productLinkProductId = productLinkNodeList.item(k).getAttributes().item(l).getNodeValue().trim();
											}
										}
										
										// caption and qrcode are the product's child elements,
										// read as trimmed text like the other fields.
										NodeList productNodeList = productLinkNodeList.item(k).getChildNodes();
										for(int l=0; l<productNodeList.getLength(); l++){
											if(productNodeList.item(l).getNodeName().compareToIgnoreCase(this.TAG_CAPTION)== 0){
												productLinkProductCaption = productNodeList.item(l).getTextContent().trim();
											}
											else if(productNodeList.item(l).getNodeName().compareToIgnoreCase(this.TAG_QRCODE)== 0){
												productLinkProductQrcode = productNodeList.item(l).getTextContent().trim();
											}
										}
									}
								}
							}
							//scrivo nel database l'oggetto productLink
							if(!DBHelper.getInstance().isProductLinkYetInDb(bookReference, productLinkPageId, productLinkPageId)){
								// Product values are flattened into product_id, product_caption
								// and product_qrcode columns of this same row; this kind has no
								// separate product table.
								ContentValues productLinkContentValue = new ContentValues();
								if(bookReference != null){
									productLinkContentValue.put("book_reference", bookReference);
								}
								if(productLinkPageId != null){
									productLinkContentValue.put("page_id", productLinkPageId);
								}
								if(productLinkPageNumer != null){
									productLinkContentValue.put("page_number", productLinkPageNumer);
								}
								if(productLinkLeft != null){
									productLinkContentValue.put("left", productLinkLeft);
								}
								if(productLinkTop != null){
									productLinkContentValue.put("top", productLinkTop);
								}
								if(productLinkPolyCoords != null){
									productLinkContentValue.put("poly_coords", productLinkPolyCoords);
								}
								if(productLinkProductId != null){
									productLinkContentValue.put("product_id", productLinkProductId);
								}
								if(productLinkProductCaption != null){
									productLinkContentValue.put("product_caption", productLinkProductCaption);
								}
								if(productLinkProductQrcode != null){
									productLinkContentValue.put("product_qrcode", productLinkProductQrcode);
								}
								// The productLink row id, or -1 on failure, goes into the links
								// row below.
								long rowId = MainApplication.getRepository().getWritableDatabase().insert("productLink", null, productLinkContentValue);

								ContentValues generalContentValue = new ContentValues();
								if(bookReference != null){
									generalContentValue.put("book_reference", bookReference);
								}
								if(productLinkPageId != null){
									generalContentValue.put("page_id", productLinkPageId);
								}
								if(productLinkPageNumer != null){
									generalContentValue.put("page_number", productLinkPageNumer);
								}
								if(productLinkLeft != null){
									generalContentValue.put("left", productLinkLeft);
								}
								if(productLinkTop != null){
									generalContentValue.put("top", productLinkTop);
								}
								// Type 5 marks a productLink in the links table.
								generalContentValue.put("type", 5);
								generalContentValue.put("id_on_links_table",rowId);
								MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}
					}
				}
				else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(this.TAG_PRODUCT_LIST_LINKS )== 0){
					NodeList productListLinksNodeList = rootChilds.item(i).getChildNodes();
					int productListLinksCounter=1;
					for(int j=0; j<productListLinksNodeList.getLength(); j++){
						// A productlistLink stores placement, polyCoords and title, while each
						// product in its products child is written to productlistLinkProduct as it
						// is read.
						if(productListLinksNodeList.item(j).getNodeName().compareToIgnoreCase(this.TAG_PRODUCT_LIST_LINK )== 0){
							// Reset per list link so values from the previous one do not carry
							// over.
							String productlistLinksPageNumer=null;
							String productlistLinksPageId = null;
							String productlistLinksLeft=null;
							String productlistLinksTop=null;
							String productlistLinksPolyCoords=null;
							String productlistLinksTitle=null;
							productListLinksCounter++;
							if(productListLinksNodeList.item(j).hasChildNodes()){
								int k;
								for(k=0; k< productListLinksNodeList.item(j).getAttributes().getLength(); k++){ 
									if(productListLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_NUMBER)== 0){
										productlistLinksPageNumer = productListLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if (productListLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_PAGE_ID)== 0){
										productlistLinksPageId = productListLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(productListLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_LEFT)== 0){
										productlistLinksLeft = productListLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
									else if(productListLinksNodeList.item(j).getAttributes().item(k).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_TOP)== 0){
										productlistLinksTop = productListLinksNodeList.item(j).getAttributes().item(k).getNodeValue().trim();
									}
								}
								NodeList productListLinkNodeList = productListLinksNodeList.item(j).getChildNodes();
								for(k=0; k<productListLinkNodeList.getLength(); k++){
									if(productListLinkNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_POLYCOORDS)== 0){
										productlistLinksPolyCoords = productListLinkNodeList.item(k).getTextContent().trim();
									}
									else if(productListLinkNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_TITLE)== 0){
										productlistLinksTitle = productListLinkNodeList.item(k).getTextContent().trim();
									}
									else if(productListLinkNodeList.item(k).getNodeName().compareToIgnoreCase(this.TAG_PRODUCTS)== 0){
										// Unlike productLink, every product here gets its own row,
										// with its fields reset per product at the top of the loop
										// below.
										NodeList productsNodeList = productListLinkNodeList.item(k).getChildNodes();
										// product della list
										for(int l=0; l<productsNodeList.getLength(); l++){
											if(productsNodeList.item(l).getNodeName().compareToIgnoreCase(this.TAG_PRODUCT)== 0){
												String productlistLinksProductId=null;
												String productlistLinksProductCaption=null;
												String productlistLinksProductQrcode=null;
												// The product's id attribute, trimmed; when missing
												// it stays null and the id column is not set.
												for(int m=0; m< productsNodeList.item(l).getAttributes().getLength(); m++){ 
													if(productsNodeList.item(l).getAttributes().item(m).getNodeName().trim().compareToIgnoreCase(this.TAG_ATT_ID)== 0){
														productlistLinksProductId = productsNodeList.item(l).getAttributes().item(m).getNodeValue().trim();
													}
												}
												NodeList productNodeList = productsNodeList.item(l).getChildNodes();
												for(int m=0; m<productNodeList.getLength(); m++){
													if(productNodeList.item(m).getNodeName().compareToIgnoreCase(this.TAG_CAPTION)== 0){
														productlistLinksProductCaption = productNodeList.item(m).getTextContent().trim();
													}
													else if(productNodeList.item(m).getNodeName().compareToIgnoreCase(this.TAG_QRCODE)== 0){
														productlistLinksProductQrcode = productNodeList.item(m).getTextContent().trim();
													}
												}
												//scrivo nel database l'oggetto product_list_link_product
												if(!DBHelper.getInstance().isProductListLinkProductYetInDb(productlistLinksProductCaption, productlistLinksPageId)){
													// isProductListLinkProductYetInDb keys on caption
													// and page id only, so the same caption on the same
													// page is stored once even across different list
													// links. These rows carry no book reference and no
													// list-link row id.
													ContentValues productlistLinkProductContentValue = new ContentValues();
													if(productlistLinksPageId != null){
														productlistLinkProductContentValue.put("page_id", productlistLinksPageId);
													}
													if(productlistLinksProductId != null){
														productlistLinkProductContentValue.put("id", productlistLinksProductId);
													}
													if(productlistLinksProductCaption != null){
														productlistLinkProductContentValue.put("caption", productlistLinksProductCaption);
													}
													if(productlistLinksProductQrcode != null){
														productlistLinkProductContentValue.put("qrcode", productlistLinksProductQrcode);
													}
													// Inserted before the list link itself, as with
													// photos, and with no links-table row.
													MainApplication.getRepository().getWritableDatabase().insert("productlistLinkProduct", null, productlistLinkProductContentValue);
												}
											}
										}
									}
								}
							}
							//scrivo nel database l'oggetto product_list_link
							if(!DBHelper.getInstance().isProductListLinkYetInDb(bookReference, productlistLinksPageId, productlistLinksTitle)){
								// Checked on book reference, page id and title through
								// isProductListLinkYetInDb.
								ContentValues productlistLinkContentValue = new ContentValues();
								if(bookReference != null){
									productlistLinkContentValue.put("book_reference", bookReference);
								}
								if(productlistLinksPageId != null){
									productlistLinkContentValue.put("page_id", productlistLinksPageId);
								}
								if(productlistLinksPageNumer != null){
									productlistLinkContentValue.put("page_number", productlistLinksPageNumer);
								}
								if(productlistLinksLeft != null){
									productlistLinkContentValue.put("left", productlistLinksLeft);
								}
								if(productlistLinksTop != null){
									productlistLinkContentValue.put("top", productlistLinksTop);
								}
								if(productlistLinksPolyCoords != null){
									productlistLinkContentValue.put("poly_coords", productlistLinksPolyCoords);
								}
								if(productlistLinksTitle != null){
									productlistLinkContentValue.put("title", productlistLinksTitle);
								}
								// The productlistLink row id feeds id_on_links_table, with type 6,
								// below.
								long rowId = MainApplication.getRepository().getWritableDatabase().insert("productlistLink", null, productlistLinkContentValue);

								ContentValues generalContentValue = new ContentValues();
								if(bookReference != null){
									generalContentValue.put("book_reference", bookReference);
								}
								if(productlistLinksPageId != null){
									generalContentValue.put("page_id", productlistLinksPageId);
								}
								if(productlistLinksPageNumer != null){
									generalContentValue.put("page_number", productlistLinksPageNumer);
								}
								if(productlistLinksLeft != null){
									generalContentValue.put("left", productlistLinksLeft);
								}
								if(productlistLinksTop != null){
									generalContentValue.put("top", productlistLinksTop);
								}
								generalContentValue.put("type", 6);
								generalContentValue.put("id_on_links_table",rowId);
								MainApplication.getRepository().getWritableDatabase().insert("links", null, generalContentValue);
							}
						}
					}
				}
			}
		}
		
	}

}
