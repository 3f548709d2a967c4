/*
 * SAX-parses an XML stream of assistance data for abroad and stores every element's text in
 * TelephoneAssistanceSingleton. Each element start resets the handler's node name and text buffer.
 * Each text chunk is appended trimmed. Each element end hands the pair to setData and clears both.
 * The end of the document triggers a single save. Any parse or configuration exception is caught
 * and logged, so callers get no error back.
 */
package com.teldatec.cdn.activity.parser;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.singleton.TelephoneAssistanceSingleton;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser de données "étrangers"
 *
 */
public class EtrangerAssistanceParser {

    /**
     * @param in the input stream to parse
     */
    public void parse(InputStream in) {
        // in must be non-null, because toString is called before the try block.
        MainActivity.addToLogs("EtrangerAssistanceParser " + in.toString());
        try {
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            SAXParser parser = fabrique.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // These two features stop the reader from resolving external entities declared in the
            // document.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try {
                // Not every SAX implementation knows this feature. The SAXException it raises is
                // swallowed so parsing still goes ahead.
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException ignored) {
                // fonctionnalité non prise en charge par ce parser
            }
            // A new handler is created for each parse, so currentNode and buffer start out null.
            reader.setContentHandler(new EtrangerParserHandler());

            reader.parse(new InputSource(in));
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
    }

    /**
     * Classe interne représentant le gestionnaire de contenu des données d'assistance à l'étranger.
     *
     */
    protected class EtrangerParserHandler extends DefaultHandler {

        /**
         * Local name of the element most recently opened. It is reset to "" after each element
         * closes.
         */
        protected String currentNode;
        /**
         * Stays null until the first startElement, so any text before the root element is dropped.
         */
        protected String buffer;

        public EtrangerParserHandler() {
            super();
        }

        @Override
        public void characters(char[] acting, int a, int b)
                throws SAXException {
            // Each chunk is trimmed separately. If SAX splits "a b" into "a " and "b", the stored
            // value becomes "ab".
            String lecture = new String(acting, a, b).trim();

            if (this.buffer != null) {
                this.buffer += lecture;
            }
        }

        @Override
        public void endDocument() throws SAXException {
            // The save happens once, only after the whole document has been read without an
            // exception.
            TelephoneAssistanceSingleton.save();
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {

            // With nested elements the parent also gets a call. For <a><b>x</b></a>, setData is
            // called with ("b","x") and then with ("","") for a.
            TelephoneAssistanceSingleton.getInstance().setData(this.currentNode, this.buffer);

            this.currentNode = "";
            this.buffer = "";
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
            // Starting a new element throws away any text collected for its parent.
            this.buffer = new String();
            this.currentNode = localName;
        }
    }
}
