package com.alvoto.player;

import android.content.Context;

import com.ns31.commons.helpers.StorageHelper;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads a flight KML of the AlvoTo main folder through KMLPlayerHandler.
 */
public class KMLPlayerParser {
	private Context mCtx;
	private KMLInformation mKMLInfo;

	public KMLPlayerParser(Context context) {
		mCtx = context;
	}

	/**
	 * Returns false when the file cannot be opened or parsed; getKMLInfo then keeps its last value.
	 */
	public boolean parse(String fileName) {
		InputSource inputSource = StorageHelper.LoadXMLInputSource(mCtx, fileName);
		if (inputSource == null) {
			return false;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// KMLPlayerHandler matches local names, which a parser fills only when namespace aware.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// Never resolve external entities
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			KMLPlayerHandler handler = new KMLPlayerHandler();
			reader.setContentHandler(handler);
			reader.parse(inputSource);
			inputSource.getByteStream().close();
			mKMLInfo = handler.getKMLInformation();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public KMLInformation getKMLInfo() {
		return mKMLInfo;
	}
}
