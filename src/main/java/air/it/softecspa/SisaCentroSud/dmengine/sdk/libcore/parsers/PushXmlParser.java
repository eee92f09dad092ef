/*
 * Parses push XML into a DOM once, in the constructor, and getMessages turns each direct child of
 * the root named "message", in any letter case, into a PushTailXml. Its id, timestamp and
 * expiration attributes fill the id, timestamp and expire date; a "payload" child gives the
 * payload text, and an "advanced" child gives target and service from its attributes and its whole
 * text as the payload statement. Any absent piece stays null, with the caught NullPointerException
 * logged. Only the XML string travels through a Parcel and is parsed again on the way back.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses.PushTailXml;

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

public class PushXmlParser implements Parcelable {

	private static final String TAG = PushXmlParser.class.getSimpleName();
	private String xml;
	private Document dom;
	private Element root;
	
	public String getXml() {
		return xml;
	}

	public PushXmlParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		this.xml = xml;
		loadDom();
	}

	private void loadDom() throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		dom = builder.parse(is);
		root = dom.getDocumentElement();
	}

	public ArrayList<PushTailXml> getMessages(){
		
		ArrayList<PushTailXml> messages = new ArrayList<PushTailXml>();
		// Only direct children of the root are checked, unlike the descendant search used by the
		// other parsers, so a message nested deeper is skipped.
		NodeList messagesTag = root.getChildNodes();
		for(int i=0; i<messagesTag.getLength(); i++) {
			if(messagesTag.item(i).getNodeName().compareToIgnoreCase("message") == 0 ) {
				PushTailXml ptxml = new PushTailXml();
					
					String 
					id = null, 
					timestampDate = null, 
					expireDate = null, 
					payload = null, 
					service = null, 
					target = null, 
					payloadStatement = null;
					
					NodeList childs_messageXmlTagNodeList = messagesTag.item(i).getChildNodes();
					
					try {
						id = messagesTag.item(i).getAttributes().getNamedItem("id").getNodeValue();
					} catch (NullPointerException npe) {
						Log.e(TAG, npe.toString());
					}
					
					try {
						timestampDate = messagesTag.item(i).getAttributes().getNamedItem("timestamp").getNodeValue();
					} catch (NullPointerException npe) {
						Log.e(TAG, npe.toString());
					}
					
					try {
						expireDate = messagesTag.item(i).getAttributes().getNamedItem("expiration").getNodeValue();
					} catch (NullPointerException npe) {
						Log.e(TAG, npe.toString());
					}
					
					// Each matching child overwrites the earlier value, so with two "payload"
					// children the last one wins.
					for (int l = 0; l < childs_messageXmlTagNodeList.getLength(); l++) {
						
						if(childs_messageXmlTagNodeList.item(l).getNodeName().compareToIgnoreCase("payload") == 0) {
							
							try {
								// getTextContent joins all text below the node; for example
								// <payload>hi</payload> gives "hi", and <advanced target="x"
								// service="s">cmd</advanced> gives target "x", service "s" and
								// payload statement "cmd".
								payload = childs_messageXmlTagNodeList.item(l).getTextContent();
							} catch (NullPointerException npe) {
								Log.e(TAG, npe.toString());
							}

						}
						if(childs_messageXmlTagNodeList.item(l).getNodeName().compareToIgnoreCase("advanced") == 0) {
							
							try {
								target = childs_messageXmlTagNodeList.item(l).getAttributes().getNamedItem("target").getNodeValue();
							} catch (NullPointerException npe) {
								Log.e(TAG, npe.toString());
							}
							
							try {
								service = childs_messageXmlTagNodeList.item(l).getAttributes().getNamedItem("service").getNodeValue();
							} catch (NullPointerException npe) {
								Log.e(TAG, npe.toString());
							}
							
							try {
								payloadStatement = childs_messageXmlTagNodeList.item(l).getTextContent();
							} catch (NullPointerException npe) {
								Log.e(TAG, npe.toString());
							}
						}
					}
					
					// The "timestamp" attribute feeds setTimestamp and the "expiration" attribute
					// feeds setExpireDate.
					ptxml.setId(id);
					ptxml.setTimestamp(timestampDate);
					ptxml.setExpireDate(expireDate);
					ptxml.setPayload(payload);				
					ptxml.setTarget(target);
					ptxml.setService(service);
					ptxml.setPayloadStatement(payloadStatement);	
					
				messages.add(ptxml);
				}
		}
				
		return messages;
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);
	}
	
	public static byte[] serialize(PushXmlParser getStatusParser)
    {
        Parcel p = Parcel.obtain();
        getStatusParser.writeToParcel(p, 1);
        byte[] serializedClass = p.marshall();

        return serializedClass;
    }

	public static PushXmlParser deSerialize(byte[] serializedClass)
    {
		Parcel p = Parcel.obtain();
        p.unmarshall(serializedClass, 0, serializedClass.length);
        // Rewinds to the start so the creator reads the XML string just unmarshalled.
        p.setDataPosition(0);

        return PushXmlParser.CREATOR.createFromParcel(p);
    }
	
	public static final Parcelable.Creator<PushXmlParser> CREATOR = new Parcelable.Creator<PushXmlParser>() {

		@Override
		public PushXmlParser createFromParcel(Parcel source) {
			
			PushXmlParser pxparser = null;
			
			try {
				// On a parse failure the error is printed and null is returned.
				pxparser = new PushXmlParser(source.readString());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return pxparser;
		}

		@Override
		public PushXmlParser[] newArray(int size) {
			return new PushXmlParser[size];
		}

	};
}
