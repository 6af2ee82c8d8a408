package com.syvitia.util.xml;

/**
 * Pull parser for XML text, the same parser as com.syvitia.utils.xml.XmlMsgParser.
 */
public class XmlParser extends com.syvitia.utils.xml.XmlMsgParser {
}
