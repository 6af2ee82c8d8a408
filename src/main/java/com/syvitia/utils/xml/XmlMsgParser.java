/*
 * Wraps one platform XmlPullParser per instance. setInput must come first; then next() steps
 * through the events, while getName, getAttributeValue and nextText read the current one.
 */
package com.syvitia.utils.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pull parser for the XML bodies of messages, on the platform's XmlPullParser.
 */
public class XmlMsgParser {
    private final XmlPullParser parser = Xml.newPullParser();

    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        parser.setInput(inputStream, inputEncoding);
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public String getName() {
        return parser.getName();
    }

    public String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }

    public String nextText() throws XmlPullParserException, IOException {
        // By the XmlPullParser contract, this needs the parser on a START_TAG and leaves it on the
        // matching END_TAG.
        return parser.nextText();
    }
}
