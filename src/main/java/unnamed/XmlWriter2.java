package unnamed;

import java.io.Writer;

import org.kxml2.io.KXmlSerializer;

/**
 * Writes XML to a character stream (kXML2's serializer).
 */
public final class XmlWriter2 extends KXmlSerializer {
	public XmlWriter2(Writer writer) {
		setOutput(writer);
	}
}
