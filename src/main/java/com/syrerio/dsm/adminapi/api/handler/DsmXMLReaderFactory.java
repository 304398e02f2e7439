package com.syrerio.dsm.adminapi.api.handler;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Makes the SAX readers that parse the server's response documents.
 */
public class DsmXMLReaderFactory {

    private DsmXMLReaderFactory() {
    }

    /**
     * Makes a new SAX reader from the JDK's JAXP.
     *
     * @param usedFromApplet whether the API runs in an applet; the JDK's reader
     *            serves both
     * @return a new reader
     * @throws SAXException when no reader can be made
     */
    public static XMLReader createXMLReader(boolean usedFromApplet) throws SAXException {
        try {
            return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
