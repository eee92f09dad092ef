package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One parsed <message> element from PushXmlParser: the id, timestamp and expiration attributes,
 * the <payload> text, and the <advanced> element's target and service attributes with its text as
 * payloadStatement.
 */
public class PushTailXml implements Parcelable {

	private String id;
	private String expireDate;
	private String payload;
	private String target;
	private String service;
	private String timestamp;
	private String payloadStatement;
	
	

	public PushTailXml() {}



	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @param expired the timestamp to set
	 */
	public void setTimestamp(String expired) {
		this.timestamp = expired;
	}
	
	/**
	 * @return the expireDate
	 */
	public String getExpireDate() {
		return expireDate;
	}

	/**
	 * @param expireDate the expireDate to set
	 */
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	/**
	 * @return the payload
	 */
	public String getPayload() {
		return payload;
	}

	/**
	 * @param payload the payload to set
	 */
	public void setPayload(String payload) {
		this.payload = payload;
	}

	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * @return the service
	 */
	public String getService() {
		return service;
	}

	/**
	 * @param service the service to set
	 */
	public void setService(String service) {
		this.service = service;
	}



	/**
	 * @return the payloadStatement
	 */
	public String getPayloadStatement() {
		return payloadStatement;
	}



	/**
	 * @param payloadStatement the payloadStatement to set
	 */
	public void setPayloadStatement(String payloadStatement) {
		this.payloadStatement = payloadStatement;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}







	/**
	 * The parcel layout is defined only by the read order in createFromParcel.
	 */
	public static final Parcelable.Creator<PushTailXml> CREATOR = new Parcelable.Creator<PushTailXml>() {
		@Override
		public PushTailXml createFromParcel(Parcel source) {
			// Strings are consumed positionally, so reordering these reads changes which field
			// each parcel value lands in.
			PushTailXml ptxml = new PushTailXml();
			
			ptxml.setId(source.readString());
			ptxml.setPayload(source.readString());
			ptxml.setTimestamp(source.readString());
			ptxml.setExpireDate(source.readString());
			ptxml.setTarget(source.readString());
			ptxml.setPayloadStatement(source.readString());
			ptxml.setService(source.readString());
			
			return ptxml;
		}

		@Override
		public PushTailXml[] newArray(int size) {
			return new PushTailXml[size];
		}

	};
	

	
}
