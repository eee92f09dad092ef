/*
 * Mutable data holder for one menu entry: its id, a father id, theme and icon ids, service name,
 * title, text flags, a list of InterfaceTitle objects, and optional module, browser and embedded
 * parts. It does no validation or lookup; the ids are kept as plain strings and callers resolve
 * them.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

import java.util.ArrayList;

public class InterfaceMenuItem {
	
	private String id;
	private String fatherId;
	/**
	 * Stored as text rather than boolean, like configurable, notifiable and manageSubscription;
	 * callers decide how the value is read.
	 */
	private String hidden;
	
	private String themeId;
	
	private String imgIconId;
	private String imgIconOverId;
	
	private String service;
	
	private String title;
	
	private String configurable;
	private String notifiable;
	private String manageSubscription;
	/**
	 * Starts as an empty list so addTitle works without setTitles; after setTitles, addTitle
	 * appends to the list passed in.
	 */
	private ArrayList<InterfaceTitle> titles = new ArrayList<InterfaceTitle>();
	
	/**
	 * Each of these three stays null until set; nothing here requires exactly one of them.
	 */
	private InterfaceModule module;
	private InterfaceBrowser browser;
	private InterfaceEmbedded embedded;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFatherId() {
		return fatherId;
	}
	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
	public String getHidden() {
		return hidden;
	}
	public void setHidden(String hidden) {
		this.hidden = hidden;
	}
	public String getThemeId() {
		return themeId;
	}
	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}
	public String getImgIconId() {
		return imgIconId;
	}
	public void setImgIconId(String imgIconId) {
		this.imgIconId = imgIconId;
	}
	public String getImgIconOverId() {
		return imgIconOverId;
	}
	public void setImgIconOverId(String imgIconOverId) {
		this.imgIconOverId = imgIconOverId;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getConfigurable() {
		return configurable;
	}
	public void setConfigurable(String configurable) {
		this.configurable = configurable;
	}
	public String getNotifiable() {
		return notifiable;
	}
	public void setNotifiable(String notifiable) {
		this.notifiable = notifiable;
	}
	public String getManageSubscription() {
		return manageSubscription;
	}
	public void setManageSubscription(String manageSubscription) {
		this.manageSubscription = manageSubscription;
	}
	public ArrayList<InterfaceTitle> getTitles() {
		return titles;
	}
	/**
	 * Replaces the list reference; a null argument makes a later addTitle throw.
	 */
	public void setTitles(ArrayList<InterfaceTitle> titles) {
		this.titles = titles;
	}
	public void addTitle(InterfaceTitle title) {
		this.titles.add(title);
	}
	public InterfaceModule getModule() {
		return module;
	}
	public void setModule(InterfaceModule module) {
		this.module = module;
	}
	public InterfaceBrowser getBrowser() {
		return browser;
	}
	public void setBrowser(InterfaceBrowser browser) {
		this.browser = browser;
	}
	public InterfaceEmbedded getEmbedded() {
		return embedded;
	}
	public void setEmbedded(InterfaceEmbedded embedded) {
		this.embedded = embedded;
	}
	
	
	
	
	
	
}
