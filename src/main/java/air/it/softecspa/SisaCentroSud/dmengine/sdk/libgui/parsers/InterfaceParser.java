/*
 * Turns an XML document into menu data: the root's "number" attribute, the first direct "menu"
 * child and its "theme_id", and one InterfaceMenuItem per "menu_item" with its titles, module,
 * browser and embedded parts. The constructor keeps the raw XML string, builds a DOM, reads the
 * root through parse(), then builds and caches the menu item list. The other getters read from the
 * stored root or from that cache. Parcel and byte serialization store only the XML string, so
 * reading an instance back repeats the whole parse. A missing attribute is caught and its setter
 * skipped, so one absent value never stops the rest.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceBrowser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceEmbedded;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceImg;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceLanguage;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceMenuItem;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceModule;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceParam;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceTheme;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceTitle;

import android.os.Parcel;
import android.os.Parcelable;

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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * Parser XML per il tag interface.
 * 
 *
 */
public class InterfaceParser implements Parcelable {

	/**
	 * Rebuilt from scratch on every getAllMenuItemNodes call and holds only the direct menu_item
	 * children of menu.
	 */
	private ArrayList<Node> menu_items;
	/**
	 * Copied from the menu element's theme_id attribute by parse(); it stays null when that
	 * attribute is absent.
	 */
	private String theme_id;
	private String interface_number;
	/**
	 * The first direct child element of root named "menu", set by parse(). getAllMenuItemNodes
	 * reads its children, so building an instance from a document without such a child ends in an
	 * exception.
	 */
	private Node menu;
	private Document dom;
	/**
	 * The only state written to a Parcel; everything else is derived from it again on reading.
	 */
	private String xml;
	/**
	 * The document element; all tag lookups in the getters start from here.
	 */
	private Element root;
	
	public String getXml() {
		return xml;
	}

	/**
	 * Cache for getMenuItems. It is null until the first call, which the constructor already
	 * makes.
	 */
	private ArrayList<InterfaceMenuItem> MenuItems;

	/**
	 * The order matters: xml must be set before loadDom reads it, and loadDom sets root and menu
	 * before getMenuItems walks them.
	 */
	public InterfaceParser(String doc) throws ParserConfigurationException,SAXException, IOException {

		xml = doc;
		loadDom();
		getMenuItems();
	}

	/**
	 * Parses the stored string with a default DocumentBuilder, then runs parse() at once so
	 * root-level values are ready before any getter runs.
	 */
	private void loadDom() throws ParserConfigurationException,SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities; ignored where the parser does not support these features
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException e) {
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		if (is != null) {
			dom = builder.parse(is);
			root = dom.getDocumentElement();
			parse();
		}
	}

	/**
	 * A theme_id that cannot be read leaves theme_id unchanged, because the exception from the
	 * null getNamedItem result is swallowed.
	 */
	public void parse() {

		try {
			interface_number = root.getAttribute("number");
		} catch (Exception e) {
		}

		// getChildNodes also returns text nodes such as indentation whitespace, hence the
		// element-type check. The break means any later "menu" elements are ignored.
		for (int i = 0; i < root.getChildNodes().getLength(); i++) {
			Node tmp = root.getChildNodes().item(i);
			if (tmp.getNodeType() == Node.ELEMENT_NODE && tmp.getNodeName().equals("menu")) {
				menu = tmp;
				try {
					theme_id = menu.getAttributes().getNamedItem("theme_id").getNodeValue();
				} catch (Exception e) {

				}
				break;
			}
		}
	}

	/**
	 * Only direct children are collected; a menu_item nested inside another menu_item is not part
	 * of the result.
	 */
	public ArrayList<Node> getAllMenuItemNodes() {
		menu_items = new ArrayList<Node>();
		for (int i = 0; i < menu.getChildNodes().getLength(); i++) {
			Node tmp = menu.getChildNodes().item(i);
			if (tmp.getNodeType() == Node.ELEMENT_NODE && tmp.getNodeName().equals("menu_item")) {
				menu_items.add(tmp);
			}
		}
		return menu_items;
	}

	public String getInterfaceNumber() {

		return interface_number;
	}

	public String getMenuThemeId() {

		return theme_id;
	}

	/**
	 * 
	 * @return ArrayList di InterfaceImg una per ogni tag img contenuto nel tagInterface
	 */
	public ArrayList<InterfaceImg> getImgs(){
			
		ArrayList<InterfaceImg> result = new ArrayList<InterfaceImg>();
		// getElementsByTagName matches descendants at any depth in document order, so img elements
		// inside menu items count too.
		NodeList imgTag = root.getElementsByTagName("img");
		InterfaceImg tempIntrerfaceImg = new InterfaceImg();
		
		for (int i = 0; i < imgTag.getLength(); i++) {
			tempIntrerfaceImg = new InterfaceImg();
			// Each attribute is read on its own: getNamedItem returns null for an absent
			// attribute, the call on it throws NullPointerException, and that is caught silently.
			// For example, <img id="a" ext="png"/> sets the id and ext while the width and height
			// setters are never called.
			try {
				tempIntrerfaceImg.setId( 			imgTag.item(i).getAttributes().getNamedItem("id").getNodeValue()		);
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try {
				tempIntrerfaceImg.setWidth(			imgTag.item(i).getAttributes().getNamedItem("width").getNodeValue()		); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try {
				tempIntrerfaceImg.setHeight(			imgTag.item(i).getAttributes().getNamedItem("height").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try {
				tempIntrerfaceImg.setExt(				imgTag.item(i).getAttributes().getNamedItem("ext").getNodeValue()		); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			// The object is added even when every attribute was missing, so the list has one entry
			// per img element.
			result.add(tempIntrerfaceImg);
		}
		
		return result;
	}
	
/**
 * 
 * @return ArrayList di String, una per ogni id dei tag img contenuto nel tagInterface
 */
	public ArrayList<String> getImgsList(){
		
	// Only ids are collected, and an img without an id adds nothing, so this list can be shorter
	// than the one from getImgs.
	ArrayList<String>  result = new ArrayList<String>();
	NodeList imgTag = root.getElementsByTagName("img");
	
	for (int i = 0; i < imgTag.getLength(); i++) {
		
			try {
				result.add( 			imgTag.item(i).getAttributes().getNamedItem("id").getNodeValue()		);
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @return ArrayList di InterfaceTheme una per ogni tag theme contenuto nel tagInterface
	 */
	public ArrayList<InterfaceTheme> getThemes(){
			
		ArrayList<InterfaceTheme> result = new ArrayList<InterfaceTheme>();
		InterfaceTheme tempIntrerfaceTheme = new InterfaceTheme();
		// Like img, theme elements are found at any depth under root.
		NodeList themeTag = root.getElementsByTagName("theme");
		for (int i = 0; i < themeTag.getLength(); i++) {
			tempIntrerfaceTheme = new InterfaceTheme();
			try {
				tempIntrerfaceTheme.setId( 			themeTag.item(i).getAttributes().getNamedItem("id").getNodeValue()		); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try {
				// Only the first child node is read. An empty <theme/> has no child and is skipped
				// through the caught exception, and a first child that is an element gives a null
				// value.
				tempIntrerfaceTheme.setInterTagValue( 			themeTag.item(i).getFirstChild().getNodeValue()		); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			}catch (NullPointerException npe){}
			
			result.add(tempIntrerfaceTheme);
		}
		
		return result;
	}
	
	/**
	 * 
	 * @return ArrayList di InterfaceLanguage una per ogni tag language contenuto nel tagInterface
	 */
	public ArrayList<InterfaceLanguage> getLanguages(){
			
		ArrayList<InterfaceLanguage> result = new ArrayList<InterfaceLanguage>();
		NodeList languageTag = root.getElementsByTagName("language");
		InterfaceLanguage tempIntrerfaceLanguage = new InterfaceLanguage();
		for (int i = 0; i < languageTag.getLength(); i++) {
			tempIntrerfaceLanguage = new InterfaceLanguage();
			try {
				tempIntrerfaceLanguage.setId( 			languageTag.item(i).getAttributes().getNamedItem("id").getNodeValue()		); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try {
				// The same first-child rule as for themes applies to the language text.
				tempIntrerfaceLanguage.setInterTagValue( 			languageTag.item(i).getFirstChild().getNodeValue()		); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			result.add(tempIntrerfaceLanguage);
		}
		return result;
	}
	
	/**
	 * 
	 * @return ArrayList di InterfaceMenuItem una per ogni tag menu_item contenuto nel tagInterface
	 */
	public ArrayList<InterfaceMenuItem> getMenuItems(){
		
		// The list is built once and the same instance is returned afterwards. This is sound
		// because the DOM is never changed after loading.
		if (MenuItems==null) {
		
		ArrayList<InterfaceMenuItem> result = new ArrayList<InterfaceMenuItem>();
		ArrayList<Node> menuItemTag = getAllMenuItemNodes();
		
		NodeList childrenMenuItemTag;
		NodeList childrenModuleTag ;
		NodeList titlesTag;
		
		InterfaceMenuItem tempInterfaceMenuItem = new InterfaceMenuItem();
		for (int i = 0; i < menuItemTag.size(); i++) {
			tempInterfaceMenuItem = new InterfaceMenuItem();
			try{
				// The attribute reads below follow the img pattern: each absent attribute only
				// skips its own setter.
				tempInterfaceMenuItem.setId(	 			menuItemTag.get(i).getAttributes().getNamedItem("id").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try{
				tempInterfaceMenuItem.setFatherId(			 menuItemTag.get(i).getAttributes().getNamedItem("father_id").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try{
				tempInterfaceMenuItem.setHidden(			 menuItemTag.get(i).getAttributes().getNamedItem("hidden").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try{
				tempInterfaceMenuItem.setThemeId(			 menuItemTag.get(i).getAttributes().getNamedItem("theme_id").getNodeValue()	);
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try{
				tempInterfaceMenuItem.setImgIconId(			 menuItemTag.get(i).getAttributes().getNamedItem("img_icon_id").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try{
				tempInterfaceMenuItem.setImgIconOverId(		 menuItemTag.get(i).getAttributes().getNamedItem("img_icon_over_id").getNodeValue()	);
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try{
				tempInterfaceMenuItem.setService(			 menuItemTag.get(i).getAttributes().getNamedItem("service").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try{
				tempInterfaceMenuItem.setTitle(				 menuItemTag.get(i).getAttributes().getNamedItem("title").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){}
			
			try{
				tempInterfaceMenuItem.setConfigurable(		 menuItemTag.get(i).getAttributes().getNamedItem("configurable").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){
			}
			
			try{
				tempInterfaceMenuItem.setNotifiable(		 menuItemTag.get(i).getAttributes().getNamedItem("notifiable").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){
			}
			try{
				tempInterfaceMenuItem.setManageSubscription(menuItemTag.get(i).getAttributes().getNamedItem("manage_subscription").getNodeValue()	); 
			} catch (IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			} catch (NullPointerException npe){
			}
			
			// Each child of the menu_item is compared by name, ignoring case, against titles,
			// module, browser and embedded; other names are ignored.
			childrenMenuItemTag = menuItemTag.get(i).getChildNodes(); //menu_item
			
			if (childrenMenuItemTag != null) {
				for (int j = 0; j < childrenMenuItemTag.getLength(); j++) {  //titles, module, browser, embedded
					
					// Text nodes report the name "#text", which never matches, so no node-type
					// check is needed in these name comparisons.
					if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase( "titles") == 0){
						titlesTag = childrenMenuItemTag.item(j).getChildNodes();//title
						InterfaceTitle tempInterfaceTitle = new InterfaceTitle();
						if (titlesTag != null) {
							for (int k = 0; k < titlesTag.getLength() ; k++) {
									if (titlesTag.item(k).getNodeName().compareToIgnoreCase( "title")==0) {
										tempInterfaceTitle = new InterfaceTitle();
										try {
											tempInterfaceTitle.setLang(		 titlesTag.item(k).getAttributes().getNamedItem("lang").getNodeValue()		); 	
										}  catch (IndexOutOfBoundsException iobe) {
											iobe.printStackTrace();
										} catch (NullPointerException npe){}
					
										try {
											tempInterfaceTitle.setInterTagValue(titlesTag.item(k).getFirstChild().getNodeValue()		); 	
										}  catch (IndexOutOfBoundsException iobe) {
											iobe.printStackTrace();
										}
										catch (NullPointerException npe){}
										
										// The title is added even when lang or the text could not
										// be read.
										tempInterfaceMenuItem.addTitle(tempInterfaceTitle);
									}
							}
						}
					}
					
					// A module takes name, url and version from its attributes and its parameters
					// from <params><param> children.
					if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase( "module") == 0){
						
							
							InterfaceModule tempInterfaceModule = new InterfaceModule();
							try {
								tempInterfaceModule.setName( childrenMenuItemTag.item(j).getAttributes().getNamedItem("name").getNodeValue()	 	);
							} catch (IndexOutOfBoundsException iobe) {
								iobe.printStackTrace();
							} catch (NullPointerException npe){}
							try {
								tempInterfaceModule.setUrl( childrenMenuItemTag.item(j).getAttributes().getNamedItem("url").getNodeValue()	 	);
							} catch (IndexOutOfBoundsException iobe) {
								iobe.printStackTrace();
							} catch (NullPointerException npe){}
							try {
								tempInterfaceModule.setVersion( childrenMenuItemTag.item(j).getAttributes().getNamedItem("version").getNodeValue()	 	);
							} catch (IndexOutOfBoundsException iobe) {
								iobe.printStackTrace();
							} catch (NullPointerException npe){}
							
							 childrenModuleTag = childrenMenuItemTag.item(j).getChildNodes();//Params
							 
							 if (childrenModuleTag != null) { 								
								for (int k = 0; k < childrenModuleTag.getLength() ; k++) {
									if (childrenModuleTag.item(k).getNodeName().compareToIgnoreCase( "params") == 0)
									{									
										NodeList childrenParams = childrenModuleTag.item(k).getChildNodes();//Param
										if (childrenParams != null) {
											InterfaceParam tempParam = new InterfaceParam();
								
											for (int z = 0; z < childrenParams.getLength() ; z++) {
												if (childrenParams.item(z).getNodeName().compareToIgnoreCase( "param") == 0)
												{
													tempParam = new InterfaceParam();
													try {
														tempParam.setName(		childrenParams.item(z).getAttributes().getNamedItem("name").getNodeValue() 	);
													} catch (IndexOutOfBoundsException iobe) {
														iobe.printStackTrace();
													} catch (NullPointerException npe){}
													
													try {
														tempParam.setLang(		childrenParams.item(z).getAttributes().getNamedItem("lang").getNodeValue() 	);
													} catch (IndexOutOfBoundsException iobe) {
														iobe.printStackTrace();
													} catch (NullPointerException npe){}
													
													try {
														// Module params read their text through
														// readNodeItem. Browser params use only the first
														// child node, untrimmed. For " x <!--c--> y " a
														// module param gets "x  y", while a browser param
														// gets " x ".
														tempParam.setInterTagValue(readNodeItem(childrenParams.item(z)));
													} catch (IndexOutOfBoundsException iobe) {
														iobe.printStackTrace();
													} catch (NullPointerException npe){}
													
													// The param is added even if name, lang or value
													// were missing.
													tempInterfaceModule.addParam(tempParam);
												}												
											}
										}
									}
								}
							}
							tempInterfaceMenuItem.setModule(tempInterfaceModule);
						}
					
					// A browser reads no attributes of its own, only the same params structure a
					// module has.
					if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase( "browser") == 0){
						
						InterfaceBrowser tempInterfaceBrowser = new InterfaceBrowser();
						childrenModuleTag = childrenMenuItemTag.item(j).getChildNodes();//Params
						if (childrenModuleTag != null) { 
							for (int k = 0; k < childrenModuleTag.getLength() ; k++) {
								if (childrenModuleTag.item(k).getNodeName().compareToIgnoreCase( "params") == 0)
								{									
									NodeList childrenParams = childrenModuleTag.item(k).getChildNodes();//Param
								if (childrenParams != null) {
									InterfaceParam tempParam = new InterfaceParam();
										for (int z = 0; z < childrenParams.getLength() ; z++) {
											if (childrenParams.item(z).getNodeName().compareToIgnoreCase( "param") == 0)
											{
												tempParam = new InterfaceParam();
												try {
													tempParam.setName(		childrenParams.item(z).getAttributes().getNamedItem("name").getNodeValue() 	);
												} catch (IndexOutOfBoundsException iobe) {
													iobe.printStackTrace();
												} catch (NullPointerException npe){}
													
												try {
													tempParam.setLang(		childrenParams.item(z).getAttributes().getNamedItem("lang").getNodeValue() 	);
												} catch (IndexOutOfBoundsException iobe) {
													iobe.printStackTrace();
												} catch (NullPointerException npe){}
													
												try {
													tempParam.setInterTagValue(childrenParams.item(z).getFirstChild().getNodeValue());
												} catch (IndexOutOfBoundsException iobe) {
													iobe.printStackTrace();
												} catch (NullPointerException npe){}
													
												tempInterfaceBrowser.addParam(tempParam);
											}												
										}
									}
									}
								}
						}
						tempInterfaceMenuItem.setBrowser(tempInterfaceBrowser);
					}
					
				
					
					// An embedded element contributes only its name attribute.
					if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase( "embedded") == 0){
						InterfaceEmbedded tempInterfaceEmbedded = new InterfaceEmbedded();
						try {
							tempInterfaceEmbedded.setName(	childrenMenuItemTag.item(j).getAttributes().getNamedItem("name").getNodeValue()	);
						} catch (IndexOutOfBoundsException iobe) {
							iobe.printStackTrace();
						} catch (NullPointerException npe){}
						
						tempInterfaceMenuItem.setEmbedded(tempInterfaceEmbedded);
					}
				}
			}
			// Every menu_item node yields one entry, even one with no attributes or children.
			result.add(tempInterfaceMenuItem);
		}
			this.MenuItems = result;
		return MenuItems;
		}
		else
		return MenuItems;
	}
	
	/**
	 * Filters the cached list by father_id, ignoring case, so "Root" matches "root". Order follows
	 * the document.
	 */
	public ArrayList<InterfaceMenuItem> getMenuItems(String fatherId){
		ArrayList<InterfaceMenuItem> allMenuItems = getMenuItems();
		ArrayList<InterfaceMenuItem> fatherMenuItems = new ArrayList<InterfaceMenuItem>();
		for (InterfaceMenuItem menuItem: allMenuItems) {
			if (menuItem.getFatherId().compareToIgnoreCase(fatherId)==0) {
				fatherMenuItems.add(menuItem);
			}
		}
		return fatherMenuItems;
	}
	
	/**
	 * Returns the first item whose id matches ignoring case, or null when none does.
	 */
	public InterfaceMenuItem getMenuItem(String id){
		ArrayList<InterfaceMenuItem> allMenuItems = getMenuItems();
		InterfaceMenuItem menuItem = null;
		for (InterfaceMenuItem mi: allMenuItems) {
			if (mi.getId().compareToIgnoreCase(id)==0) {
				menuItem = mi;
				break;
			}
		}
		return menuItem;
	}

	/**
	 * Rebuilds an instance by parsing the XML string again. A parse failure is printed and null is
	 * returned instead of an instance.
	 */
	public static final Parcelable.Creator<InterfaceParser> CREATOR = new Parcelable.Creator<InterfaceParser>() {
        public InterfaceParser createFromParcel(Parcel parcelOut) {
        	InterfaceParser ip = null;
			try {
				ip = new InterfaceParser(parcelOut.readString());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
            return ip;
        }
        
        public InterfaceParser[] newArray(int size) {
        	return new InterfaceParser[size];
        }
	};
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the source XML is written; the DOM and cached lists are rebuilt by the constructor
		// on reading.
		dest.writeString(xml);
	}
	
	/**
	 * Writes the instance into a fresh Parcel and returns its raw bytes; the flags argument is not
	 * read by writeToParcel.
	 */
	public static byte[] serialize(InterfaceParser interfaceParser){
		 Parcel p = Parcel.obtain();
		 interfaceParser.writeToParcel(p, 1);
		 return p.marshall();
	 }
	
	 /**
	  * Reverses serialize: the bytes are loaded into a Parcel before CREATOR reads the string from
	  * the start.
	  */
	 public static InterfaceParser deSerialize(byte[] serializedClass){
		Parcel p = Parcel.obtain();
			// Inserting class serialized data in the parcel
		p.unmarshall(serializedClass, 0, serializedClass.length);
			// Reset the parcel position to zero!
		p.setDataPosition(0);
		// Returns null when the stored XML no longer parses, as createFromParcel does.
		return CREATOR.createFromParcel(p);
	}
	 /**
	  * Joins the direct text children of a node, writes entity reference children back as
	  * "&name;", skips other node types such as comments, elements and CDATA sections, and trims
	  * the result.
	  */
	 private String readNodeItem(Node item) {
			StringBuffer s = new StringBuffer();
				for (int l = 0; l<item.getChildNodes().getLength(); l++) {
					Node n = item.getChildNodes().item(l);
					if (n.getNodeType() == Node.TEXT_NODE)
					{
						s.append(n.getNodeValue());
					}
					else if (n.getNodeType() == Node.ENTITY_REFERENCE_NODE)
					s.append("&").append(n.getNodeName()).append(";");
				}

				return s.toString().trim();
		}
}
