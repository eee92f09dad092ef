package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses;

import java.util.ArrayList;

/**
 * This class define the package object related to the GetRenewalOptions and RenewalPack messages <br> 
 * <package ... > services, renewals </package> <br >
 * The class is part of the dm-engine-sdk library module.
 *
 */
public class RenewalPackagesPackage {

	/**
	 * Holds one package element. The attributes are plain strings, and the services and renewals
	 * are lists filled in document order.
	 */
	private String id;
	private String name;
  	/**
  	 * title is an intertag. The identifier is rework as name of the tag
  	 */
	private String titleInterTagValue;
	
	private ArrayList<RenewalPackagesService> services;
	private ArrayList<RenewalPackagesRenewal> renewals;
	
	public RenewalPackagesPackage() {
		// Both lists start empty, never null. This lets addService and addRenewal work on a fresh
		// instance, and a package with no children reads as two empty lists.
		services = new ArrayList<RenewalPackagesService>();
		renewals = new ArrayList<RenewalPackagesRenewal>();
	}
  	
  	/**
  	 * Function getter that returns the id property related to the current package object
  	 * @return String
  	 */
  	public String getId() {
  		return id;
  	}
  	
  	/**
  	 * Setter for the id property related to the current package object
  	 * @param id
  	 * 		the id to set 
  	 */
  	public void setId(String id) {
  		this.id = id;
  	}
  	
  	/**
  	 * Function getter that returns the name property related to the current package object
  	 * @return String
  	 */
  	public String getName() {
  		return name;
  	}
  	
  	/**
  	 * Setter for the name property related to the current package object
  	 * @param name
  	 * 		the name to set
  	 */
  	public void setName(String name) {
  		this.name = name;
  	}
	
  	/**
  	 * Function getter that returns the title intertag property related to the current package object
  	 * @return String
  	 */
  	public String getTitleInterTagValue() {
  		return titleInterTagValue;
  	}
  	
  	/**
  	 * Setter for the title property related to the current package object
  	 * @param titleInterTagValue
  	 * 		the title to set
  	 */
  	public void setTitleInterTagValue(String titleInterTagValue) {
  		this.titleInterTagValue = titleInterTagValue;
  	}
  	
  	/**
  	 * Function getter that returns the services related to the current package object
  	 * @return ArrayList<RenewalPackagesService>
  	 */
  	public ArrayList<RenewalPackagesService> getServices() {
  		// Returns the list held by this package, not a copy. Changes made by the caller show up in
  		// this package.
  		return services;
  	}
  	
  	/**
  	 * Setter for the services related to the current package object
  	 * @param services
  	 * 		the services to set
  	 */
  	public void setServices(ArrayList<RenewalPackagesService> services) {
  		// Keeps the given reference. After a null is passed, addService throws
  		// NullPointerException.
  		this.services = services;
  	}
  	
  	/**
  	 * enrich the services related to the current package object at runtime with new one
  	 * @param service
  	 * 		the service to add
  	 */
  	public void addService(RenewalPackagesService service) {
  		services.add(service);
  	}
  	
  	/**
  	 * Function getter that returns the renewals related to the current package object
  	 * @return ArrayList<RenewalPackagesRenewal>
  	 */
  	public ArrayList<RenewalPackagesRenewal> getRenewals() {
  		return renewals;
  	}
  	
  	/**
  	 * Setter for the renewals related to the current package object
  	 * @param renewals
  	 * 		the renewals to set
  	 */
  	public void setRenewals(ArrayList<RenewalPackagesRenewal> renewals) {
  		// Keeps the given reference. After a null is passed, addRenewal throws
  		// NullPointerException.
  		this.renewals = renewals;
  	}
  	
  	/**
  	 * enrich the renewals related to the current package object at runtime with another one.
  	 * @param renewal
  	 * 		the renewal to add
  	 */
  	public void addRenewal(RenewalPackagesRenewal renewal) {
  		renewals.add(renewal);
  	}
}
