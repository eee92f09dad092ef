/*
 * Builds an RSSFeed from the SAX events of an RSS document, with one RSSItem per item element.
 * startDocument creates the feed. startElement opens a new item or raises a flag for the field
 * being read. characters sends each text chunk to the flagged field of the current item, and
 * endElement lowers the flags. The last open item is added in endDocument. Per-parse state lives
 * in instance fields, while a static buffer collects date text that failed to parse and is shared
 * by all handlers.
 */
package air.it.softecspa.SisaCentroSud.rssreader;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {

	// RSS XML TAGs
	private static String TAG_TITLE = "title";

	private static String TAG_DESCRIPTION = "description";

	private static String TAG_TEXT = "text";

	private static String TAG_PUB_DATE = "pubDate";

	private static String TAG_LINK = "link";

	private static String TAG_ENCLOSURE = "enclosure";

	private static String TAG_ATTR_URL = "url";
	private static String TAG_ATTR_LENGHT = "lenght";
	private static String TAG_ATTR_TYPE = "type";

	/**
	 * The configurable names default to the standard ones, so by default TAG_IMAGE and TAG_CONTENT
	 * both equal "description" and TAG_DATE equals "pubDate". These public static fields are
	 * shared by every handler.
	 */
	public static String TAG_CONTENT = TAG_DESCRIPTION;
	public static String TAG_DATE = TAG_PUB_DATE;
	public static String TAG_IMAGE = TAG_DESCRIPTION;

	/**
	 * Holds date text that failed to parse, kept across chunks and calls until the joined text
	 * parses. Being static, it is shared by all handler instances.
	 */
	private static String malformed_date = "";

	// Temp holder variable
	private RSSItem currentItem = null;

	/**
	 * These flags are set by startElement only while an item is open, so characters can use
	 * currentItem without a null check. endElement clears them.
	 */
	private boolean _inCustomDate = false;
	private boolean _inPubDate = false;
	private boolean _inTitle = false;
	private boolean _inDescription = false;
	private boolean _inText = false;
	private boolean _inLink = false;
	// the image element's text so far, as SAX may split it into several chunks
	private String customImageChars = "";
	private boolean _inCustomImage = false;
	private boolean _inCustomDescr = false;

	// Feed
	public RSSFeed rssFeed;

	public RSSFeed getData() {
		return rssFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		rssFeed = new RSSFeed();
	}

	@Override
	public void endDocument() throws SAXException {
		if (currentItem != null)
			rssFeed.addRssItem(currentItem);
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// A new item moves the previous one into the feed (endDocument the last one); elements
		// before the first item are ignored because every other branch needs currentItem.
		if (localName.equals("item")) {
			if (currentItem != null)
				rssFeed.addRssItem(currentItem);
			currentItem = new RSSItem();

		} else if (currentItem != null && localName.equals(TAG_IMAGE)) {
			// This branch is checked before the description one, so with the default names a
			// description element sets _inCustomImage and never _inDescription. The HTML buffer
			// restarts for each such element.
			_inCustomImage = true;
			customImageChars = "";
		} else if (currentItem != null && localName.equals(TAG_DATE)) {
			// In the same way, a pubDate element matches TAG_DATE by default, so it sets
			// _inCustomDate and not _inPubDate.
			_inCustomDate = true;
		} else if (currentItem != null && localName.equals(TAG_TITLE)) {
			_inTitle = true;
		} else if (currentItem != null && localName.equals(TAG_DESCRIPTION)) {
			_inDescription = true;
		} else if (currentItem != null && localName.equals(TAG_TEXT)) {
			_inText = true;
		} else if(currentItem != null && localName.equals(TAG_PUB_DATE))
		{
			_inPubDate = true;
		} else if (currentItem != null && localName.equals(TAG_LINK)) {
			_inLink = true;
		} else if (currentItem != null && localName.equals(TAG_ENCLOSURE)) {
			// A missing attribute comes back as null from Attributes.getValue and is passed on
			// unchanged.
			currentItem.addEnclosure(new Enclosure(atts
					.getValue(TAG_ATTR_URL), atts.getValue(TAG_ATTR_LENGHT),
					atts.getValue(TAG_ATTR_TYPE)));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Flags are cleared whether or not an item is open. A name that equals two constants
		// clears only the first matching flag, which with the defaults is the one startElement
		// set.
		if (localName.equals(TAG_TITLE))
			_inTitle = false;
		else if (localName.equals(TAG_IMAGE))
			_inCustomImage = false;
		else if (localName.equals(TAG_DATE))
			_inCustomDate = false;
		else if (localName.equals(TAG_DESCRIPTION))
			_inDescription = false;
		else if (localName.equals(TAG_TEXT))
			_inText = false;
		else if (localName.equals(TAG_PUB_DATE))
			_inPubDate = false;
		else if (localName.equals(TAG_LINK))
			_inLink = false;
	}

	@Override
	public void characters(char ch[], int start, int length) {

		// SAX may call this several times per element; each chunk is trimmed, and the title,
		// description and text setters, and the link below, append it.
		String chars = new String(ch, start, length);
		chars = chars.trim();

		if (_inTitle)
			currentItem.setTitle(chars);
		
		else if (_inCustomDate){
			try{
				// The English RFC 822 style date is rewritten as the day and the full Italian
				// month name, which drops the time and the year.
				SimpleDateFormat dateParser = new SimpleDateFormat(
						"EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH);
				Date date = dateParser.parse(chars);
				SimpleDateFormat dateFormatter = new SimpleDateFormat(
						"dd MMMM", Locale.ITALIAN);
				chars = dateFormatter.format(date);
			} catch(Exception exc){
				//update the malformed date
				malformed_date = malformed_date + chars;

				// When a chunk fails on its own, it is appended to the static buffer and the
				// joined text is tried, which covers a date split over several chunks. On success
				// the buffer is emptied.
				try{
					SimpleDateFormat dateParser = new SimpleDateFormat(
							"EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH);
					Date date = dateParser.parse(malformed_date);
					SimpleDateFormat dateFormatter = new SimpleDateFormat(
							"dd MMMM", Locale.ITALIAN);
					chars = dateFormatter.format(date);
					
					//reset the malformed date
					malformed_date = "";

				}catch(Exception inner_exc){
					// If both attempts fail, the first error is logged and the raw chunk is stored
					// unchanged.
					Log.e("", ""+exc.getMessage());
				}
			}
			// setPubDate replaces rather than appends, so the last chunk of the element decides
			// the stored date.
			currentItem.setPubDate(chars);
		}
		
		else if(_inCustomImage){
			//prende l'url dell'ultima immagine
            Log.w("IN CUSTOM IMAGE", ""+chars);
            String imageUrl = "";
            // All chunks so far are parsed again as HTML on each call, and the last img src found
            // wins. absUrl returns an empty string for a relative src because no base URI is
            // given. With no img yet, the image URL is reset to empty.
            customImageChars = customImageChars + chars;
            Document doc = Jsoup.parse(customImageChars);
            Elements results = doc.select("img");
            for(Element element: results){
                     imageUrl = element.absUrl("src");
                     Log.e("", "IMAGE URL = "+imageUrl);
            }
            
            currentItem.setImageUrl(imageUrl);
            // With the default names the image element is the description, so its chunks are also
            // appended to the description.
            if (TAG_IMAGE.equals(TAG_DESCRIPTION))
            	currentItem.setDescription(chars);
        }
		
		else if (_inDescription)
		{
			currentItem.setDescription(chars);
		}
			
		else if (_inText)
		{
			currentItem.setText(chars);
		}
			
		else if(!_inPubDate && _inLink)
		{
			// Link chunks are joined onto the stored link, because setLink itself replaces the
			// value.
			currentItem.setLink(currentItem.getLink() + chars);
		}
			
	}
}
