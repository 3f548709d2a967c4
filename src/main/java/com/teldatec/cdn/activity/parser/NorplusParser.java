/*
 * SAX-parses the Norplus configuration XML into one NorplusConfigs object and installs it in
 * NorplusSingleton at the end of the document. A params element creates the config. Each known
 * child element collects its text into buffer, and its end tag stores that text in the config. Any
 * other tag throws a SAXException, which stops the parse before endDocument and leaves the
 * singleton unchanged. numChanged links elements in sequence: the phone and tariff elements must
 * close before urlImagenumserviceclient for their comparison with the old config to decide whether
 * the image is fetched.
 */
package com.teldatec.cdn.activity.parser;

import android.graphics.BitmapFactory;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.NorplusConfigs;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.singleton.NorplusSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.cdn.activity.utils.CDNUtile;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Classe permettant de parser le fichier XML des infos Norplus.
 *
 *
 */
public class NorplusParser {

	/**
	 * @param in le flux XML à parser
	 */
	public void parse(InputStream in)  {
		TeldatecLog.i("NORPLUS_CONFIGS", "parsing");
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parser = fabrique.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// A new handler per parse means norplusConf and numChanged start from null and false.
			reader.setContentHandler(new NorplusParserHandler());
			// Exceptions, including the unknown-tag SAXException, are caught and logged here, so
			// the caller cannot tell whether the config was replaced.
			reader.parse(new InputSource(in));
		} catch (Exception e) {
			TeldatecLog.w(e);
		}
	}

	/**
	 * Classe interne représentant le gestionnaire de contenu des infos Norplus.
	 *
	 * 
	 */
	protected class NorplusParserHandler extends DefaultHandler {

		/**
		 * Created afresh at every non-params element start, and holds the untrimmed text of that
		 * element.
		 */
		private StringBuffer buffer;
		/**
		 * Flags set in startElement and cleared in endElement for the matching element.
		 */
		private boolean inParams, inTelserviceclients, inTarifserviceclients, inUrlImgNumserviceclients, inEmailserviceclients, inMentionsinfosclub, inRenvoi1convention,
		inRenvoi2convention, inRenvoi3convention, inRenvoi4convention, inAgios;
		/**
		 * Created by the params start tag. Child end tags write into it, so params must open
		 * before any child closes.
		 */
		private NorplusConfigs norplusConf;
		/**
		 * Becomes true when the phone or tariff differs from the stored config. It is consumed
		 * when the image element is handled.
		 */
		private Boolean numChanged = Boolean.FALSE;

		public NorplusParserHandler() {

		}

		/* 
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// The text is kept untrimmed, so surrounding whitespace reaches the config values and
			// the comparisons below.
			String lecture = new String(ch, start, length);
			if (this.buffer != null)
				this.buffer.append(lecture);
		}

		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
		 */
		@Override
		public void endDocument() throws SAXException {
			TeldatecLog.i("NORPLUS_CONFIGS", "end parse");
			// Relies on a params element having created norplusConf.
			TeldatecLog.i("NORPLUS_CONFIGS", "norplusConf : " + norplusConf.toString());
			// The previous config stays in the singleton until this point, which is why endElement
			// can compare new values against it.
			NorplusSingleton.getInstance().setNorplusConfigs(norplusConf);
		}

		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// fin de parsing des Params
			if(name.equals("params")){
				inParams = false;
			} else if (name.equals("telserviceclients")) {
				//check if num changed
				if(NorplusSingleton.getInstance().getNorplusConfigs() == null
						|| !this.buffer.toString().equals(NorplusSingleton.getInstance().getNorplusConfigs().getTelserviceclients())
						|| NorplusSingleton.getInstance().getNorplusConfigs().getTelserviceclients() == null){
					// It is also true when there is no stored config yet. For example, a stored
					// phone "A" against a new "B" sets the flag.
					numChanged = Boolean.TRUE;
				}
				norplusConf.setTelserviceclients(this.buffer.toString());
				inTelserviceclients = false;
			} else if (name.equals("tarifserviceclient")) {
				//check if num changed
				if(NorplusSingleton.getInstance().getNorplusConfigs() == null
						|| !this.buffer.toString().equals(NorplusSingleton.getInstance().getNorplusConfigs().getTarifserviceclient())
						|| NorplusSingleton.getInstance().getNorplusConfigs().getTarifserviceclient() == null){
					numChanged = Boolean.TRUE;
				}
				norplusConf.setTarifserviceclient(this.buffer.toString());
				inTarifserviceclients = false;

			} else if (name.equals("urlImagenumserviceclient")) {
				// The download path is taken when the device is online or the named image already
				// exists in the profile files directory. Otherwise the fallback drawable is
				// written as the cached image.
				if(Utile.checkConnection() || Utile.fileExists(ImportExportData.getCurrentProfileFilesDir() + "/" + norplusConf.getImgnumserviceclient())){
					if(numChanged){
						// Resetting the flag means a single change triggers at most one image
						// save.
						numChanged = Boolean.FALSE;
						// Passes the element text together with the configured image name, the app
						// resources and the img_oppo2 drawable.
						CDNUtile.saveImageNum(buffer.toString(), norplusConf.getImgnumserviceclient(), MainActivity.currentContext.getResources(), R.drawable.img_oppo2);
					}
				} else {
					CDNUtile.createFileCacheImgNum(norplusConf.getImgnumserviceclient(), BitmapFactory.decodeResource(MainActivity.currentContext.getResources(), R.drawable.img_oppo2));
				}
				inUrlImgNumserviceclients = false;
			} else if (name.equals("emailserviceclients")) {
				norplusConf.setEmailserviceclients(this.buffer.toString());
				inEmailserviceclients = false;
			} else if (name.equals("mentionsinfosclub")) {
				norplusConf.setMentionsinfosclub(this.buffer.toString());
				inMentionsinfosclub = false;
			} else if (name.equals("renvoi1convention")) {
				norplusConf.setRenvoi1convention(this.buffer.toString());
				inRenvoi1convention = false;
			} else if (name.equals("renvoi2convention")) {
				norplusConf.setRenvoi2convention(this.buffer.toString());
				inRenvoi2convention = false;
			} else if (name.equals("renvoi3convention")) {
				norplusConf.setRenvoi3convention(this.buffer.toString());
				inRenvoi3convention = false;
			} else if (name.equals("renvoi4convention")) {
				norplusConf.setRenvoi4convention(this.buffer.toString());
				inRenvoi4convention = false;
			} else if (name.equals("agios")) {
				norplusConf.setAgios(this.buffer.toString());
				inAgios = false;
			} else {
				// An unknown closing tag aborts the whole parse through the catch in parse.
				throw new SAXException("Balise " + name + " inconnue.");
			}
		}

		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		@Override
		public void startDocument() throws SAXException {
			System.out.println("Début du parsing");
		}

		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// params does not reset buffer, so its own text is never collected.
			if (name.equals("params")) {
				norplusConf = new NorplusConfigs();
				inParams = true;
			} else {
				// Every other element gets an empty buffer, even before the tag name is checked.
				this.buffer = new StringBuffer();
				if (name.equals("telserviceclients")) {
					inTelserviceclients = true;
				} else if (name.equals("tarifserviceclient")) {
					inTarifserviceclients = true;
				}  else if (name.equals("urlImagenumserviceclient")) {
					inUrlImgNumserviceclients = true;
				}  else if (name.equals("emailserviceclients")) {
					inEmailserviceclients = true;
				}  else if (name.equals("mentionsinfosclub")) {
					inMentionsinfosclub = true;
				}  else if (name.equals("renvoi1convention")) {
					inRenvoi1convention = true;
				}  else if (name.equals("renvoi2convention")) {
					inRenvoi2convention = true;
				}  else if (name.equals("renvoi3convention")) {
					inRenvoi3convention = true;
				}  else if (name.equals("renvoi4convention")) {
					inRenvoi4convention = true;
				}  else if (name.equals("agios")) {
					inAgios = true;
				} else {
					// Any tag not listed here throws at its start, so the config is never
					// installed.
					throw new SAXException("Balise " + name + " inconnue.");
				}
			}
		}
	}

}
