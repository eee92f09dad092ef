/*
 * Parses an XML text into a DOM once, in the constructor, and later reads instance entries from
 * it. getInstances looks at every "instances" element below the root element and turns each direct
 * child named "instance", in any letter case, into an InstanceListElement built from its code,
 * name and description attributes. Only the raw XML string goes into a Parcel, so serialize,
 * deSerialize and CREATOR rebuild an equal parser by parsing that string again.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses.InstanceListElement;

import android.os.Parcel;
import android.os.Parcelable;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InstanceListParser implements Parcelable {

	private static final String TAG = InstanceListParser.class.getSimpleName();
	
	/**
	 * Source text and the only state written to a Parcel; dom and root are rebuilt from it.
	 */
	private String xml;
	private Document dom;
	private Element root;
	
	
	/**
	 * @return the xml
	 */
	public String getXml() {
		return xml;
	}

	/**
	 * Parses at once, so malformed XML fails here with SAXException rather than later in
	 * getInstances.
	 */
	public InstanceListParser(String xml) throws ParserConfigurationException, SAXException, IOException {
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
			Log.e(TAG, "INSTANCE LIST INPUT STREAM IS NULL!!!!");
	}

	
	public ArrayList<InstanceListElement> getInstances(){
		
		ArrayList<InstanceListElement> instances = new ArrayList<InstanceListElement>();
		// DOM tag matching here is case-sensitive and covers descendants only, so a root element
		// named "instances" is not itself matched.
		NodeList instanceTags = root.getElementsByTagName("instances");
		
		for(int i=0; i<instanceTags.getLength(); i++) {
			
			NodeList childsInstanceTag = instanceTags.item(i).getChildNodes();
			
			for (int j = 0; j < childsInstanceTag.getLength(); j++) {
				
				
				
				// Example: <r><instances><instance code="A" name="N"/></instances></r> yields one
				// element with code "A", name "N" and description null.
				if(childsInstanceTag.item(j).getNodeName().compareToIgnoreCase("instance") == 0 ) {
					
					
					
					InstanceListElement instance = new InstanceListElement();
					String code = null, name = null, description = null;
					// getNamedItem returns null for an absent attribute, so getNodeValue throws
					// and the caught NullPointerException leaves that field null.
					try {
						code = childsInstanceTag.item(j).getAttributes().getNamedItem("code").getNodeValue();
					}
					catch (NullPointerException e) { }
					
					
					try {
						name = childsInstanceTag.item(j).getAttributes().getNamedItem("name").getNodeValue();
					}
					catch (NullPointerException e) { }
					
					try {
						description = childsInstanceTag.item(j).getAttributes().getNamedItem("description").getNodeValue();
					}
					catch (NullPointerException e) { }
					
					instance.setCode(code);
					instance.setName(name);
					instance.setDescription(description);
					instances.add(instance);
				}
			}
		}
		
		return instances;
	}
	
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);
	}
	
	public static byte[] serialize(InstanceListParser zoneListParser)
    {
        Parcel p = Parcel.obtain();
        zoneListParser.writeToParcel(p, 1);
        byte[] serializedClass = p.marshall();

        return serializedClass;
    }

	public static InstanceListParser deSerialize(byte[] serializedClass)
    {
		Parcel p = Parcel.obtain();
        p.unmarshall(serializedClass, 0, serializedClass.length);
        // Rewinds after unmarshall so readString starts at the first written value instead of the
        // end.
        p.setDataPosition(0);

        return InstanceListParser.CREATOR.createFromParcel(p);
    }
	
	public static Parcelable.Creator<InstanceListParser> CREATOR = new Parcelable.Creator<InstanceListParser>() {

		@Override
		public InstanceListParser createFromParcel(Parcel source) {
			
			InstanceListParser zlp = null;
			
			try {
				// Returns null when the stored string does not parse; the error is only printed.
				zlp = new InstanceListParser(source.readString());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return zlp;
		}

		@Override
		public InstanceListParser[] newArray(int size) {
			return new InstanceListParser[size];
		}

	};
}
