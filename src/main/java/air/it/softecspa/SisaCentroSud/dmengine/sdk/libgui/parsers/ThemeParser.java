/*
 * Turns a theme XML string into a DOM when the object is built, then answers layout questions from
 * that tree as they are asked. The constructor keeps the raw text, builds the document and runs
 * parse at once. parse caches the root attributes and the menu and screen nodes two levels down.
 * Every later getter reads those cached nodes or searches the whole tree by tag name, so getters
 * assume construction finished. Getters return null rather than throwing when an element,
 * attribute or text is absent. Only the raw XML crosses a Parcel, and the receiving side rebuilds
 * everything by parsing it again.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.ThemeButton;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.ThemeModule;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.ThemeParam;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.ThemeWidget;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Everything except the xml field is derived from the text, so two instances built from the same
 * string answer every getter identically.
 */
public class ThemeParser implements Parcelable {

    private static final String TAG = ThemeParser.class.getSimpleName();

    /**
     * Returns exactly the string given to the constructor, which is also the only thing
     * writeToParcel sends.
     */
    public String getXml() {
        return xml;
    }

    /**
     * Source text of the theme; the only state written to a Parcel, while dom, root and the cached
     * nodes are rebuilt from it on the other side.
     */
    private String xml;
    private Document dom;
    /**
     * Document element; every getter dereferences it, so it must be set by loadDom before any of
     * them runs.
     */
    private Element root;
    /**
     * Last element named menu found among the grandchildren of root; stays null when there is
     * none, and the menu getters then return null.
     */
    private Node menu;
    /**
     * Last element named screen found among the grandchildren of root; null when absent, which
     * makes the screen getters return null.
     */
    private Node screen;
    /**
     * Root attributes cached by parse; they are read only there, so later changes to the DOM do
     * not reach them.
     */
    private String themeId;
    private String themeVersion;
    private String themeType;
    private String themeResolution;

    /**
     * Parse failures propagate out of the constructor, so no half-built instance is ever returned;
     * createFromParcel depends on this and yields null instead.
     */
    public ThemeParser(String xml) throws ParserConfigurationException, SAXException, IOException {
        this.xml = xml;
        loadDom();
    }

    /**
     * Builds the document with a default DocumentBuilderFactory, reading characters from the
     * stored string rather than bytes.
     */
    private void loadDom() throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        if (is != null) {
            // Malformed XML throws SAXException here, before root is assigned or parse runs.
            dom = builder.parse(is);
            root = dom.getDocumentElement();
            // parse must come after root is assigned because it reads nothing but root.
            parse();
        }
    }

    /**
     * Public and repeatable: calling it again rescans the same tree and overwrites the cached
     * values. Per the DOM API, getAttribute returns an empty string for a missing attribute, so
     * these fields become empty rather than null; the try blocks only guard against unexpected
     * failures.
     */
    public void parse() {
        try {
            this.themeId = root.getAttribute("id");
        } catch (Exception e) {

        }
        try {
            this.themeVersion = root.getAttribute("number");
        } catch (Exception e) {

        }
        try {
            this.themeType = root.getAttribute("renderer_type");
        } catch (Exception e) {

        }
        try {
            this.themeResolution = root.getAttribute("screen_resolution");
        } catch (Exception e) {

        }

        // Looks exactly two levels down: each child of root, then that child's children. A menu
        // directly under root or three levels deep is not found. If two children of root each hold
        // a menu, the later one in document order wins because the field is simply overwritten.
        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            Node model_style = root.getChildNodes().item(i);
            for (int j = 0; j < model_style.getChildNodes().getLength(); j++) {
                Node temp = model_style.getChildNodes().item(j);
                // Logs every grandchild at warning level, including whitespace text nodes, which
                // appear under the name #text.
                Log.w(TAG, temp.getNodeName() + "");
                // The node-type check skips text and comment nodes; the name comparison here is
                // case-sensitive, unlike the tag matching in getWidgets and getButtons.
                if (temp.getNodeType() == Node.ELEMENT_NODE && temp.getNodeName().equals("menu")) {
                    Log.i(TAG, "FOUND MENU!");
                    this.menu = temp;
                } else if (temp.getNodeType() == Node.ELEMENT_NODE && temp.getNodeName().equals("screen")) {
                    Log.i(TAG, "FOUND SCREEN!");
                    this.screen = temp;
                }
            }
        }
    }

    /**
     * Order is fixed: the screen background first, then for each button its image followed by its
     * over image. With two buttons the list holds five entries. Missing values are added as null
     * and duplicates are kept. Each call rebuilds the button list from the DOM.
     */
    public ArrayList<String> getImgsList() {
        ArrayList<String> result = new ArrayList<String>();
        result.add(this.getScreenIdBackground());
        ArrayList<ThemeButton> buttons = this.getButtons();
        for (ThemeButton themeButton : buttons) {
            result.add(themeButton.getIdImage());
            result.add(themeButton.getIdImageOver());
        }
        return result;
    }

    public String getThemeId() {
        return this.themeId;
    }

    public String getThemeResolution() {
        return themeResolution;
    }

    public String getThemeNumber() {
        return this.themeVersion;
    }

    public String getThemeRendererType() {
        return this.themeType;
    }

    /**
     * When screen is null or lacks the attribute, getNamedItem yields null and the chained call
     * throws NullPointerException, which is logged and turns into a null result.
     */
    public String getScreenIdBackground() {
        String result = null;
        try {
            result = this.screen.getAttributes().getNamedItem("id_background").getNodeValue();
        } catch (IndexOutOfBoundsException iobe) {
            Log.e(TAG, "" + iobe.getMessage());
        } catch (NullPointerException npe) {
            Log.e(TAG, "" + npe.getMessage());
        }
        return result;
    }

    /**
     * Same lookup as the background id, but an absent screen or attribute returns null without
     * logging.
     */
    public String getScreenHideTopBar() {
        String result = null;
        try {
            result = this.screen.getAttributes().getNamedItem("hide_top_bar").getNodeValue();
        } catch (IndexOutOfBoundsException iobe) {
            Log.e(TAG, "" + iobe.getMessage());
        } catch (NullPointerException e) {

        }
        return result;
    }

    /**
     * Returns the attribute value as a raw string; null when screen or the attribute is missing.
     */
    public String getScreenHideBottomBar() {
        String result = null;
        try {
            result = this.screen.getAttributes().getNamedItem("hide_bottom_bar").getNodeValue();
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException e) {

        }
        return result;
    }

    /**
     * Reads an attribute of the menu element itself, not of a child; null when the menu or the
     * attribute is absent.
     */
    public String getMenuWidth() {
        String result = null;
        try {
            result = this.menu.getAttributes().getNamedItem("width").getNodeValue();
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException e) {

        }
        return result;
    }

    /**
     * Same attribute lookup on menu as getMenuWidth, for height.
     */
    public String getMenuHeight() {
        String result = null;
        try {
            result = this.menu.getAttributes().getNamedItem("height").getNodeValue();
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException e) {

        }
        return result;
    }

    /**
     * Attribute read from menu; null when missing.
     */
    public String getMenuLeft() {
        String result = null;
        try {
            result = this.menu.getAttributes().getNamedItem("left").getNodeValue();
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException e) {

        }
        return result;
    }

    /**
     * Attribute read from menu; null when missing.
     */
    public String getMenuTop() {
        String result = null;
        try {
            result = this.menu.getAttributes().getNamedItem("top").getNodeValue();
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException e) {

        }
        return result;
    }

    /**
     * Scans the direct children of menu for the first element named renderer and reads its
     * image_width attribute. The loop stops at that first renderer even when it lacks the
     * attribute, so a later renderer is never consulted. The menu null test sits in the loop
     * condition, so an absent menu yields null without an exception.
     */
    public String getMenuRendererImageWidth() {
        String result = null;
        for (int i = 0; this.menu != null && i < this.menu.getChildNodes().getLength(); i++) {
            Node renderer = this.menu.getChildNodes().item(i);
            if (renderer.getNodeType() == Node.ELEMENT_NODE && renderer.getNodeName().equals("renderer")) {
                try {
                    result = renderer.getAttributes().getNamedItem("image_width").getNodeValue();
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();
                } catch (NullPointerException e) {

                }
                break;
            }

        }
        return result;
    }

    /**
     * Same scan as getMenuRendererImageWidth, reading image_height from the first renderer child
     * of menu.
     */
    public String getMenuRendererImageHeight() {
        String result = null;
        for (int i = 0; this.menu != null && i < this.menu.getChildNodes().getLength(); i++) {
            Node renderer = this.menu.getChildNodes().item(i);
            if (renderer.getNodeType() == Node.ELEMENT_NODE && renderer.getNodeName().equals("renderer")) {
                try {
                    result = renderer.getAttributes().getNamedItem("image_height").getNodeValue();
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();
                } catch (NullPointerException e) {

                }
                break;
            }

        }
        return result;
    }

    /**
     * Takes the trimmed text of the first child of the first color element directly under menu;
     * for example, a color element holding "  red " gives "red". An empty element has no first
     * child, and an element whose first child is another element has a null node value; both end
     * in a caught NullPointerException and a null result.
     */
    public String getMenuColor() {
        String result = null;
        for (int i = 0; this.menu != null && i < this.menu.getChildNodes().getLength(); i++) {
            Node colorTag = this.menu.getChildNodes().item(i);
            if (colorTag.getNodeType() == Node.ELEMENT_NODE && colorTag.getNodeName().equals("color")) {
                try {
                    result = colorTag.getFirstChild().getNodeValue().trim();
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();
                } catch (NullPointerException e) {

                }
                break;
            }

        }
        return result;
    }

    /**
     * Same text lookup as getMenuColor, for the first color_over child of menu.
     */
    public String getMenuColorOver() {
        String result = null;
        for (int i = 0; this.menu != null && i < this.menu.getChildNodes().getLength(); i++) {
            Node colorOverTag = this.menu.getChildNodes().item(i);
            if (colorOverTag.getNodeType() == Node.ELEMENT_NODE && colorOverTag.getNodeName().equals("color_over")) {

                try {
                    result = colorOverTag.getFirstChild().getNodeValue().trim();
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();
                } catch (NullPointerException e) {

                }
                break;
            }

        }
        return result;
    }

    /**
     * Trimmed text of the first font_family child of menu; only the first matching element is
     * read, and an empty one gives null.
     */
    public String getMenuFontFamily() {
        String result = null;
        for (int i = 0; this.menu != null && i < this.menu.getChildNodes().getLength(); i++) {
            Node tag = this.menu.getChildNodes().item(i);

            if (tag.getNodeType() == Node.ELEMENT_NODE && tag.getNodeName().equals("font_family")) {
                try {
                    result = tag.getFirstChild().getNodeValue().trim();
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();
                } catch (NullPointerException e) {

                }
                break;
            }
        }
        return result;
    }

    /**
     * Same pattern as getMenuFontFamily, reading the font_size child.
     */
    public String getMenuFontSize() {
        String result = null;
        for (int i = 0; this.menu != null && i < this.menu.getChildNodes().getLength(); i++) {
            Node tag = this.menu.getChildNodes().item(i);
            if (tag.getNodeType() == Node.ELEMENT_NODE && tag.getNodeName().equals("font_size")) {
                try {
                    result = tag.getFirstChild().getNodeValue().trim();
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();
                } catch (NullPointerException e) {

                }
                break;
            }
        }
        return result;
    }

    /**
     * Same pattern, reading the font_style child.
     */
    public String getMenuFontStyle() {
        String result = null;
        for (int i = 0; this.menu != null && i < this.menu.getChildNodes().getLength(); i++) {
            Node tag = this.menu.getChildNodes().item(i);
            if (tag.getNodeType() == Node.ELEMENT_NODE && tag.getNodeName().equals("font_style")) {
                try {
                    result = tag.getFirstChild().getNodeValue().trim();
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();
                } catch (NullPointerException e) {

                }
                break;
            }
        }
        return result;
    }

    /**
     * Unlike the other menu getters, this searches the whole document in document order, so the
     * first sub_menu_arrow anywhere is used even if it is outside menu. With no match, item(0)
     * returns null and the caught NullPointerException leaves the result null.
     */
    public String getMenuSubMenuArrow() {
        String result = null;
        NodeList elementsByTagName = root.getElementsByTagName("sub_menu_arrow");
        try {
            result = elementsByTagName.item(0).getFirstChild().getNodeValue().trim();
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException e) {

        }
        return result;
    }

    /**
     * Whole-document search like getMenuSubMenuArrow: the first menu_item_padding_bottom element
     * in document order supplies the trimmed text.
     */
    public String getMenuMenuItemPaddingBottom() {
        String result = null;
        NodeList elementsByTagName = root.getElementsByTagName("menu_item_padding_bottom");
        try {
            result = elementsByTagName.item(0).getFirstChild().getNodeValue().trim();
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException e) {

        }
        return result;
    }


    /**
     * Collects every widget child of any widgets element in the document, building a fresh list on
     * each call. Each widget carries its four position attributes, one module with that module's
     * own params, and a separate list of params written directly under the widget.
     */
    public ArrayList<ThemeWidget> getWidgets() {
        ArrayList<ThemeWidget> themeWidgets = new ArrayList<ThemeWidget>();

        // getElementsByTagName matches the exact name at any depth, while the child names below
        // are compared ignoring case.
        NodeList widgetsTag = root.getElementsByTagName("widgets");
        if (widgetsTag != null) {
            for (int h = 0; h < widgetsTag.getLength(); h++) {
                NodeList childs_widgetsNodeList = widgetsTag.item(h).getChildNodes();

                for (int i = 0; i < childs_widgetsNodeList.getLength(); i++) {
                    // Text nodes are named #text and fail this test, so only widget elements
                    // produce entries.
                    if (childs_widgetsNodeList.item(i).getNodeName().compareToIgnoreCase("widget") == 0) {
                        ThemeWidget themeWidget = new ThemeWidget();

                        String left = null;
                        String top = null;
                        String width = null;
                        String height = null;

                        // A missing attribute makes getNamedItem return null; the caught exception
                        // leaves the value null and the widget is still added.
                        try {
                            left = childs_widgetsNodeList.item(i).getAttributes().getNamedItem("left").getNodeValue();
                        } catch (NullPointerException e) {

                        }
                        try {
                            top = childs_widgetsNodeList.item(i).getAttributes().getNamedItem("top").getNodeValue();
                        } catch (NullPointerException e) {

                        }
                        try {
                            width = childs_widgetsNodeList.item(i).getAttributes().getNamedItem("width").getNodeValue();
                        } catch (NullPointerException e) {

                        }
                        try {
                            height = childs_widgetsNodeList.item(i).getAttributes().getNamedItem("height").getNodeValue();
                        } catch (NullPointerException e) {

                        }


                        // Default used when the widget has no module child, so setModule never
                        // receives null from this path.
                        ThemeModule module = new ThemeModule();
                        // Widget-level params, filled only from params elements that are direct
                        // children of the widget, never from those inside a module.
                        ArrayList<ThemeParam> params = new ArrayList<ThemeParam>();
                        NodeList childs_widgetNodeList = childs_widgetsNodeList.item(i).getChildNodes();

                        if (childs_widgetNodeList != null) {
                            for (int j = 0; j < childs_widgetNodeList.getLength(); j++) {
                                if (childs_widgetNodeList.item(j).getNodeName().compareToIgnoreCase("module") == 0) {
                                    String moduleName = null;
                                    String url = null;
                                    String version = null;
                                    ArrayList<ThemeParam> themeParams = new ArrayList<ThemeParam>();

                                    try {
                                        moduleName = childs_widgetNodeList.item(j).getAttributes().getNamedItem("name").getNodeValue();
                                    } catch (NullPointerException e) {

                                    }
                                    try {
                                        url = childs_widgetNodeList.item(j).getAttributes().getNamedItem("url").getNodeValue();
                                    } catch (NullPointerException e) {

                                    }
                                    try {
                                        version = childs_widgetNodeList.item(j).getAttributes().getNamedItem("version").getNodeValue();
                                    } catch (NullPointerException e) {

                                    }

                                    // The module's own params come from params elements nested
                                    // inside it; several such elements all feed the same
                                    // themeParams list.
                                    NodeList childs_muduleNodeList = childs_widgetNodeList.item(j).getChildNodes();
                                    if (childs_muduleNodeList != null) {
                                        for (int k = 0; k < childs_muduleNodeList.getLength(); k++) {
                                            if (childs_muduleNodeList.item(k).getNodeName().compareToIgnoreCase("params") == 0) {


                                                NodeList childs_paramsNodeList = childs_muduleNodeList.item(k).getChildNodes();
                                                if (childs_paramsNodeList != null) {
                                                    for (int l = 0; l < childs_paramsNodeList.getLength(); l++) {

                                                        // A ThemeParam is built for every child, text nodes
                                                        // included, but only those named param are kept.
                                                        ThemeParam themeParam = new ThemeParam();
                                                        if (childs_paramsNodeList.item(l).getNodeName().compareToIgnoreCase("param") == 0) {
                                                            String paramName = null;
                                                            String interTagValue = null;

                                                            try {
                                                                paramName = childs_paramsNodeList.item(l).getAttributes().getNamedItem("name").getNodeValue();
                                                            } catch (NullPointerException e) {

                                                            }

                                                            try {
                                                                // A param with no content gets a null value yet is
                                                                // still added with its name, so list size equals the
                                                                // number of param elements.
                                                                interTagValue = childs_paramsNodeList.item(l).getFirstChild().getNodeValue().trim();
                                                            } catch (NullPointerException e) {

                                                            }

                                                            themeParam.setName(paramName);
                                                            themeParam.setInterTagValue(interTagValue);
                                                            // only param elements, not the text between them
                                                            themeParams.add(themeParam);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Built only after all the module's children are scanned, so
                                    // it receives the complete param list. Assigning to module
                                    // means that with several module elements the last one wins.
                                    ThemeModule themeModule = new ThemeModule();
                                    themeModule.setName(moduleName);
                                    themeModule.setUrl(url);
                                    themeModule.setVersion(version);
                                    themeModule.setParams(themeParams);
                                    module = themeModule;
                                } else if (childs_widgetNodeList.item(j).getNodeName().compareToIgnoreCase("params") == 0) {

                                    // Several params elements under one widget accumulate into the
                                    // same params list in document order.
                                    NodeList childs_paramsNodeList = childs_widgetNodeList.item(j).getChildNodes();
                                    if (childs_paramsNodeList != null) {

                                        for (int k = 0; k < childs_paramsNodeList.getLength(); k++) {


                                            ThemeParam themeParam = new ThemeParam();

                                            if (childs_paramsNodeList.item(k).getNodeName().compareToIgnoreCase("param") == 0) {
                                                String paramName = null;
                                                String interTagValue = null;

                                                try {
                                                    paramName = childs_paramsNodeList.item(k).getAttributes().getNamedItem("name").getNodeValue();
                                                } catch (NullPointerException e) {

                                                }

                                                try {
                                                    interTagValue = childs_paramsNodeList.item(k).getFirstChild().getNodeValue().trim();
                                                } catch (NullPointerException e) {

                                                }

                                                themeParam.setName(paramName);
                                                themeParam.setInterTagValue(interTagValue);
                                                // only param elements, not the text between them
                                                params.add(themeParam);
                                            }

                                        }
                                    }
                                }
                            }
                        }

                        // Every matched widget is added, even with no attributes at all, in which
                        // case all four positions are null.
                        themeWidget.setLeft(left);
                        themeWidget.setTop(top);
                        themeWidget.setWidth(width);
                        themeWidget.setHeight(height);
                        themeWidget.setModule(module);
                        themeWidget.setParams(params);

                        themeWidgets.add(themeWidget);
                    }
                }
            }
        }
        return themeWidgets;

    }


    /**
     * Same scan shape as getWidgets: direct button children of any buttons element anywhere in the
     * document, with a fresh list on each call. For example, a buttons element holding a button
     * with id b1 and an id_image of x gives one ThemeButton with id b1, image x and all other
     * fields null.
     */
    public ArrayList<ThemeButton> getButtons() {
        ArrayList<ThemeButton> themeButtons = new ArrayList<ThemeButton>();

        NodeList buttonsTag = root.getElementsByTagName("buttons");
        if (buttonsTag != null) {
            for (int h = 0; h < buttonsTag.getLength(); h++) {
                NodeList childs_buttonsNodeList = buttonsTag.item(h).getChildNodes();

                for (int i = 0; i < childs_buttonsNodeList.getLength(); i++) {
                    if (childs_buttonsNodeList.item(i).getNodeName().compareToIgnoreCase("button") == 0) {
                        ThemeButton themeButton = new ThemeButton();

                        String id = null;
                        String idImage = null;
                        String idImageOver = null;
                        String width = null;
                        String height = null;
                        String iconLeft = null;
                        String iconTop = null;
                        String titleLeft = null;
                        String titleTop = null;

                        // Only id comes from an attribute; every other field comes from the
                        // trimmed text of a child element.
                        try {
                            id = childs_buttonsNodeList.item(i).getAttributes().getNamedItem("id").getNodeValue();
                        } catch (NullPointerException e) {

                        }

                        NodeList childs_buttonNodeList = childs_buttonsNodeList.item(i).getChildNodes();

                        if (childs_buttonNodeList != null) {
                            // Child names are compared ignoring case. Unrecognized names are
                            // skipped, and a repeated child such as two width elements overwrites
                            // the earlier value, so the last one wins.
                            for (int j = 0; j < childs_buttonNodeList.getLength(); j++) {
                                if (childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("id_image") == 0) {
                                    try {
                                        idImage = childs_buttonNodeList.item(j).getFirstChild().getNodeValue().trim();
                                    } catch (NullPointerException e) {

                                    }
                                } else if (childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("id_image_over") == 0) {
                                    try {
                                        idImageOver = childs_buttonNodeList.item(j).getFirstChild().getNodeValue().trim();
                                    } catch (NullPointerException e) {

                                    }
                                } else if (childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("width") == 0) {
                                    try {
                                        width = childs_buttonNodeList.item(j).getFirstChild().getNodeValue().trim();
                                    } catch (NullPointerException e) {

                                    }
                                } else if (childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("height") == 0) {
                                    try {
                                        height = childs_buttonNodeList.item(j).getFirstChild().getNodeValue().trim();
                                    } catch (NullPointerException e) {

                                    }
                                } else if (childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("icon_left") == 0) {
                                    try {
                                        iconLeft = childs_buttonNodeList.item(j).getFirstChild().getNodeValue().trim();
                                    } catch (NullPointerException e) {

                                    }
                                } else if (childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("icon_top") == 0) {
                                    try {
                                        iconTop = childs_buttonNodeList.item(j).getFirstChild().getNodeValue().trim();
                                    } catch (NullPointerException e) {

                                    }
                                } else if (childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("title_left") == 0) {
                                    try {
                                        titleLeft = childs_buttonNodeList.item(j).getFirstChild().getNodeValue().trim();
                                    } catch (NullPointerException e) {

                                    }
                                } else if (childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("title_top") == 0) {
                                    try {
                                        titleTop = childs_buttonNodeList.item(j).getFirstChild().getNodeValue().trim();
                                    } catch (NullPointerException e) {

                                    }
                                }
                            }
                        }


                        themeButton.setId(id);
                        themeButton.setIdImage(idImage);
                        themeButton.setIdImageOver(idImageOver);
                        themeButton.setWidth(width);
                        themeButton.setHeight(height);
                        themeButton.setIconLeft(iconLeft);
                        themeButton.setIconTop(iconTop);
                        themeButton.setTitleLeft(titleLeft);
                        themeButton.setTitleTop(titleTop);


                        themeButtons.add(themeButton);
                    }
                }
            }
        }
        return themeButtons;
    }


    /**
     * No file descriptors are written, so the flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the XML string, ignoring flags; the reader must take exactly one string and
     * reparse it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(xml);
    }

    /**
     * Rebuilds an instance by reading the single string that writeToParcel wrote.
     */
    public static final Parcelable.Creator<ThemeParser> CREATOR = new Creator<ThemeParser>() {

        @Override
        public ThemeParser[] newArray(int size) {

            return new ThemeParser[size];
        }

        // Returns null when the string fails to parse, so callers must check the result before
        // using it.
        @Override
        public ThemeParser createFromParcel(Parcel source) {
            ThemeParser tp = null;


            // Each parse failure is printed and swallowed instead of being passed to the caller.
            try {
                tp = new ThemeParser(source.readString());
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return tp;

        }
    };

    /**
     * Writes the theme into a freshly obtained Parcel and returns its marshalled bytes; flags
     * value 1 has no effect because writeToParcel ignores flags.
     */
    public static byte[] serialize(ThemeParser theme) {
        Parcel p = Parcel.obtain();
        theme.writeToParcel(p, 1);

        return p.marshall();
    }

    /**
     * unmarshall leaves the data position at the end of the data, so setDataPosition(0) is needed
     * or readString would find nothing to read. The result is null when the embedded XML fails to
     * parse.
     */
    public static ThemeParser deSerialize(byte[] serializedClass) {
        Parcel p = Parcel.obtain();
        p.unmarshall(serializedClass, 0, serializedClass.length);
        p.setDataPosition(0);

        return ThemeParser.CREATOR.createFromParcel(p);
    }
}
