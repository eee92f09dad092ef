/*
 * Parses a registration-check XML string into a DOM in the constructor and reads configuration
 * properties from it as a key-to-text map. getConfigurationInfo scans every "properties" element
 * below the root and takes its direct "entry" children, in any letter case, each giving a key
 * attribute and its text. Only the XML string is written to a Parcel, and deSerialize rebuilds the
 * parser by parsing it again.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RegistrationCheckParser implements Parcelable {
	
	private static final String TAG = RegistrationCheckParser.class.getSimpleName();

	private String xml;
	private Document dom;
	private Element root;

	public String getXml() {
		return xml;
	}

	public RegistrationCheckParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		this.xml = xml;
		loadDom();
	}
	
	private void loadDom() throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		
		if(is!=null)
		{
			dom = builder.parse(is);
			root = dom.getDocumentElement();
		}
		else
			Log.e(TAG, "REGISTRATION CHECK INPUT STREAM IS NULL!!!!!!");
	}
	
	public HashMap<String, String> getConfigurationInfo() {

		// Stays null until a usable entry is found, so callers get null, not an empty map, when
		// there is none.
		HashMap<String, String> result = null;

		NodeList propertiesTag = root.getElementsByTagName("properties");
		for (int i = 0; i < propertiesTag.getLength(); i++) {
			NodeList childs_propertiesTagNodeList = propertiesTag.item(i).getChildNodes();

			for (int j = 0; j < childs_propertiesTagNodeList.getLength(); j++) {

				if (childs_propertiesTagNodeList.item(j).getNodeName().compareToIgnoreCase("entry") == 0) {

					String
					key 	= null,
					value   = null
					;
					
					// An absent key attribute makes getNamedItem return null; the
					// NullPointerException is swallowed and the entry is skipped below.
					try {
						key = (childs_propertiesTagNodeList.item(j).getAttributes()
								.getNamedItem("key").getNodeValue());
					} catch (NullPointerException e) {
						/* key null */
					}
					
					try {
						// For an element getTextContent gives "" when it has no text, so <entry
						// key="k"/> is stored as k mapped to "".
						value = childs_propertiesTagNodeList.item(j).getTextContent();
					} catch (NullPointerException e) {
						/* value null */
					}

					// Example: <properties><entry key="a">1</entry><entry>2</entry></properties>
					// gives {a=1}; a repeated key keeps the last value.
					if(key != null && value != null) {
						if(result == null) result = new HashMap<String, String>();
						result.put(key, value);
					}
				}
			}
		}
		return result;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);
	}
	
	public static byte[] serialize(RegistrationCheckParser registrationCheckParser)
    {
        Parcel p = Parcel.obtain();
        registrationCheckParser.writeToParcel(p, 1);
        byte[] serializedClass = p.marshall();

        return serializedClass;
    }

	public static RegistrationCheckParser deSerialize(byte[] serializedClass)
    {
		Parcel p = Parcel.obtain();
        p.unmarshall(serializedClass, 0, serializedClass.length);
        // Rewinds so readString starts at the marshalled XML string.
        p.setDataPosition(0);

        RegistrationCheckParser rcp = RegistrationCheckParser.CREATOR.createFromParcel(p);
        
        return rcp;
    }
	
	public static Parcelable.Creator<RegistrationCheckParser> CREATOR = new Parcelable.Creator<RegistrationCheckParser>() {

		@Override
		public RegistrationCheckParser createFromParcel(Parcel source) {
			
			RegistrationCheckParser crp = null;
			
			try {
				// Parse errors are printed and the creator returns null.
				crp = new RegistrationCheckParser(source.readString());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return crp;
		}

		@Override
		public RegistrationCheckParser[] newArray(int size) {
			return new RegistrationCheckParser[size];
		}
	};

}
