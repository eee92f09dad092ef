/*
 * Builds a status report from the service status records in the shared repository manager: a
 * <services> element holding one <service> per record, with its id, the credits used for that id
 * and its credits value as attributes. A string is returned even when the list is empty, giving an
 * empty services element.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.GetStatusService;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ServiceStatusXmlCreator {
	
	private static final String TAG = ServiceStatusXmlCreator.class.getSimpleName();
	
	public static String createStatusUpdateXml() throws ParserConfigurationException {
		
		ArrayList<GetStatusService> allServiceStatus = DmServiceCommons.serviceRepositoryManager.getAllServiceStatus();
		
		String s = null;
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
		    serializer.setOutput(writer);
		    serializer.startDocument("UTF-8", true);
		    
			    serializer.startTag("","services");
			    
			    for(GetStatusService getStatusService : allServiceStatus) {
			    		serializer.startTag("","service");
			    			serializer.attribute("","id", getStatusService.getId());
			    			// credit_used is not read from the record; it is looked up by id and
			    			// turned to text with String.valueOf, so a value of 3 becomes "3".
			    			serializer.attribute("","credit_used", String.valueOf(DmServiceCommons.serviceRepositoryManager
			    					.getCreditsUsed(getStatusService.getId())));
			    			serializer.attribute("","credits", getStatusService.getCredits());
			    		serializer.endTag("","service");
			    }
				
			    serializer.endTag("","services");
			    
		    serializer.endDocument();
		} catch (Exception e) {
		    // Any serializer failure is rethrown wrapped in a RuntimeException.
		    throw new RuntimeException(e);
		}
		
		s = writer.toString();
		
		return s;
	}


	/**
	 * Recursively writes a DOM node as an element of the same name with its attributes, child
	 * elements and text nodes; other node types are skipped and exceptions are printed, not
	 * rethrown.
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
