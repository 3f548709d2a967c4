/*
 * Converts an XML string into nested maps, lists and strings. convertNodesFromXml parses the text
 * and passes the root element to createMap, which visits the root's children. Child elements
 * recurse and then take their attributes through addAttributesToValue, while the first non-blank
 * text or CDATA child turns the whole element into that string. isEmptyNode drops blank nodes
 * first, and repeated names are gathered into lists by inflateMapWithValue. The root element's own
 * attributes are not read.
 */
package com.ixrito.pluginwebservicesremote.helpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Xml2Json {

    /**
     * Merges each attribute into value: added as a one-entry map to a Set, put into a non-empty
     * Map, or, when value is null or an empty map, a new one-entry map replaces it. Text content
     * moves into that new map under "content".
     */
    private static Object addAttributesToValue(final NamedNodeMap nodeAttributes, final Object value) {
        // Each pass may replace result, so later attributes build on earlier ones: {} with x=1,
        // y=2 becomes {x=1}, then {x=1, y=2}.
        Object result = value;
        int i = 0;
        while (i < nodeAttributes.getLength()) {
            Attr attribute = (Attr) nodeAttributes.item(i);
            Map<String, Object> attributeContainer = new HashMap<String, Object>();
            attributeContainer.put(attribute.getName(), attribute.getNodeValue());

            if (result instanceof Set<?>) {
                ((Set)result).add(attributeContainer);
            } else if (result instanceof String) {
                attributeContainer.put("content", result);
                result = attributeContainer;
            } else if (result != null && !((Map)result).isEmpty()) {
                ((Map)result).put(attribute.getName(), attribute.getNodeValue());
            } else {
                result = attributeContainer;
            }

            i++;
        }
        return result;
    }


    private static Object concatInList(final Object storedObj, final Object newObj) {
        List<Object> l = new LinkedList<Object>();
        l.add(storedObj);
        l.add(newObj);

        return l;
    }

    public static Object convertNodesFromXml(final String stream) throws Exception {
        InputStream inputStream = new ByteArrayInputStream(stream.getBytes());
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setIgnoringElementContentWhitespace(true);
        docBuilderFactory.setNamespaceAware(false);
        // Refuse external entities where the parser supports it
        try {
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }

        // Yields a Map, or a String when the root has a non-blank text or CDATA child.
        return createMap(docBuilderFactory.newDocumentBuilder().parse(inputStream).getDocumentElement());
    }

    public static Object createMap(final Node node) {
        Map<String, Object> map = new HashMap<String, Object>();
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node currentNode = nodeList.item(i);
            NamedNodeMap currentAttributes = currentNode.getAttributes();

            // Drops whitespace-only text between elements, and any element with neither children
            // nor attributes, so <b/> adds nothing.
            if (isEmptyNode(currentNode, currentAttributes)) {
                continue;
            }
            Object value = null;

            String currentNodeName = currentNode.getNodeName();
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                value = createMap(currentNode);

                if (currentAttributes != null) {
                    value = addAttributesToValue(currentAttributes, value);
                }
            } else if (currentNode.getNodeType() == Node.TEXT_NODE) {
                // Returning here discards sibling elements already in map and skips later ones, so
                // <a>x<b>1</b></a> yields just "x".
                return currentNode.getTextContent();
            } else if (currentNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                return ((CDATASection) currentNode).getData();
            }

            // An element holding only whitespace still gets here as an empty map: <b> </b> gives
            // b={}.
            if (value != null) {
                if (map.containsKey(currentNodeName)) {
                    inflateMapWithValue(map, value, currentNodeName);
                } else {
                    map.put(currentNodeName, value);
                }
            }
        }

        return map;
    }


    private static void inflateMapWithValue(Map<String, Object> map, Object value, String currentNodeName) {
        Object storedObj = map.get(currentNodeName);

        // Three <b> siblings holding 1, 2, 3 end as b=[1, 2, 3]: the second sibling wraps the
        // stored 1 into a list, and the third is appended to that list.
        if (storedObj instanceof List) {
            ((List)storedObj).add(value);
        } else {
            map.put(currentNodeName, Xml2Json.concatInList(storedObj, value));
        }
    }

    private static boolean isEmptyNode(final Node node, final NamedNodeMap namedNodeMap) {
        // Text nodes pass the last two checks because DOM gives them no children and null
        // attributes, so only their trimmed text decides.
        return node.getTextContent().trim().isEmpty()
                && (node.getChildNodes() == null || (node.getChildNodes() != null && node.getChildNodes().getLength() == 0))
                && (node.getAttributes() == null || (namedNodeMap != null && namedNodeMap.getLength() == 0));
    }
}
