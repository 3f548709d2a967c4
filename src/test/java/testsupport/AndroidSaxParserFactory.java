package testsupport;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The tests' SAX parser factory (registered in META-INF/services): the JDK's parser, namespace
 * aware as Android's is, so that handlers reading an element's localName get it on the JVM too.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

    /**
     * newDefaultInstance returns the JDK's built-in factory without the services lookup, which
     * would otherwise find this class again.
     */
    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        // Without this the JDK's parser leaves localName empty.
        jdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }

    @Override
    public void setValidating(boolean validating) {
        jdk.setValidating(validating);
    }
}
