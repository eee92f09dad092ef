package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.GetStatusService;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is intended to parse the xml related to the GetStatus message.
 * The class is part of the dm-engine-sdk library module.
 * The class can be serialized through a Parcel.
 *
 */
public class GetStatusParser implements android.os.Parcelable{

    /**
     * Only xml is the lasting state. dom and root are rebuilt from it whenever an instance is
     * created, including when it is recreated from a Parcel.
     */
    private String xml;
    private Document dom;
    private Element root;
	  
    /**
     * Function getter that returns the xml string related to the current GetStatus message
     * @return String
     */
    public String getXml() {
    	return xml;
    }
    
    /**
     * Constructor. The xml is mandatory  
     * @param xml
     * 			the xml string with the GetStatus content to parse
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public GetStatusParser(String xml) throws ParserConfigurationException, SAXException, IOException {   
		// Parsing happens here, once. Malformed xml fails construction with SAXException, so an
		// instance that exists holds a parsed tree that getStatus only walks.
		this.xml = xml;
		loadDom();
    }

    /**
     * Private function that parse the xml string as the document object model.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
	private void loadDom() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// external entities are resolved to empty content, nothing is loaded from outside
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
				return new InputSource(new StringReader(""));
			}
		});
        InputSource is = new InputSource( new StringReader( xml ) );
        dom = builder.parse(is);
        
		root = dom.getDocumentElement();
	}
	
	/**
	 * Main function that returns the list of services related to the xml originally loaded.
	 * @return ArrayList<GetStatusService>
	 */
	public ArrayList<GetStatusService> getStatus() {
		// The result is an empty list, not null, when the xml has no services or service elements.
		ArrayList<GetStatusService> services = new ArrayList<GetStatusService>();
		
		// getElementsByTagName matches this exact, case-sensitive name at any depth below the
		// root, in document order, but never the root itself. The service test below ignores case
		// and looks only at direct children.
		NodeList servicesTag = root.getElementsByTagName("services");
		
        for(int i=0 ; i < servicesTag.getLength() ; i++){
        	NodeList childs_servicesTagNodeList = servicesTag.item(i).getChildNodes();
           
        	 // Whitespace text nodes between elements fail the name test and are skipped. Services
        	 // with the same id are all returned.
        	 for(int j=0 ; j < childs_servicesTagNodeList.getLength() ; j++){
			
        		 //  searching for the <service> tags
        		 if(childs_servicesTagNodeList.item(j).getNodeName().compareToIgnoreCase("service") == 0){ 
        			 
        			 // Start Set Status Service-> 
        			 GetStatusService service= new GetStatusService();
        			 String id = null;
        			 String expired = null;
        			 String expireDate = null;
        			 String credits = null;
        			 
        			 //Start fill the private fields of the getStatusService-> 
        			 //id 
        			 try{
        				 // When an attribute is missing, getNamedItem returns null and the chained
        				 // getNodeValue throws. The catch leaves the field null, and the service
        				 // is still added.
        				 id = childs_servicesTagNodeList.item(j).getAttributes().getNamedItem("id").getNodeValue();
        			 }catch(NullPointerException npe){
        				 //id = null; already set while initialization
        			 }
        			 
        			 
        			 //expired
        			 try{
        				 expired = childs_servicesTagNodeList.item(j).getAttributes().getNamedItem("expired").getNodeValue();
        			 }catch(NullPointerException npe){
        				 //expired = null; already set while initialization
        			 }
        			 
        			 //expireDate
        			 try{
        				 expireDate = childs_servicesTagNodeList.item(j).getAttributes().getNamedItem("expire_date").getNodeValue();
        			 }catch(NullPointerException npe){
        				 //expireDate = null; already set while initialization
        			 }
        			 
        			 
        			 //credits
        			 try{
        				 credits = childs_servicesTagNodeList.item(j).getAttributes().getNamedItem("credits").getNodeValue();
        			 }catch(NullPointerException npe){
        				 //credits = null; already set while initialization
        			 }
        			 //End fill the private fields of the getStatusService-> 
        			
        			
        			//set the getStatusService fields-> 
        			service.setId(id);
    				service.setExpired(expired);
    				service.setExpireDate(expireDate);
    				service.setCredits(credits);
					
    				//add the service to ArrayList<GetStatusService>
                	services.add(service);
        		 }
        	 }
        }
        
   
		return services;
	}	
	
	/**
	 * Returns the first service, in document order, whose id equals serviceId ignoring case, or
	 * null when none matches. serviceId must not be null once any service has an id, since
	 * compareToIgnoreCase(null) throws.
	 */
	public GetStatusService getStatus(String serviceId) {
		GetStatusService service = null;
		NodeList servicesTag = root.getElementsByTagName("services");
		
        for(int i=0 ; i < servicesTag.getLength() ; i++){
        	NodeList childs_servicesTagNodeList = servicesTag.item(i).getChildNodes();
           
        	 for(int j=0 ; j < childs_servicesTagNodeList.getLength() ; j++){
			
        		 //  searching for the <service> tags
        		 if(childs_servicesTagNodeList.item(j).getNodeName().compareToIgnoreCase("service") == 0){ 
        			 
        			 //define the tag fields
        			 String id = null;
        			 String expired = null;
        			 String expireDate = null;
        			 String credits = null;
        			 
        			 // Start Set Status Service if match Id-> 
        			  //id 
        			 try{
        				 id = childs_servicesTagNodeList.item(j).getAttributes().getNamedItem("id").getNodeValue();
        			 }catch(NullPointerException npe){
        				 //id = null; already set while initialization
        			 }
        			 
        			 // A service without an id never matches. Its other attributes are read only
        			 // for the matching element, and later duplicates are never reached.
        			 if(id != null && id.compareToIgnoreCase(serviceId) == 0){
        				 service= new GetStatusService();
        				//Start fill the private fields of the getStatusService-> 
        				 //expired
            			 try{
            				 expired = childs_servicesTagNodeList.item(j).getAttributes().getNamedItem("expired").getNodeValue();
            			 }catch(NullPointerException npe){
            				 //expired = null; already set while initialization
            			 }
            			 
            			 //expireDate
            			 try{
            				 expireDate = childs_servicesTagNodeList.item(j).getAttributes().getNamedItem("expire_date").getNodeValue();
            			 }catch(NullPointerException npe){
            				 //expireDate = null; already set while initialization
            			 }
            			 
            			 
            			 //credits
            			 try{
            				 credits = childs_servicesTagNodeList.item(j).getAttributes().getNamedItem("credits").getNodeValue();
            			 }catch(NullPointerException npe){
            				 //credits = null; already set while initialization
            			 }
            			 //End fill the private fields of the getStatusService-> 
            			
            			
            			//set the getStatusService fields according with the service id-> 
            			service.setId(id);
        				service.setExpired(expired);
        				service.setExpireDate(expireDate);
        				service.setCredits(credits);
        				
        				//return the statusService-> 
            			return service;
        			 }
        			//END IF Set Status Service if match Id-> 
        			
        			
        		 }
        	 }
        }
        
		return service;
	}
	
	
	
	//START PARCELABLE**************************************************************************************************************
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the xml string is written. The receiving side parses it again, so every unparcel
		// pays the full parsing cost.
		dest.writeString(xml);
	}
	
	public static final Parcelable.Creator<GetStatusParser> CREATOR = new Parcelable.Creator<GetStatusParser>() {
	    public GetStatusParser createFromParcel(Parcel in) {
	    	GetStatusParser gsp = null;
	    	try {
	    	    // A parse failure is printed and the creator returns null. Callers of
	    	    // createFromParcel and deSerialize must check for null.
	    	    gsp = new GetStatusParser(in.readString());
	    	} catch (ParserConfigurationException e) {
	    	    e.printStackTrace();

	    	} catch (SAXException e) {
	    	    e.printStackTrace();

	    	} catch (IOException e) {
	    	    e.printStackTrace();

	    	}
	    	
	        return gsp;
	    }

	    public GetStatusParser[] newArray(int size) {
	        return new GetStatusParser[size];
	    }
	};
	
	public static byte[] serialize( GetStatusParser getStatusParser){
		Parcel p = Parcel.obtain();
		// Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. writeToParcel ignores flags, so the value has
		// no effect on the bytes.
		getStatusParser.writeToParcel(p, 1);
		byte[] serializedClass = p.marshall();
		
		return serializedClass;
	}

	public static GetStatusParser deSerialize(byte[] serializedClass){
		Parcel p = Parcel.obtain();
		// serializedClass must not be null, because its length is read here.
		p.unmarshall(serializedClass, 0, serializedClass.length);
		// unmarshall leaves the read position at the end of the data. Without this rewind,
		// readString would start past the written string.
		p.setDataPosition(0);
		GetStatusParser gsp = CREATOR.createFromParcel(p);
		
		return gsp;
	}
	//END PARCELABLE**************************************************************************************************************
}
