package ext.recovery.control;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The app's XML helper: parses the update server's XML answers and reads the text of a record's
 * fields.
 */
public final class XmlHelper {

    private XmlHelper() {
    }

    /** Parses XML text into a Document; null when it does not parse. */
    public static Document parse(String xml) {
        try {
            // Any failure, whether parser setup, malformed XML or a null string (StringReader
            // throws inside the try), gives null. Callers must check for it.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the element's first child element named tag; "" when it has none. */
    public static String childText(Element item, String tag) {
        // Only direct children are searched. getTextContent also joins the text of any nested
        // elements.
        for (Node child = item.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                return child.getTextContent();
            }
        }
        return "";
    }
}
