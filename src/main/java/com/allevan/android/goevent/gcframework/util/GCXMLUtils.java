package com.allevan.android.goevent.gcframework.util;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads attribute values of a parsed XML (DOM) element.
 */
public final class GCXMLUtils {

    private GCXMLUtils() {
    }

    /**
     * The attribute as a number, 0 when it is missing or not a number.
     */
    public static float getAttrFloatValue(NamedNodeMap attrs, String name) {
        String value = getAttrValue(attrs, name);
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * True when the attribute is "true" (any case) or "1"; false otherwise or when missing.
     */
    public static boolean getAttrBoolValue(NamedNodeMap attrs, String name) {
        String value = getAttrValue(attrs, name);
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    private static String getAttrValue(NamedNodeMap attrs, String name) {
        Node node = attrs != null ? attrs.getNamedItem(name) : null;
        return node != null ? node.getNodeValue() : null;
    }
}
