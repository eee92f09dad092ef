/*
 * Collects RSSItem objects. getRssItems returns the live list, so callers see and can change the
 * feed's own items.
 */
package air.it.softecspa.SisaCentroSud.rssreader;

import java.util.LinkedList;

/**
 * The items of one feed, in the order the parser added them.
 */
public class RSSFeed {

	private LinkedList<RSSItem> rssItems = new LinkedList<RSSItem>();

	public void addRssItem(RSSItem item) {
		rssItems.add(item);
	}

	public LinkedList<RSSItem> getRssItems() {
		return rssItems;
	}
}
