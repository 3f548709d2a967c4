/*
 * SAX-parses a profile XML stream into ProfilSingletonV2 for one profile type. parse stores the
 * type in currentParser, which the inner handler reads. At the start of the document that type's
 * data is cleared. Each element end passes the type, the element name and its text to setData. At
 * the end of the document, type 1 may also have its agency cleared before the profile is saved.
 * Opening an element named profil records state 4 in StateAppSingleton. Parse and configuration
 * exceptions are logged, not rethrown.
 */
package com.teldatec.cdn.activity.parser;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.StateAppSingleton;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Classe permettant de parser le fichier XML du profil.
 *
 *
 */
public class ProfilParser {

    /**
     * Set by parse before reader.parse starts, because startDocument already uses it. Two parses
     * on the same instance would share this value.
     */
    protected int currentParser;

    /**
     * @param typeprofil le type de profil que l'on veut parser
     * @param in         le flux XML à parser
     */
    public void parse(int typeprofil, InputStream in) {
        // in must be non-null, because toString runs before the try block.
        MainActivity.addToLogs("ProfilParser " + typeprofil + " " + in.toString());
        this.currentParser = typeprofil;
        try {
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            SAXParser parser = fabrique.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // These features stop external entities in the document from being resolved.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try {
                // Readers that lack this feature throw here. The exception is ignored so parsing
                // continues.
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException ignored) {
                // fonctionnalité non prise en charge par ce parser
            }
            reader.setContentHandler(new ProfilParserHandler());

            reader.parse(new InputSource(in));
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
    }

    /**
     * Classe interne représentant le gestionnaire de contenu du profil.
     *
     */
    protected class ProfilParserHandler extends DefaultHandler {

        protected String currentNode;
        protected StringBuffer buffer;

        public ProfilParserHandler() {
            super();
        }

        @Override
        public void characters(char[] acting, int a, int b)
                throws SAXException {
            // Chunks are appended untrimmed, so whitespace and line breaks are kept in the stored
            // values.
            String lecture = new String(acting, a, b);

            if (this.buffer != null) {
                this.buffer.append(lecture);
            }
        }

        @Override
        public void endDocument() throws SAXException {
            // pour le type de profil 1, l'agence peut devoir être effacée
            if (currentParser == 1) {
                // Runs only for type 1, and after every element has been stored.
                ProfilSingletonV2.getInstance().clearAgenceIfNecessary();
            }

            // Saving happens only when the document ends normally. A parse error skips it, leaving
            // the cleared data unsaved.
            ProfilSingletonV2.save();
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {
            // For nested elements the parent gets the name "" and whatever text follows its last
            // child. For <profil><nom>X</nom></profil>, the calls are ("nom","X") and then
            // ("","").
            ProfilSingletonV2.getInstance().setData(currentParser, this.currentNode, this.buffer.toString());
            this.currentNode = "";
            // A new buffer, not null, so text after a closing tag is still gathered for the
            // enclosing end.
            this.buffer = new StringBuffer();
        }

        @Override
        public void startDocument() throws SAXException {
            // supprime les données du type de profil courant avant le parsing
            ProfilSingletonV2.getInstance().clear(currentParser);

            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
            this.buffer = new StringBuffer();
            this.currentNode = localName;

            if ("profil".equals(localName)) {
                // This happens on every profil start tag, whatever the profile type.
                StateAppSingleton.getInstance().setErrorProfil(4);
            }
        }

    }
}
