/*
 * Wraps an XML zone list held as a string: the constructor parses it into a DOM at once, and
 * getZones walks that DOM to build ZoneListZone objects. Only the raw string is written to a
 * Parcel, so every rebuilt instance parses the text again. serialize and deSerialize turn an
 * instance into a byte array through Parcel marshalling and back through CREATOR.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses.ZoneListZone;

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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ZoneListParser implements Parcelable
{
	/**
	 * Rebuilds an instance by reparsing the one string written by writeToParcel; a parse failure
	 * is printed and null is returned instead of thrown.
	 */
	public static Parcelable.Creator<ZoneListParser> CREATOR = new Parcelable.Creator<ZoneListParser>() {
		  public ZoneListParser createFromParcel(Parcel p) {
			  ZoneListParser zlp=null;
			try {
				zlp = new ZoneListParser(p.readString());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    return zlp;
		  }  
		  public ZoneListParser[] newArray(int size) {
		    return new ZoneListParser[size];
		  }
		};
	
	/**
	 * The only state written to a Parcel; dom and root are derived from it by loadDom.
	 */
	private String xml;
	private Document dom;
	private Element root;
	
	public String getXml() {
		return xml;
	}    
	
	public ZoneListParser(String xml) throws ParserConfigurationException, SAXException, IOException
	{
		this.xml = xml;
		this.loadDom();
	}
	
	/**
	 * Runs from the constructor, and must, because root stays null until it has run and getZones
	 * reads root.
	 */
	private void loadDom() throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// non risolvere entità esterne (se il parser lo supporta)
		try {
			// If the factory rejects either feature, the exception is swallowed and parsing goes
			// on with the factory's default entity handling.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {}
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		// Malformed text throws SAXException here, which leaves the constructor.
		dom = builder.parse(is);
		root = dom.getDocumentElement();
	}
	public ArrayList<ZoneListZone> getZones()
	{
		ArrayList<ZoneListZone> zones = new ArrayList<ZoneListZone>();
		
		// Finds zones elements at any depth below root, in document order, but never root itself.
		NodeList zonesTag = root.getElementsByTagName("zones");
		for(int i=0; i<zonesTag.getLength(); i++)
		{
			NodeList childs_zonesTagNodeList = zonesTag.item(i).getChildNodes();
			for(int j=0; j<childs_zonesTagNodeList.getLength(); j++)
			{
				// Only direct children are checked, so whitespace text nodes are skipped, and the
				// name match ignores case, so ZONE also counts.
				if(childs_zonesTagNodeList.item(j).getNodeName().compareToIgnoreCase("zone")==0) // se sono zone
				{
					ZoneListZone zone = new ZoneListZone();
					String selected=null, code=null, interTagValue=null;
					
					// A missing attribute makes getNamedItem return null; the caught
					// NullPointerException leaves the value null.
					try{
						selected = childs_zonesTagNodeList.item(j).getAttributes().getNamedItem("selected").getNodeValue();
					}catch(NullPointerException npe) {}
					
					try{
					code = childs_zonesTagNodeList.item(j).getAttributes().getNamedItem("code").getNodeValue();
					}catch(NullPointerException npe) {}
					
					try
					{
						// An empty element has no first child, and an element child gives a null
						// value, so both leave null. For example, a zone with code A and text
						// North yields code "A", selected null, interTagValue "North".
						interTagValue = childs_zonesTagNodeList.item(j).getFirstChild().getNodeValue();
					}catch(NullPointerException npe) {}
					
					zone.setSelected(selected);
					zone.setCode(code);
					zone.setInterTagValue(interTagValue);
					zones.add(zone);
					
				}
			}
		}
		
		return zones;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);
	}
	
	/*
	 * Serializza una istanza di ZoneListParser e la mette in un byte array
	 * Uso: ZoneListParser zlp = new ZoneListParser(...);
	 * 		byte[] dataToSave = ZoneListParser.serialize(zlp);
	 */
	public static byte[] serialize(ZoneListParser zoneListParser)
	{
		Parcel p = Parcel.obtain();
		zoneListParser.writeToParcel(p, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		return p.marshall();
	}
	
	/*
	 * Deserializza il suo byte array. 
	 * Uso: ZoneListParser zlp =  ZoneListParser.deSerialize((byte[])DATA.get(key));
	 */
	public static ZoneListParser deSerialize(byte[] serializedClass)
	{
		Parcel p = Parcel.obtain();
		p.unmarshall(serializedClass, 0, serializedClass.length);
		// unmarshall leaves the position at the end, so it is reset for CREATOR to read from the
		// start; a string that no longer parses yields null.
		p.setDataPosition(0);
		ZoneListParser zlp = ZoneListParser.CREATOR.createFromParcel(p);
		
		return zlp;
	}
}
