/*
 * Parses an RSS document string into an RSSFeed of RSSItem objects. doParse applies tag overrides
 * through setTagsRules, parses the string with initXmlParser, then hands the children of every
 * item element to parseItem, which fills title, link, description, publication date and image URL.
 * The tag names for content, date and image are static, so an override stays in force for later
 * calls and other instances until replaced. An item is added to the feed only when its getTitle
 * returns non-null.
 */
package air.it.softecspa.SisaCentroSud.parsers;

import air.it.softecspa.SisaCentroSud.rssreader.RSSFeed;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RSSNewsParser {
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document dom;
	private Element root;
	private RSSFeed rssfeed;
	
	/**
	 * The three changeable names start as description, pubDate and enclosure; title and link are
	 * fixed.
	 */
	private static String TAG_TITLE="title";
	private static String TAG_DESCRIPTION="description";
	private static String TAG_LINK="link";
	private static String DEFAULT_DATE="pubDate";
	private static String DEFAULT_IMAGE="enclosure";

	private static String TAG_CONTENT=TAG_DESCRIPTION;
	private static String TAG_DATE=DEFAULT_DATE;
	private static String TAG_IMAGE=DEFAULT_IMAGE;
	
	
	
	
	/**
	 * Keys a caller puts in the table given to doParse to replace the content, date or image tag
	 * name.
	 */
	public static String TAG_CONTENT_KEY="CUSTOM_DESCR";
	public static String TAG_DATE_KEY="CUSTOM_DATE";
	public static String TAG_IMAGE_KEY="CUSTOM_IMAGE";
	
	private static String TAG=RSSNewsParser.class.getSimpleName();
	/**
	 * Only keys present change anything; an absent key keeps whatever an earlier call set, not the
	 * default.
	 */
	public void setTagsRules(Hashtable<String,String> tags){
		if(tags.containsKey(TAG_DATE_KEY))
			TAG_DATE=tags.get(TAG_DATE_KEY);
		if(tags.containsKey(TAG_IMAGE_KEY))
			TAG_IMAGE=tags.get(TAG_IMAGE_KEY);
		if(tags.containsKey(TAG_CONTENT_KEY))
			TAG_CONTENT=tags.get(TAG_CONTENT_KEY);
	}

	public RSSNewsParser() {

	}

	/**
	 * inizializza il parser XML
	 * 
	 * @param stringFile
	 */
	public void initXmlParser(String stringFile) {
		// Clearing dom and root first means a failed parse leaves root null, which doParse checks
		// before reading any item.
		this.dom = null;
		this.root = null;
		this.factory = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}

		try {
			this.builder = factory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(stringFile));
			this.dom = builder.parse(is);
			this.root = this.dom.getDocumentElement();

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

	public Element getRootElement() {
		return this.root;
	}

	public NodeList getNodeListByTag(String tag) {
		return this.root.getElementsByTagName(tag);

	}
	
	/**
	 * replacer follows String.replaceAll rules, so a dollar sign or backslash in it acts as a
	 * group reference or escape.
	 */
	private String adjustString(String src,String current,String replacer)
	{
			String target=src;
			// current is a regular expression. Html.fromHtml then decodes entities and drops
			// markup, so "a&amp;b<b>c</b>" becomes "a&bc".
			target=target.replaceAll(current, replacer);
			target=Html.fromHtml(target).toString();
			return target;
	}
	
	public RSSFeed doParse(String myXmlString,Context context,Hashtable tagsRule) throws ParserConfigurationException, SAXException, IOException {
		rssfeed=new RSSFeed();
		setTagsRules( tagsRule);
		this.initXmlParser(myXmlString);
		if ((this.root) != null) {
			// getElementsByTagName finds item elements at any depth in document order, for example
			// those inside channel, so no walk of the tree is needed.
			NodeList itemList = this.getNodeListByTag("item");
			for(int i=0;i<itemList.getLength();i++)
			{
				Node current=itemList.item(i);
				if(current.getNodeName().compareToIgnoreCase("item")==0)
				{
					NodeList itemChildList=current.getChildNodes();
					RSSItem rssItem=null;
					try{
						rssItem=parseItem(itemChildList);
					}catch(Exception ex)
					{
						
					}
					// Items without a title are dropped here, so a feed can come back empty but
					// not null when the document parsed.
					if(rssItem.getTitle()!=null)
						rssfeed.addRssItem(rssItem);
				}
			}
			return rssfeed;
		}
		return null;
	}
	public RSSItem parseItem(NodeList childList)
	{
		 RSSItem rssItem=new RSSItem(); 
		 if(TAG_IMAGE==TAG_CONTENT){}
		 for(int i=0;i<childList.getLength();i++)
		 {
			 Node child=childList.item(i);
			 if(child.getNodeType()==Node.ELEMENT_NODE)
			 {
				 // Branches are tried in the order image, date, content, title, link, so a child
				 // matching an earlier tag never reaches a later one: with the content tag set to
				 // title, the title element fills the description, setTitle is never called, and
				 // the item is later dropped.
				 if(child.getNodeName().compareToIgnoreCase(TAG_IMAGE)==0)
				 {
					try{
					// This equals test is case-sensitive while the name match is not, so only the
					// exact default enclosure reads the url attribute; any other image tag is read
					// from its text.
					if(TAG_IMAGE.equals(DEFAULT_IMAGE))
					{
						if(child.hasAttributes() && child.getAttributes().getNamedItem("url")!=null)
						{
							String imageUrl=child.getAttributes().getNamedItem("url").getNodeValue();
							rssItem.setImageUrl(imageUrl);
						}
						
					}else
					{
						String text=child.getTextContent().trim();
						// Text with src= is parsed as HTML and the src of the last img wins; with
						// no base URI given, absUrl yields an empty string for a relative src, and
						// with no img the URL stays empty.
						if(text.contains("src="))
						{
							// take the src of the last img tag in the html
							String imageUrl="";
							org.jsoup.nodes.Document temp=Jsoup.parse(text);
							Elements results = temp.select("img");
						    for (org.jsoup.nodes.Element el : results) {
						        imageUrl=el.absUrl("src");
						    }
						    rssItem.setImageUrl(imageUrl);
						}else
						{
							// Text without src= is used as the image URL as it stands.
							rssItem.setImageUrl(text);
						}					    
					}
					}catch(Exception ex)
					{
						Log.e(TAG,""+ex.getMessage());
					}
				 }else if(child.getNodeName().compareToIgnoreCase(TAG_DATE)==0)
				 {
					
					 try{
						 String rawDate=child.getTextContent().trim();		
						 String malformed_date="";
						 try{
							 // The pattern expects an English RFC 822 style date with day name,
							 // day, month abbreviation, year, time and zone; on success it is
							 // rewritten as day and full Italian month name, dropping year and
							 // time, and on failure the trimmed text is stored unchanged.
							 Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH).parse(rawDate);
							 rawDate = new SimpleDateFormat("dd MMMM",Locale.ITALIAN).format(date);	
						 }catch(Exception ex)
						 {
							 malformed_date += rawDate;
							 try{
								Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH).parse(malformed_date);
								 rawDate = new SimpleDateFormat("dd MMMM",Locale.ITALIAN).format(date);	
							 }catch(Exception ex1)
							 {
								 Log.e("",""+ex.getMessage());
							 }
						 }		
						 rssItem.setPubDate(rawDate);
					} catch(Exception ex)
					{
						Log.e(TAG,""+ex.getMessage());
					}
				 }
				 else if(child.getNodeName().compareToIgnoreCase(TAG_CONTENT)==0)
				 {
					 try{
					 // The description keeps the raw trimmed text, including any markup carried
					 // inside CDATA; no HTML decoding is done here.
					 rssItem.setDescription(child.getTextContent().trim());
					 }catch(Exception ex)
					 {
						Log.e(TAG,""+ex.getMessage()); 
					 }
				 }else if(child.getNodeName().compareToIgnoreCase(TAG_TITLE)==0)
				 {
					 try{
						 rssItem.setTitle(child.getTextContent().trim());	 
					 }catch(Exception ex)
					 {
						Log.e(TAG,""+ex.getMessage()); 
					 }
				 }else if(child.getNodeName().compareToIgnoreCase(TAG_LINK)==0)
				 {
					 try{
						 rssItem.setLink(child.getTextContent().trim());	 
					 }catch(Exception ex)
					 {
						Log.e(TAG,""+ex.getMessage()); 
					 }
				 }
			 }
		 }
		 return rssItem;
	}
	

	
}
