/*
 * Holds one feed entry while the SAX handler fills it, then serves cleaned values. The title,
 * description and text setters append, so text split into chunks builds up, while the date and
 * link setters replace. The getters trim and turn "<br/>" into a space. Enclosures come from the
 * feed and, on request, from img tags in the description, which are added once. Items sort by
 * their stored day-and-month date.
 */
package air.it.softecspa.SisaCentroSud.rssreader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RSSItem implements Comparable<RSSItem>{

	/**
	 * Every field starts empty, so the appending setters never join onto null.
	 */
	private String title = "", description = "", text = "", pubDate = "",
			link = "", imageUrl = "";

	private LinkedList<Enclosure> enclosures;
	/**
	 * Set once the description images have been appended, so later requests do not add them again.
	 */
	private boolean imagesInsideDescriptionAdded;
	

	public RSSItem() {
		enclosures = new LinkedList<Enclosure>();
	}
	

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		
	}

	public String getTitle() {
		return title.trim().replace("<br/>", " ");
	}

	public void setTitle(String title) {
		this.title += title;
	}

	public void setDescription(String description) {
		this.description += description;
	}
	
	public void setText(String text) {
		this.text += text;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void addEnclosure(Enclosure enclosure) {
		this.enclosures.add(enclosure);
	}

	public String getDescription() {
		return description.trim().replace("<br/>", " ");
	}
	
	public String getText() {
		String myText;
		// With no text element, the description's visible text stands in, stripped of HTML and of
		// the phrase "leggi tutto".
		if(text.equals(""))
			myText = getCleanDescription();
		else
			myText = text.trim();
		
		return myText.replace("<br/>", " ");
	}

	public String getPubDate() {
		// Removes a zero UTC offset, which stays in the date when the handler could not reformat
		// it.
		return pubDate.replace(" +0000", "");
	}

	public String getLink() {
		return link;
	}

	/**
	 * With true, the description images are appended once, after the feed's own enclosures.
	 */
	public LinkedList<Enclosure> getEnclosures(boolean getImagesInsideDescription) {
		if(getImagesInsideDescription && !imagesInsideDescriptionAdded)
			getImagesInsideDescription();

		return this.enclosures;
	}
	
	public String getThumbURL(){
		String url = "";
		// Asking with true pulls the description images in first. The result is the first url
		// containing "thumb", or empty.
		for (Enclosure e : getEnclosures(true)){
			if(e.isThumb){
				url = e.url;
				break;
			} 
		}
		return url;
	}
	
	public String getFirstImageURL(){
		String url = "";
		// Reads the list as it stands, so description images count only after a call to
		// getEnclosures(true) or getThumbURL.
		for (Enclosure e : enclosures){
			if(!e.isThumb){
				url = e.url;
				break;
			}
		}
		return url;
	}
	
	private void getImagesInsideDescription(){	
		// The flag is set before parsing, so no later call adds the same images again.
		imagesInsideDescriptionAdded = true;
		Elements els = Jsoup.parse(description).select("img");
        
        for (Element el : els) {
        	this.enclosures.add(new Enclosure(el.absUrl("src"), "", ""));
        }
	}
	
	private String getCleanDescription(){
		Document doc = Jsoup.parse(description);
		String cleanDescription = doc.text().replace("leggi tutto", "");
		return cleanDescription;
	}

	@Override
	public int compareTo(RSSItem another) {
		int result = 0;
		if(getPubDate() != null && another.getPubDate() != null){
			// the dates are stored as day and Italian month ("05 marzo"): compared as dates
			SimpleDateFormat format = new SimpleDateFormat("dd MMMM", Locale.ITALIAN);
			try {
				// Parsing "dd MMMM" without a year puts both dates in the same year, so only the
				// month and day count: "12 gennaio" sorts before "05 marzo". If either date fails
				// to parse, plain string order is used.
				result = format.parse(getPubDate()).compareTo(format.parse(another.getPubDate()));
			} catch (ParseException e) {
				result = getPubDate().compareTo(another.getPubDate());
			}
		}
		return result; 
	}
	

}
