package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class define the service related to the GetStatus message stored in the xml as: 
 * <br> <service ... / > <br>
 * The class is part of the dm-engine-sdk library module.
 *
 */
public class GetStatusService implements android.os.Parcelable{

	/**
	 * All four values are kept as the raw attribute strings. The typed getters and setters convert
	 * them on every call, so a value set as a String is returned exactly as given.
	 */
	private String id;
	private String expired;
	private String expireDate;
	private String credits;

	/**
	 * Function getter that returns the id of the service related to the GetStatus message
	 * @return String
	 */
	public String getId() {
		return id;
	}

	/**
	 * Setter for the service id related to the GetStatus message
	 * @param id
	 * 		the id to set 
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Function getter that returns the property expired of the service related to the GetStatus message.
	 * Valid values: 0, 1.
	 * @return String
	 */
	public String getExpired() {
		return expired;
	}

	/**
	 * Function getter that returns the property expired of the service related to the GetStatus message provided as Boolean.
	 * null if the expired property is not set
	 * false if the expired property is 0
	 * true in all other cases
	 * @return Boolean
	 */
	public Boolean getExpiredAsBoolean() {
		// Any non-null value other than "0" reads as true, so "1", "2" or "yes" all give TRUE.
		// Only a missing value gives null.
		if(expired == null) {
			return null;
		}
		else{
			return (expired.compareToIgnoreCase("0")==0)?Boolean.valueOf(false):Boolean.valueOf(true);
		}
	}

	/**
	 * Setter for the service expired property related to the GetStatus message.
	 * Valid values are "0" (false) or "1" (true) 
	 * @param expired
	 * 		the expired to set
	 */
	public void setExpired(String expired) {
		this.expired = expired;
	}

	/**
	 * Setter for the service expired property related to the GetStatus message.
	 * Valid values are 0 (false) or 1 (true). Everything other than 0 is translated with the value 1. 
	 * @param expired
	 *		0 for false, everything else for true 
	 */
	public void setExpired(Integer expired) {
		// Any non-zero number collapses to "1". Both -5 and 7 store "1", so this setter only ever
		// stores "0", "1" or null.
		if(expired != null) {
			if(expired.intValue() == 0) {
				this.expired = "0"; //false
			}
			else {
				this.expired = "1"; //true
			}
		}
		else {
			this.expired = null;
		}
	}

	/**
	 * Function getter that returns the property expire_date of the service related to the GetStatus message.
	 * @return String
	 */
	public String getExpireDate() {
		return expireDate;
	}

	/**
	 * Setter for the service expire_date property related to the GetStatus message.
	 * @param expireDate
	 * 		the expireDate to set
	 */
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	/**
	 * Function getter that returns the property credits of the service related to the GetStatus message.
	 * @return String
	 */
	public String getCredits() {
		return credits;
	}

	/**
	 * Function getter that returns the property credits of the service related to the GetStatus message as Integer.
	 * null if the credits are not a valid number
	 * @return Integer
	 */
	public Integer getCreditsAsInteger() {
		Integer creditsNumber = null;
		// A null value, a non-numeric one, or one outside the int range such as "3000000000" makes
		// parseInt throw NumberFormatException. The trace is printed and null is returned instead.
		try {
			creditsNumber = Integer.parseInt(credits);
		}
		catch(NumberFormatException nfe) {
			nfe.printStackTrace();
		}
			
		return creditsNumber;
	}

	/**
	 * Setter for the service credits property related to the GetStatus message.
	 * @param credits
	 *  	the credits to set
	 */
	public void setCredits(String credits) {
		this.credits = credits;
	}

	/**
	 * Setter for the service credits property related to the GetStatus message.
	 * @param credits
	 *  	the credits to set an Integer
	 */
	public void setCredits(Integer credits) {
		if(credits != null) {
			// Stores the decimal form, so 25 becomes "25" and getCreditsAsInteger returns 25.
			this.credits = String.valueOf(credits.intValue());
		}
		else {
			this.credits = null;
		}
	}
	
	
	@Override
	public int describeContents() {
		// Only strings are written and no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is id, credits, expired, expireDate. createFromParcel must read in exactly
		// this order or the values land in the wrong fields.
		dest.writeString(id);
		dest.writeString(credits);
		dest.writeString(expired);
		dest.writeString(expireDate);
	}
	
	public static final Parcelable.Creator<GetStatusService> CREATOR = new Parcelable.Creator<GetStatusService>() {
	    public GetStatusService createFromParcel(Parcel in) {
	    	GetStatusService gss = new GetStatusService();
	    	gss.setId(in.readString());
	    	gss.setCredits(in.readString());
	    	gss.setExpired(in.readString());
	    	gss.setExpireDate(in.readString());
	    	
	        return gss;
	    }

	    public GetStatusService[] newArray(int size) {
	        return new GetStatusService[size];
	    }
	};
}
