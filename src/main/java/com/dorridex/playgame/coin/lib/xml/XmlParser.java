/*
 * Runs a SAX parse of a stream into any DefaultHandler and reports 0 on success or -1 on any
 * exception.
 */
package com.dorridex.playgame.coin.lib.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

    public static int parse(InputStream inStream, DefaultHandler self) {
        SAXParserFactory factory = SAXParserFactory.newInstance(); // 创建SAX解析器工厂
        // LayoutXmlHandler matches on localName, which only a namespace-aware parser fills in
        factory.setNamespaceAware(true);
        try {
            SAXParser saxParser = factory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();
            // do not resolve external entities where the reader supports it
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            reader.setContentHandler(self);
            InputSource source = new InputSource(inStream);
            reader.parse(source);
        } catch (Exception e) {
            e.printStackTrace();
            // Configuration, parse and I/O errors all become -1, and the handler keeps whatever it
            // built before the failure.
            return -1;
        }
        return 0;
    }
}
