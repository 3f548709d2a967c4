/*
 * SAX-parses rate data for one profile type into TauxSingleton. parse stores the type in
 * currentParser for the inner handler. At each element start, the previous node name is reported
 * as parent context, then the current node and buffer are reset. At each element end, the node
 * name and its text are stored through setData. The end of the document saves the rates with the
 * plugin's application context. Exceptions are logged and not rethrown.
 */
package com.teldatec.cdn.activity.parser;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser de données sur les taux
 *
 *
 */
public class TauxParser {

    /**
     * Must be set before reader.parse, because the handler reads it on every event.
     */
    protected int currentParser;

    /**
     * @param typeprofil le type de profil que l'on veut parser
     * @param in         the input stream to parse
     */
    public void parse(int typeprofil, InputStream in) {
        TeldatecLog.d("PARSER", "start parse " + typeprofil);
        this.currentParser = typeprofil;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Stops the reader from resolving external entities declared in the document.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try {
                // Optional feature. A SAXException from readers that do not support it is ignored.
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException ignored) {
                // fonctionnalité non prise en charge par ce parser
            }
            reader.setContentHandler(new TauxParserHandler());

            reader.parse(new InputSource(in));
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
    }

    /**
     * Classe interne représentant le gestionnaire de contenu des taux.
     *
     */
    protected class TauxParserHandler extends DefaultHandler {

        protected String currentNode;
        protected String buffer;

        public TauxParserHandler() {
            super();
        }

        @Override
        public void characters(char[] acting, int a, int b)
                throws SAXException {
            // Chunks are appended untrimmed by string concatenation.
            String lecture = new String(acting, a, b);

            if (this.buffer != null) {
                this.buffer += lecture;
            }
        }

        @Override
        public void endDocument() throws SAXException {
            // The save runs only if the parse reached the end of the document without an
            // exception.
            TauxSingleton.getInstance().save(BasePlugin.getPluginContext().getApplication());
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {
            // For nested elements the parent's end sends the node "" and any text that followed
            // its last child.
            TauxSingleton.getInstance().setData(currentParser, this.currentNode, this.buffer);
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
            // Clearing here drops any text the parent had gathered before this child.
            this.buffer = "";
            // This call gets the name held before the update. For <t><a/><b/></t>, starting t
            // passes null, starting a passes "t", and starting b passes "" because a's end cleared
            // it.
            TauxSingleton.getInstance().setStartNodeParentForSpecificNode(currentParser, this.currentNode);
            this.currentNode = localName;
        }

    }
}
