/*
 * Writes a method name and a Vector of parameters as an XML-RPC methodCall document through a kXML
 * serializer. serialize emits the envelope and passes each parameter to writeValue. writeValue
 * picks the XML-RPC type from the value's Java class and recurses into Vector and Hashtable
 * contents, so nested lists and tables become nested array and struct elements.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlSerializer;

/**
 * Writes an XML-RPC methodCall: each parameter as a param holding one value.
 */
public final class RequestSerializer {
	private final KXmlSerializer writer;

	/**
	 * @param verbose when true, the output is indented.
	 */
	public RequestSerializer(KXmlSerializer writer, boolean verbose) {
		this.writer = writer;
		// Set before any output, so the indent choice covers the whole document.
		writer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", verbose);
	}

	public void serialize(String methodName, Vector params) throws IOException {
		writer.startDocument(null, null);
		writer.startTag(null, "methodCall");
		writer.startTag(null, "methodName").text(methodName).endTag(null, "methodName");
		writer.startTag(null, "params");
		for (int i = 0; i < params.size(); i++) {
			writer.startTag(null, "param");
			writeValue(params.elementAt(i));
			writer.endTag(null, "param");
		}
		writer.endTag(null, "params");
		writer.endTag(null, "methodCall");
		writer.endDocument();
	}

	private void writeValue(Object value) throws IOException {
		writer.startTag(null, "value");
		if (value instanceof Integer) {
			writer.startTag(null, "int").text(value.toString()).endTag(null, "int");
		} else if (value instanceof Boolean) {
			// XML-RPC booleans are written as 1 or 0.
			writer.startTag(null, "boolean").text(((Boolean) value).booleanValue() ? "1" : "0").endTag(null, "boolean");
		} else if (value instanceof byte[]) {
			writer.startTag(null, "base64").text(XmlRpcClient.encodeBase64((byte[]) value)).endTag(null, "base64");
		} else if (value instanceof Vector) {
			Vector v = (Vector) value;
			writer.startTag(null, "array").startTag(null, "data");
			for (int i = 0; i < v.size(); i++) {
				writeValue(v.elementAt(i));
			}
			writer.endTag(null, "data").endTag(null, "array");
		} else if (value instanceof Hashtable) {
			Hashtable h = (Hashtable) value;
			writer.startTag(null, "struct");
			// Members come out in the Hashtable's enumeration order, which is not insertion order.
			for (Enumeration e = h.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				writer.startTag(null, "member");
				writer.startTag(null, "name").text(key.toString()).endTag(null, "name");
				writeValue(h.get(key));
				writer.endTag(null, "member");
			}
			writer.endTag(null, "struct");
		} else {
			// Any other class, such as Long or String, is sent as its toString text; a null
			// element reaches here and throws NullPointerException.
			writer.startTag(null, "string").text(value.toString()).endTag(null, "string");
		}
		writer.endTag(null, "value");
	}
}
