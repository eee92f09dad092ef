package air.it.softecspa.SisaCentroSud.parsers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SearchResponseParser {
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document dom;
	private Element root;
	
	private final String TAG_RESULT = "result";
	private final String TAG_DOC = "doc";
	private final String TAG_LST = "lst";
	private final String TAG_STR = "str";
	private final String TAG_INT = "int";
	private final String TAG_FLOAT = "float";
	private final String TAG_DATE = "date";
	private final String TAG_ARR = "arr";
	private final String TAG_ATT_NAME = "name";
	private final String TAG_ATT_NUMFOUND = "numFound";
	private final String TAG_ATT_START = "start";
	public String resultName ="";
	public String resultNumFound ="";
	public String resultStart ="";
	
	
	public void initXmlParser(String stringFile)
	{
		factory = DocumentBuilderFactory.newInstance();
		// The entity features are set in their own try, so a parser that rejects them still parses
		// the response.
		try
		{
			// keep external entities out of the parsed response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Parse failures are only printed, so dom and root keep whatever they held before; callers
		// check root instead of catching.
		try 
		{
			builder = factory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(stringFile));
			dom = builder.parse(is);
			root = dom.getDocumentElement();			
			
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (SAXException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Document getDom()
	{
		return dom;
	}
	
	public Element getRootElement()
	{
		return root;			
	}
	
	/**
	 * Needs a parse that set root first, since root is dereferenced; it searches all descendants,
	 * not only direct children.
	 */
	public NodeList getNodeListByTag(String tag)
	{
		return root.getElementsByTagName(tag);	
	}
	
	/**
	 * Metodo di parsing del risultato. Questo metodo effettua il parsing dei campi
	 * del risultato xml in base al tipo dell'elemento e non al nome.
	 * @param myXmlString: il risultato in formato xml;
	 * @return ArrayList<HashMap>: ogni elemento della lista viene rappresentato come 
	 * 	un hash map ad esempio {{key,value}{key,value}....}, con la chiave presa
	 * 	dall'attributo name del campo (stringa, float, intero, data, array)
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	
	public ArrayList<HashMap<String,String>> doParser(String  myXmlString) throws ParserConfigurationException, SAXException, IOException
	{		
		// Stays null, and is returned as null, when the root has no result child; an empty list
		// means a result element with no doc children.
		ArrayList<HashMap<String, String>> result = null;
		HashMap<String,String> doc;
		initXmlParser(myXmlString);
		if(root!=null)
		{
			NodeList rootChilds = root.getChildNodes();
			for(int i = 0;i<rootChilds.getLength();i++)
			{
				// Names are compared ignoring case, so RESULT or Doc also match; whitespace text
				// nodes are named #text and fall through.
				if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_RESULT)==0)
				{
					NodeList resultNodeList = rootChilds.item(i).getChildNodes();//restituisce una lista di oggetti doc
					result = new ArrayList<HashMap<String,String>>();
					//Prende gli attributi del risultato;
					int j = 0;
					// Only the name, numFound and start attributes are read, trimmed and kept as
					// strings in the public fields.
					for(j=0;j<rootChilds.item(i).getAttributes().getLength();j++)
					{
						if(rootChilds.item(i).getAttributes().item(j).getNodeName().trim().compareToIgnoreCase(TAG_ATT_NAME)==0)
							this.resultName = rootChilds.item(i).getAttributes().item(j).getNodeValue().trim();
						else if(rootChilds.item(i).getAttributes().item(j).getNodeName().trim().compareToIgnoreCase(TAG_ATT_NUMFOUND)==0)
							this.resultNumFound = rootChilds.item(i).getAttributes().item(j).getNodeValue().trim();
						else if(rootChilds.item(i).getAttributes().item(j).getNodeName().trim().compareToIgnoreCase(TAG_ATT_START)==0)
							this.resultStart = rootChilds.item(i).getAttributes().item(j).getNodeValue().trim();	
					}
					//first level childnodes of item(i) must be DOCs
					for( j=0; j<resultNodeList.getLength();j++)
					{
						if((resultNodeList.item(j).getNodeName()).compareToIgnoreCase(TAG_DOC)==0)
						{
							//second level childnodes of item(i) is docNodeList now we have to analize every doc element
							NodeList docNodeList = resultNodeList.item(j).getChildNodes();
							// One map per doc; a later field with the same name attribute replaces
							// an earlier one.
							doc = new HashMap<String,String>();
							for(int k = 0;k<docNodeList.getLength();k++)
							{
								// Whitespace text nodes and unknown elements leave both null, so
								// the map gains a null key mapped to null.
								String key = null, value = null;
								// Scalars are keyed by their name attribute with trimmed text,
								// whatever the element type, so numbers and dates stay strings.
								if((docNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_STR)==0)
										||(docNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_INT)==0)
										||(docNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_FLOAT)==0)
										||(docNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_DATE)==0))
								{
									key = docNodeList.item(k).getAttributes().getNamedItem(TAG_ATT_NAME).getNodeValue().trim();
									value = docNodeList.item(k).getTextContent().trim();
									
								}
								else if((docNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_ARR)==0))
								{
									// The array's scalar children are joined under its key, in
									// order, separated by ", ".
									key = docNodeList.item(k).getAttributes().getNamedItem(TAG_ATT_NAME).getNodeValue().trim();
									NodeList arrNodeList = docNodeList.item(k).getChildNodes();
									for(int l=0;l<arrNodeList.getLength();l++)
									{
										if((arrNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_STR)==0)
												||(arrNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_INT)==0)
												||(arrNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_FLOAT)==0)
												||(arrNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_DATE)==0))
										{
											String item = arrNodeList.item(l).getTextContent().trim();
											value = (value == null) ? item : value + ", " + item;
										}
										doc.put(key, value);
										
									}
								}
								doc.put(key, value);
							}						
							result.add(doc);
						}
					}
				}
				else if(rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_LST)==0)
				{
					// lst elements are not handled
				}
			}
		}
		else
		{
			return null;
		}		
		return result;				
	}
}
