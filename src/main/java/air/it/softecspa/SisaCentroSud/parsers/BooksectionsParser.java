/*
 * Turns a book's section list, given as an XML string, into rows of the section table. doParser
 * parses the string through initXmlParser, walks the root's direct children, and for each section
 * element collects its id attribute and the texts of its caption, pageNumbers, pageIds and feedUrl
 * children. A row tagged with the given book reference is inserted only when DBHelper's
 * isSectionYetInDb returns false for that book and id. The parsed dom and root stay in fields, so
 * getDom, getRootElement and getNodeListByTag reflect the last successful parse.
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

public class BooksectionsParser
{
	/**
	 * All four fields are replaced by initXmlParser; dom and root are null until a parse succeeds.
	 */
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document dom;
	private Element root;

	//TAGS
	private final String TAG_CREATED="created";
	private final String TAG_SECTION="section";
	private final String TAG_CAPTION="caption";
	private final String TAG_PAGENUMBERS="pageNumbers";
	private final String TAG_PAGEIDS="pageIds";
	private final String TAG_FEEDURL="feedUrl";
	
	
	//ATTRIBUTES
	private final String TAG_ATT_ID="id";
	
			
	public BooksectionsParser()
	{

	}
	
	public void initXmlParser(String stringFile)
	{
		// A new factory is made on each call so the entity settings apply to every parse; the
		// empty catch lets parsing go on with the factory's defaults.
		this.factory=DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
		
		// A parse failure is only printed, and dom and root keep their earlier values; on a fresh
		// instance those are null, which is the case doParser tests.
		try {
			this.builder=factory.newDocumentBuilder();
			InputSource is=new InputSource(new StringReader(stringFile));
			this.dom=builder.parse(is);
			this.root=this.dom.getDocumentElement();
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public Document getDom()
	{
		return this.dom;
	}
	
	public Element getRootElement()
	{
		return this.root;
	}
	
	/**
	 * Searches every descendant of root in document order, not only its children; before a
	 * successful parse root is null and this throws NullPointerException.
	 */
	public NodeList getNodeListByTag(String tag)
	{
		return this.root.getElementsByTagName(tag);
		
	}

	/**
	 * Only direct children of root are read, so a nested section is not found. Example:
	 * bookReference 7 and <section id="3"><caption> Intro
	 * </caption><pageNumbers>1-4</pageNumbers></section> give book_reference 7, id "3", caption
	 * "Intro" and page_numbers "1-4"; page_ids and feed_url are left out of the row and take the
	 * table's defaults.
	 */
	public void doParser(String myXmlString, int bookReference) throws ParserConfigurationException, SAXException, IOException
	{
		this.initXmlParser(myXmlString);
		if ((this.root)!=null)
		{
		//check sections
		NodeList rootChilds=this.root.getChildNodes();
		int sectionCounter=1;
		for (int i=0; i<rootChilds.getLength(); i++)
		{
			// Names are compared case-insensitively; text nodes are named #text and match neither
			// tag, so they are skipped along with created.
			if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_CREATED)!=0)
			{			
				if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_SECTION)==0)
				{
					NodeList sectionNodeList=rootChilds.item(i).getChildNodes();
					//define section attribute
					String sectionId=null;
					//define section childs
					String sectionCaption=null;
					String sectionPageNumbers=null;
					String sectionPageIds=null;
					String sectionFeedUrl=null;

					
					sectionCounter++;
					// Attribute names are trimmed and matched case-insensitively; without an id
					// attribute sectionId stays null and the row gets no id value.
					for (int j=0; j< rootChilds.item(i).getAttributes().getLength();j++ )
					{
						if (rootChilds.item(i).getAttributes().item(j).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID)==0)
						{
							sectionId=rootChilds.item(i).getAttributes().item(j).getNodeValue().trim();
						}
					}
					// If a child tag repeats, the later text overwrites the earlier one; every
					// text is trimmed.
					for (int j=0; j<sectionNodeList.getLength();j++)
					{
						if (sectionNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_CAPTION)==0)
						{
								sectionCaption=sectionNodeList.item(j).getTextContent().trim();
						}
						else if (sectionNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_PAGENUMBERS)==0)
						{
								sectionPageNumbers=sectionNodeList.item(j).getTextContent().trim();	
						}
						else if (sectionNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_PAGEIDS)==0)
						{
							sectionPageIds=sectionNodeList.item(j).getTextContent().trim();
						}
						else if (sectionNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_FEEDURL)==0)
						{
							sectionFeedUrl=sectionNodeList.item(j).getTextContent().trim();
						}
						
						
					}
					//save section to db
					if (!DBHelper.getInstance().isSectionYetInDb(bookReference, sectionId))
					{
				        ContentValues sectionContentValue = new ContentValues();
				        sectionContentValue.put("book_reference", bookReference);
						if (sectionId!=null) sectionContentValue.put("id", sectionId);
						if (sectionCaption!=null) sectionContentValue.put("caption", sectionCaption);
						if (sectionPageNumbers!=null) sectionContentValue.put("page_numbers", sectionPageNumbers);
						if (sectionPageIds!=null) sectionContentValue.put("page_ids", sectionPageIds);
						if (sectionFeedUrl!=null) sectionContentValue.put("feed_url", sectionFeedUrl);
						MainApplication.getRepository().getWritableDatabase().insert("section",null, sectionContentValue);							
					}
					
						
				}
			}
		}
		
		}
	}
	
	
	
}
