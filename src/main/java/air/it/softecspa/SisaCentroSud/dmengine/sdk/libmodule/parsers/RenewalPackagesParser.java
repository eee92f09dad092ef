package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.RenewalPackagesPackage;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.RenewalPackagesPaymode;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.RenewalPackagesRenewal;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.RenewalPackagesService;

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
 * This class is intended to parse the xml related to the GetRenewalOptions and RenewalPack messages.
 * The class is part of the dm-engine-sdk library module.
 *
 */
public class RenewalPackagesParser implements android.os.Parcelable{

    /**
     * Only xml is the lasting state. dom and root are rebuilt from it whenever an instance is
     * created, including when it is recreated from a Parcel.
     */
    private String xml;
    private Document dom;
    private Element root;
	  
    /**
     * Function getter that returns the xml string related to the current GetRenewalOptions and RenewalPack message
     * @return String
     */
    public String getXml() {
    	return xml;
    }
    
    /**
     * Constructor. The xml is mandatory  
     * @param xml
     * 			the xml string with the GetRenewalOptions/RenewalPack content to parse
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public RenewalPackagesParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		// Parsing happens here, once. Malformed xml fails construction with SAXException, so
		// getRenewalOptions only walks an existing tree and can be called repeatedly.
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
     * Main function that returns the renewal options related to the xml originally loaded.
     * @return ArrayList<RenewalPackagesPackage>
     */
    public ArrayList<RenewalPackagesPackage> getRenewalOptions() {
    	// The expected nesting is packages, then package, then title, services and renewals. A
    	// renewal holds title and paymodes. Every level looks only at direct children whose name
    	// matches ignoring case, so text nodes and unknown tags are skipped.
    	ArrayList<RenewalPackagesPackage> packages = new ArrayList<RenewalPackagesPackage>();
        
		// Matches the exact, case-sensitive name at any depth below the root, but never the root
		// itself. Several packages blocks are merged into one result list in document order.
		NodeList packagesTag = root.getElementsByTagName("packages");     
		
        //Start the first Level for Loop-> 
        for(int i=0 ; i < packagesTag.getLength() ; i++){
                //Now searching for packages tags
        		NodeList childs_packagesTagNodeList = packagesTag.item(i).getChildNodes();
        	
                //Start the second Level For loop-> 
                for(int j=0 ; j < childs_packagesTagNodeList.getLength() ; j++){
                        //searching for the <package> tags
                        if(childs_packagesTagNodeList.item(j).getNodeName().compareToIgnoreCase("package") == 0){ 
                        	
                        	//Define the renewalPackage related fields-> 
                        	String packageId = null;
                			String packageName = null;
                			String packageTitleInterTagValue = null;
                			// Fresh lists are made for each package, so the services and renewals
                			// of one package never carry over into the next. A package without
                			// those children gets empty lists, not null.
                			ArrayList<RenewalPackagesService> services = new ArrayList<RenewalPackagesService>();
                			ArrayList<RenewalPackagesRenewal> renewals = new ArrayList<RenewalPackagesRenewal>();
                			
                			//START Fill the previous private fields-> 
            			     //id 
                 			 try{
                 				// When an attribute is missing, getNamedItem returns null and the
                 				// chained getNodeValue throws. The catch leaves the value null,
                 				// and the package is still built and added.
                 				packageId = childs_packagesTagNodeList.item(j).getAttributes().getNamedItem("id").getNodeValue();
                 			 }catch(NullPointerException npe){
                 				 //packageId = null; already set while initialization
                 			 }
                 			 
                 			 
                 			 //name
                 			try{
                 				packageName = childs_packagesTagNodeList.item(j).getAttributes().getNamedItem("name").getNodeValue();
                 			 }catch(NullPointerException npe){
                 				 //packageName = null; already set while initialization
                 			 }
                 			
                        	
                 			//Start the get childs_packageTagNodeList(Package) Level-> 
                			NodeList childs_packageTagNodeList = childs_packagesTagNodeList.item(j).getChildNodes();
                			
                			 //Start For Loop-> 
                            for(int k=0 ; k < childs_packageTagNodeList.getLength() ; k++){
                            	
	                            //package child tag: title
	                            if(childs_packageTagNodeList.item(k).getNodeName().compareToIgnoreCase("title") == 0){
	                            	
	                       			     try{
	                       			    	packageTitleInterTagValue = childs_packageTagNodeList.item(k).getFirstChild().getNodeValue();
	                       			     }catch(NullPointerException npe){
	                       			    	//packageTitleInterTagValue = null; already set while initialization
	                        			 }
	                       			     
	                            }else
	                            
	                            //package child tag: services
	                            if(childs_packageTagNodeList.item(k).getNodeName().compareToIgnoreCase("services") == 0){
	                            	
            						  //Searching for the <service> tags inside <services>
	                            	   NodeList childs_servicesTagNodeList = childs_packageTagNodeList.item(k).getChildNodes();
	                            	  
	       							   // For loop-> 
	                            	   for(int l=0 ; l < childs_servicesTagNodeList.getLength() ; l++){
	                            		   // Every services child of the package feeds this same
	                            		   // list. Two services blocks in one package are
	                            		   // therefore joined in document order.
	                            		   if(childs_servicesTagNodeList.item(l).getNodeName().compareToIgnoreCase("service") == 0){ 
            								
	                            			   //define the services tag fields
	                            			   String serviceId = null;
	                           			       String serviceName = null;
	                           			       String serviceValue = null;
	                           			       
	                            			  //START Fill the previous private fields-> 
                           			          //id 
	                            			  try{
	                            				  // A missing id or name leaves that value null. The
	                            				  // service is still created and added, so callers may
	                            				  // see services with null fields.
	                            				  serviceId = childs_servicesTagNodeList.item(l).getAttributes().getNamedItem("id").getNodeValue();
		                         			  }catch(NullPointerException npe){
		                         				 //serviceId = null; already set while initialization
		                         			  }
	                            			  
	                         			 
	                         			      //name
		                         		   try{
		                         			   serviceName = childs_servicesTagNodeList.item(l).getAttributes().getNamedItem("name").getNodeValue();
		                         		   }catch(NullPointerException npe){
		                         				 //serviceName = null; already set while initialization
		                         		   }
		                         			
		                         		
		                         		    //value
		                         		  try{
		                         			  serviceValue = childs_servicesTagNodeList.item(l).getFirstChild().getNodeValue();
		                           			   }catch(NullPointerException npe){
		                           				 //serviceValue = null; already set while initialization
		                            		  }
		                         		  
	                            		//create the service with the previous collected informations
   		                          	    RenewalPackagesService service= new RenewalPackagesService();
   		                          	  	
   		                          	  	//Set the serviceFields
   		                          	    service.setId(serviceId);
   		                          	    service.setName(serviceName);
   		                          	    service.setInterTagValue(serviceValue);
   		                          	    
	                            		//add the previous created service
		   		                        services.add(service);
		   		                         	    
		                         		
	                            	   }//end if "service" 
	                            	   
	                               }//end of the services child loop
	                               // end searching for services -------------------------------------------------------> 
	                            	
	                            	
	                            }else
		                            
                            	//package child tag: renewals
	                            if(childs_packageTagNodeList.item(k).getNodeName().compareToIgnoreCase("renewals") == 0){
	                            	
            						  //Searching for the <renewal> tags inside <renewals>
	                            	   NodeList childs_renewalsTagNodeList = childs_packageTagNodeList.item(k).getChildNodes();
	       							   
	                            	   // For loop-> 
	                            	   for(int l=0 ; l < childs_renewalsTagNodeList.getLength() ; l++){
	                            		   //searching for the <renewal> tags
	                            		   if(childs_renewalsTagNodeList.item(l).getNodeName().compareToIgnoreCase("renewal") == 0){ 
	                            			   	             
	                            			   //Define the RenewalPackagesRenewal attribute fields 
	       									   String renewalId = null; 
	       									   // Renewal attributes stay raw strings. No number,
	       									   // currency or value_type check is made here, so
	       									   // amount and value hold whatever text the xml
	       									   // carries.
	       									   String renewalCode = null;
	       									   String renewalValue = null;
	       									   String renewalValueType = null;
	       									   String renewalAmount = null;
	       									   String renewalCurrency = null;
	       									   String renewalTitle = null;
	       									   // Fresh paymode list for each renewal. A renewal
	       									   // without paymodes gets an empty list, not null.
	       									   ArrayList<RenewalPackagesPaymode> paymodes = new ArrayList<RenewalPackagesPaymode>();
	       									   
	       									   //START Fill the previous private fields-> 
	       									   //id 
	       									   try{
	       										// Each missing attribute of a renewal leaves its own
	       										// value null without affecting the others, and the
	       										// renewal is still added.
	       										renewalId = childs_renewalsTagNodeList.item(l).getAttributes().getNamedItem("id").getNodeValue();
	       										}catch(NullPointerException npe){
	                            				 //renewalId = null; already set while initialization
	       									   }
	       				                       
	       									   //code
	       									   try{
	       										renewalCode = childs_renewalsTagNodeList.item(l).getAttributes().getNamedItem("code").getNodeValue();
	       									   }catch(NullPointerException npe){
	       										//renewalCode = null; already set while initialization
	       									   }
	       										
	       									   //value
	       									   try{
	       										renewalValue = childs_renewalsTagNodeList.item(l).getAttributes().getNamedItem("value").getNodeValue();
	       									   }catch(NullPointerException npe){
	       										//renewalValue = null; already set while initialization
	       									   }
	       									   
	       									   //value_type
	       									   try{
	       										renewalValueType = childs_renewalsTagNodeList.item(l).getAttributes().getNamedItem("value_type").getNodeValue();
	       									   }catch(NullPointerException npe){
	       										//renewalValueType = null; already set while initialization
	       									   }
	       										
	       									   //amount
	       									   try{
	       										renewalAmount = childs_renewalsTagNodeList.item(l).getAttributes().getNamedItem("amount").getNodeValue();
	       									   }catch(NullPointerException npe){
	       										//renewalAmount = null; already set while initialization
	       									   }
	       										
	       									   //currency
	       									   try{
	       										renewalCurrency = childs_renewalsTagNodeList.item(l).getAttributes().getNamedItem("currency").getNodeValue();
	       									   }catch(NullPointerException npe){
	       										//renewalCurrency = null; already set while initialization
	       									   }
	       										
	       		                          //renewal child tags: title and paymodes
			                                  NodeList childs_renewalTagNodeList = childs_renewalsTagNodeList.item(l).getChildNodes();
			                                  // Only title and paymodes children of a renewal are
			                                  // read. Any other child is ignored.
			                                  for(int m=0 ; m < childs_renewalTagNodeList.getLength() ; m++){
			                                         if(childs_renewalTagNodeList.item(m).getNodeName().compareToIgnoreCase("title") == 0){
			                                        	 try{
				                       			    	   renewalTitle = childs_renewalTagNodeList.item(m).getFirstChild().getNodeValue();
				                       			         }catch(NullPointerException npe){
				                       			    	    //renewalTitle = null; already set while initialization
				                        			     }
			                                        	
			                                         }else{
	       			                       			     //open the paymodes node-> 
	                                        		   if(childs_renewalTagNodeList.item(m).getNodeName().compareToIgnoreCase("paymodes") == 0){
	                                        		       /*
	                                        		 		* Start for Loop()loop-> 
	                                        		 		* searching for paymodes childs-> 
	                                        		 		*/
	                                        		   	NodeList childs_paymodesTagNodeList = childs_renewalTagNodeList.item(m).getChildNodes();
	                                                   // Every paymodes child of the renewal feeds this
	                                                   // same list, in document order.
	                                                   for(int n=0 ; n < childs_paymodesTagNodeList.getLength() ; n++){
	                                                	  // searching for the <paymode> tags-> 
	                                                		if(childs_paymodesTagNodeList.item(n).getNodeName().compareToIgnoreCase("paymode") == 0){ 
	                                                			
	                                                			//define the paymode properties 
	                                                			String paymodeCode = null;
	                                                		    String paymodeDiscount = null;
	                                                		    String paymodeCurrency = null;
	                                                			
	                                                		    //Start fill the fields-> 
	                                                		    //code
	                                                		    try{
	                                                		       // A missing code, discount or currency leaves that
	                                                		       // value null. The paymode is still created and
	                                                		       // added.
	                                                		       paymodeCode = childs_paymodesTagNodeList.item(n).getAttributes().getNamedItem("code").getNodeValue();
	       			                                   		    }catch(NullPointerException npe){
	       			                                   				 //paymodeCode = null; already set while initialization
	       			                        			    }
	                                                		   
	                                                		    //discount
	                                                		    try{
				                                                paymodeDiscount = childs_paymodesTagNodeList.item(n).getAttributes().getNamedItem("discount").getNodeValue();
				                                               }catch(NullPointerException npe){
				                                   				 //paymodeDiscount = null; already set while initialization
				                        			    	   }
	                                                		    
	                                                		    //currency
	                                                		   try{
				                                                paymodeCurrency = childs_paymodesTagNodeList.item(n).getAttributes().getNamedItem("currency").getNodeValue();
				                                               }catch(NullPointerException npe){
				                                   				 //paymodeCurrency = null; already set while initialization
				                        			    	   }
	                                                		   
	                                                		    //Make the paymode with the previous collected informations
	                                                		   RenewalPackagesPaymode paymode = new RenewalPackagesPaymode();
	                                                		   
	                                                		   //Set the paymode fields
	                                                		   paymode.setCode(paymodeCode);
	                                                		   paymode.setDiscount(paymodeDiscount);
	                                                		   paymode.setCurrency(paymodeCurrency);
		                                   		    	   
	                                                		   //Add the current to the paymodes
	                                                		   paymodes.add(paymode);
	                                                			 
	                                                		}//END IF "paymode"
	                                                   }
	                                                   //end searching for the <paymode> tags
	                                                   
	                                        		   }//end Start for Loop()loop-> searching for paymodes childs-> 
	                                        		   //END Searching for paymode tab to fill the paymode object-> 
	                                        		   
			                                         }
	                                                  
			                                   }//end of the renewal child loop
	                            			   
	                                        
	                            		 //Make a new renewal with the previous collected informations
			                             RenewalPackagesRenewal renewal = new RenewalPackagesRenewal();
			                             
				                         //Set the renewal fields
	                           	         renewal.setId(renewalId);
	                           	         // The renewal is added even when all its attributes are
	                           	         // missing, so callers may see renewals whose fields are
	                           	         // all null.
	                           	         renewal.setCode(renewalCode);
	                           	         renewal.setValue(renewalValue);                           	         
	                           	         renewal.setValueType(renewalValueType);                           	         
	                           	         renewal.setAmount(renewalAmount);                           	         
	                           	         renewal.setCurrency(renewalCurrency);                           	         
	                           	         renewal.setTitle(renewalTitle);
	                           	         // The list is handed over by reference, so the renewal
	                           	         // keeps the same list built in the loop above.
	                           	         renewal.setPaymodes(paymodes);
	                           	         
	                           	         //Add the renewal to the renewals
		   		                         renewals.add(renewal);
	   		                         	    
	                			   }//end if "renewal" 
	                            	   
	                            	   
	                               }//end of the renewals child loop
	                            						  
	                            	
	                            }//end searching for renewals-------------------------------------------------------> 
	                            
                            }//end Start for Loop-> 
                            
                            //Define the RenewalPackagesPackage 
                            RenewalPackagesPackage packageLocal = new RenewalPackagesPackage();
                            
                            //Set the fields value
                            packageLocal.setId(packageId);
                            packageLocal.setName(packageName);
                            packageLocal.setTitleInterTagValue(packageTitleInterTagValue);
                            // Lists are passed by reference and replace the empty ones made by the
                            // package constructor.
                            packageLocal.setServices(services);
                            packageLocal.setRenewals(renewals);
                            
                            //add the packageLocal to the RenewalPackages
                            packages.add(packageLocal);
                            
                        }//end searching for the <package> tags
                }//end secondLevel_ForLoop-> 

        }//end First_level_ForLoop-> 

		// The result is an empty list, not null, when the xml has no packages or package elements.
		return packages;
	}
    
    //START PARCELABLE **************************************************************************************************************
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the xml string is written. The receiving side parses it again to rebuild the tree.
		dest.writeString(xml);
	}
	
	public static Parcelable.Creator<RenewalPackagesParser> CREATOR = new Parcelable.Creator<RenewalPackagesParser>() {
	    public RenewalPackagesParser createFromParcel(Parcel in) {
	    	RenewalPackagesParser rpp = null;
	    	try {
	    	    // A parse failure is printed and the creator returns null. Callers of
	    	    // createFromParcel and deSerialize must check for null.
	    	    rpp = new RenewalPackagesParser(in.readString());
	    	} catch (ParserConfigurationException e) {
	    	    e.printStackTrace();

	    	} catch (SAXException e) {
	    	    e.printStackTrace();

	    	} catch (IOException e) {
	    	    e.printStackTrace();

	    	}
	    	
	    	return rpp;
	    }

	    public RenewalPackagesParser[] newArray(int size) {
	        return new RenewalPackagesParser[size];
	    }
	};
	
	public static byte[] serialize( RenewalPackagesParser renewalPackagesParser){
		Parcel p = Parcel.obtain();
		// Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. writeToParcel ignores flags, so the value has
		// no effect on the bytes.
		renewalPackagesParser.writeToParcel(p, 1);
		byte[] serializedClass = p.marshall();
		
		return serializedClass;
	}

	public static RenewalPackagesParser deSerialize(byte[] serializedClass){
		Parcel p = Parcel.obtain();
		// serializedClass must not be null, because its length is read here.
		p.unmarshall(serializedClass, 0, serializedClass.length);
		// unmarshall leaves the read position at the end of the data. Without this rewind,
		// readString would start past the written string.
		p.setDataPosition(0);
		RenewalPackagesParser rpp = CREATOR.createFromParcel(p);
		
		return rpp;
	}
	
	//END PARCELABLE **************************************************************************************************************
}
