/*
 * Gathers the feedback XML strings kept by the shared repository manager and merges them into one
 * document shaped as <feedback_data><services>…</services></feedback_data>. Each stored string is
 * parsed again, and every "service" element found in it is copied into the output through
 * nodeIntoSerializer. Strings that fail to parse are skipped with a printed trace, and null is
 * returned when nothing is stored.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class SendFeedbackDataXmlCreator {
	
	private static final String TAG = SendFeedbackDataXmlCreator.class.getSimpleName();
	
	public static String createFeedbackDataXml() throws ParserConfigurationException {
		
		ArrayList<String> allFeedbackData = DmServiceCommons.serviceRepositoryManager.getAllFeedbackData();
		
		String s = null;
		
		if(allFeedbackData != null && allFeedbackData.size() > 0) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
			    serializer.setOutput(writer);
			    // Writes an XML declaration with UTF-8 encoding and standalone set to yes.
			    serializer.startDocument("UTF-8", true);
			    
			    serializer.startTag("","feedback_data");
			    
				    serializer.startTag("","services");
				    
				    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = null;
		        	// One builder serves every stored string; each parse gives a separate
		        	// Document.
		        	builder = factory.newDocumentBuilder();
		        	
		        	for(String xml : allFeedbackData) {
		        		InputSource is = new InputSource(new StringReader(xml));
		        		Document tempDoc = null;
		        			
		        	        try {
		        	        	tempDoc = builder.parse(is);
		        			} catch (SAXException e) {
		        				e.printStackTrace();
		        			} catch (IOException e) {
		        				e.printStackTrace();
		        			}
		        	        
		        	        if(tempDoc != null) {
		        	        	NodeList serviceTags =  tempDoc.getElementsByTagName("service");
		        	        	for(int i=0; i<serviceTags.getLength(); i++) {
		        	        		SendFeedbackDataXmlCreator.nodeIntoSerializer(serviceTags.item(i), serializer);
		        	        	}
		        	        }
		        	}
				
				    serializer.endTag("","services");
				    
				serializer.endTag("","feedback_data");
			    
			    serializer.endDocument();
			} catch (Exception e) {
			    // Any failure in this block, including builder setup, is rethrown wrapped in a
			    // RuntimeException.
			    throw new RuntimeException(e);
			}
			
			s = writer.toString();
		}
		
		return s;
	}


	/**
	 * Copies a DOM node into the serializer as an element with the same name and an empty
	 * namespace: all its attributes, then its child elements by recursion and its text nodes in
	 * order; comments, CDATA sections and other node types are dropped. Exceptions are caught and
	 * printed here, so they do not reach the caller's handler.
	 */
	public static void nodeIntoSerializer(Node n,XmlSerializer s) {
		
		String name = n.getNodeName();
		
		
		try {
			s.startTag("", name);
		
		
			NamedNodeMap attrs = n.getAttributes();
		
		
			if (attrs != null) {
				int length = attrs.getLength();
				for (int i = 0; i < length; i++) {
				
					Node attr = attrs.item(i);
				
					s.attribute("", attr.getNodeName(), attr.getNodeValue());
				}
			}
		
	
			NodeList children = n.getChildNodes();
			int length = children.getLength();
			for (int i = 0; i < length; i++) {
			
			
				switch (children.item(i).getNodeType()) {

				case Node.ELEMENT_NODE:
					nodeIntoSerializer(children.item(i), s);
					break;

				case Node.TEXT_NODE:
				{
					s.text(children.item(i).getNodeValue());
					break;
				}
				default:
					break;
				}
			}
		
			s.endTag("", name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
