/*
 * Reads a feed list from an XML string and stores each feed as a row of the feed table. doParser
 * logs the raw XML, parses it via initXmlParser, then walks root, section, feeds, feed and
 * parserInfo, looking only at direct children at each level. Each section's name attribute is
 * carried down to its feeds, and each feed adds its id attribute, title, url and four parserInfo
 * texts. A row is inserted only when DBHelper's isFeedYetInDb returns false for the feed id. The
 * dom and root fields keep the last successfully parsed document for the getters.
 */
package air.it.softecspa.SisaCentroSud.parsers;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parse xml for feedlist
 */
public class FeedlistParser {
    /**
     * All four fields are replaced on each initXmlParser call; dom and root stay null until a
     * parse succeeds.
     */
    private DocumentBuilderFactory factory;
    private DocumentBuilder builder;
    private Document dom;
    private Element root;

    //TAGS
    private final String TAG_SECTION = "section";
    /**
     * defaultParserInfo is matched below only so that it is passed over; the other tags drive the
     * walk and the stored values.
     */
    private final String TAG_DEFAULT_PARSER_INFO = "defaultParserInfo";
    private final String TAG_DATE_TAG = "dateTag";
    private final String TAG_CONTENT_TAG = "contentTag";
    private final String TAG_IMAGE_URL_LOCATION = "imageUrlLocation";
    private final String TAG_AUTHOR_TAG = "authorTag";
    private final String TAG_FEEDS = "feeds";
    private final String TAG_FEED = "feed";
    private final String TAG_TITLE = "title";
    private final String TAG_URL = "url";
    private final String TAG_PARSER_INFO = "parserInfo";

    //ATTRIBUTES
    private final String TAG_ATT_ID = "id";
    private final String TAG_ATT_NAME = "name";


    public FeedlistParser() {

    }

    /**
     * inizializza il parser XML
     *
     * @param stringFile
     */
    public void initXmlParser(String stringFile) {
        // A fresh factory is built each time, with external general and parameter entities turned
        // off before any builder is made; a rejected feature only skips that setting.
        this.factory = DocumentBuilderFactory.newInstance();
        try {
            // do not resolve external entities
            this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }

        // Exceptions are printed and swallowed, so callers see failure only through root; a failed
        // parse leaves dom and root with their earlier values.
        try {
            this.builder = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(stringFile));
            this.dom = builder.parse(is);
            this.root = this.dom.getDocumentElement();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public Document getDom() {
        return this.dom;
    }

    public Element getRootElement() {
        return this.root;
    }

    /**
     * getElementsByTagName matches at any depth below root, in document order; before a successful
     * parse root is null and this throws NullPointerException.
     */
    public NodeList getNodeListByTag(String tag) {
        return this.root.getElementsByTagName(tag);

    }

    public void doParser(String myXmlString) throws ParserConfigurationException, SAXException, IOException {
        // The whole input string is written to the log under the tag XML on every call.
        Log.w("XML", myXmlString);
        this.initXmlParser(myXmlString);
        // Parse errors are already caught inside initXmlParser, so on a fresh instance a bad
        // document shows up here as a null root and nothing is stored.
        if ((this.root) != null) {
            //check sections
            NodeList rootChilds = this.root.getChildNodes();
            for (int i = 0; i < rootChilds.getLength(); i++) {
                // Matching is case-insensitive, and text nodes between elements are skipped
                // because their name is #text.
                if (rootChilds.item(i).getNodeName().compareToIgnoreCase(TAG_SECTION) == 0) {
                    //take section attributes
                    String section = null;
                    // The trimmed name attribute becomes the section column of every feed row
                    // under this section; without one the column is left out of those rows.
                    for (int j = 0; j < rootChilds.item(i).getAttributes().getLength(); j++) {
                        if (rootChilds.item(i).getAttributes().item(j).getNodeName().trim().compareToIgnoreCase(TAG_ATT_NAME) == 0) {
                            section = rootChilds.item(i).getAttributes().item(j).getNodeValue().trim();
                        }
                    }
                    //take section child
                    NodeList sectionNodeList = rootChilds.item(i).getChildNodes();
                    //the defaultParserInfo of the section is not used


                    for (int j = 0; j < sectionNodeList.getLength(); j++) {
                        // A section may hold several feeds elements; each is walked in turn and
                        // all its feed children get the same section name.
                        if (sectionNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_DEFAULT_PARSER_INFO) == 0) {

                        } else if (sectionNodeList.item(j).getNodeName().compareToIgnoreCase(TAG_FEEDS) == 0) {
                            //for each feed there is a parse info child tag
                            NodeList feedsNodeList = sectionNodeList.item(j).getChildNodes();
                            //cicla sui feed
                            for (int k = 0; k < feedsNodeList.getLength(); k++) {
                                //check if it is feed tag
                                if (feedsNodeList.item(k).getNodeName().compareToIgnoreCase(TAG_FEED) == 0) {
                                    //take feeds attributes below feed
                                    String feedId = null;
                                    // These values start null for every feed, so nothing carries
                                    // over from the previous one; any still null are left out of
                                    // the row.
                                    String feedTitle = null;
                                    String feedUrl = null;
                                    String dateTag = null;
                                    String contentTag = null;
                                    String imageUrlLocation = null;
                                    String authorTag = null;
                                    // The feed id comes from a trimmed, case-insensitive id
                                    // attribute on the feed element.
                                    for (int l = 0; l < feedsNodeList.item(k).getAttributes().getLength(); l++) {
                                        if (feedsNodeList.item(k).getAttributes().item(l).getNodeName().trim().compareToIgnoreCase(TAG_ATT_ID) == 0) {
                                            feedId = feedsNodeList.item(k).getAttributes().item(l).getNodeValue().trim();
                                        }
                                    }
                                    //take feed element and parserInfo
                                    NodeList feedNodeList = feedsNodeList.item(k).getChildNodes();
                                    // title and url are read from the feed's direct children; when
                                    // one repeats, the last wins.
                                    for (int l = 0; l < feedNodeList.getLength(); l++) {
                                        if (feedNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_TITLE) == 0) {
                                            feedTitle = feedNodeList.item(l).getTextContent().trim();
                                        } else if (feedNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_URL) == 0) {
                                            feedUrl = feedNodeList.item(l).getTextContent().trim();
                                        } else if (feedNodeList.item(l).getNodeName().compareToIgnoreCase(TAG_PARSER_INFO) == 0) {
                                            // parserInfo may occur more than once; each occurrence
                                            // is scanned and a tag found later overwrites the
                                            // value from an earlier one.
                                            NodeList parserInfoNodeList = feedNodeList.item(l).getChildNodes();
                                            for (int m = 0; m < parserInfoNodeList.getLength(); m++) {
                                                if (parserInfoNodeList.item(m).getNodeName().compareToIgnoreCase(TAG_DATE_TAG) == 0) {
                                                    dateTag = parserInfoNodeList.item(m).getTextContent().trim();
                                                } else if (parserInfoNodeList.item(m).getNodeName().compareToIgnoreCase(TAG_CONTENT_TAG) == 0) {
                                                    contentTag = parserInfoNodeList.item(m).getTextContent().trim();
                                                } else if (parserInfoNodeList.item(m).getNodeName().compareToIgnoreCase(TAG_IMAGE_URL_LOCATION) == 0) {
                                                    imageUrlLocation = parserInfoNodeList.item(m).getTextContent().trim();
                                                } else if (parserInfoNodeList.item(m).getNodeName().compareToIgnoreCase(TAG_AUTHOR_TAG) == 0) {
                                                    authorTag = parserInfoNodeList.item(m).getTextContent().trim();
                                                }
                                            }
                                        }
                                    }
                                    //save feed to db
                                    ContentValues feedContentValue = new ContentValues();
                                    // The check takes only the feed id, not the section, so a feed
                                    // id listed under two sections is stored once, with the first
                                    // section's name, as long as the check sees rows inserted
                                    // earlier in this loop.
                                    if (!DBHelper.getInstance().isFeedYetInDb(feedId)) {
                                        // Example: section name "News" and <feed id="12"><title>
                                        // Local
                                        // </title><url>u</url><parserInfo><dateTag>pubDate</dateTag></parserInfo></feed>
                                        // give id "12", section "News", title "Local", url "u" and
                                        // date_tag "pubDate"; content_tag, image_url_location and
                                        // author_tag are omitted.
                                        if (feedId != null) feedContentValue.put("id", feedId);
                                        if (section != null) feedContentValue.put("section", section);
                                        if (feedTitle != null) feedContentValue.put("title", feedTitle);
                                        if (feedUrl != null) feedContentValue.put("url", feedUrl);
                                        if (dateTag != null) feedContentValue.put("date_tag", dateTag);
                                        if (contentTag != null) feedContentValue.put("content_tag", contentTag);
                                        if (imageUrlLocation != null)
                                            feedContentValue.put("image_url_location", imageUrlLocation);
                                        if (authorTag != null) feedContentValue.put("author_tag", authorTag);

                                        // Each row is inserted as soon as its feed is read, so
                                        // rows for earlier feeds are already stored if a later
                                        // step throws.
                                        MainApplication.getRepository().getWritableDatabase().insert("feed", null, feedContentValue);
                                    }
                                }
                            }
                        }
                    }


                }
            }
        }
    }
}
