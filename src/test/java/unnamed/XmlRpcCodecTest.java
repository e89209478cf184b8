/*
 * Checks the XML-RPC codec in both directions. RequestSerializer writes a methodCall through a
 * KXmlSerializer, and the test compares the output text exactly. JsonParser, reading characters
 * through a CharReader, turns methodResponse replies, fault replies and bare value elements into
 * Hashtable, Vector, Integer, Boolean, String and Date objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.kxml2.io.KXmlSerializer;

/** The XML-RPC request body SoapClient posts and the replies it reads. */
public class XmlRpcCodecTest {
	/**
	 * The text goes to UTF-8 bytes and back through an InputStreamReader, so the parser reads
	 * characters from a stream and never from the string itself.
	 */
	private static Object parse(String xml) throws Exception {
		return new JsonParser(new CharReader(new InputStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8"))).parse();
	}

	@Test
	public void requestBodyWritesEachParameterType() throws Exception {
		Hashtable struct = new Hashtable();
		struct.put("title", "a<b");
		Vector array = new Vector();
		array.addElement(new Integer(7));
		Vector params = new Vector();
		params.addElement("s");
		params.addElement(new Integer(-3));
		params.addElement(Boolean.TRUE);
		params.addElement(struct);
		params.addElement(array);
		params.addElement(new byte[] {1, 2, 3});
		StringWriter out = new StringWriter();
		KXmlSerializer w = new KXmlSerializer();
		w.setOutput(out);
		new RequestSerializer(w, false).serialize("item.getItems", params);
		// The serializer is flushed before the StringWriter is read, so no written text is still
		// held back when the comparison runs.
		w.flush();
		// Integers become int, Boolean.TRUE becomes 1, and the struct's "a<b" is escaped as
		// a&lt;b. The bytes {1,2,3} become AQID: their 24 bits split into the 6-bit groups 0, 16,
		// 8, 3.
		assertEquals("<?xml version='1.0' ?><methodCall><methodName>item.getItems</methodName><params>"
				+ "<param><value><string>s</string></value></param>"
				+ "<param><value><int>-3</int></value></param>"
				+ "<param><value><boolean>1</boolean></value></param>"
				+ "<param><value><struct><member><name>title</name><value><string>a&lt;b</string></value></member></struct></value></param>"
				+ "<param><value><array><data><value><int>7</int></value></data></array></value></param>"
				+ "<param><value><base64>AQID</base64></value></param>"
				+ "</params></methodCall>", out.toString());
	}

	@Test
	public void responseParsesEachValueType() throws Exception {
		// The newlines between elements must be skipped. Both i4 and int give Integer, spaces
		// inside a string element are kept, an untyped value is read as a string, and an empty
		// string element gives "".
		Hashtable h = (Hashtable) parse("<?xml version=\"1.0\"?>\n<methodResponse>\n <params><param><value><struct>\n"
				+ "<member><name>a</name><value><array><data><value><i4>1</i4></value>\n<value><int>2</int></value></data></array></value></member>\n"
				+ "<member><name>b</name><value><boolean>1</boolean></value></member>\n"
				+ "<member><name>s</name><value><string> x &amp; y </string></value></member>\n"
				+ "<member><name>u</name><value>plain</value></member>\n"
				+ "<member><name>e</name><value><string/></value></member>\n"
				+ "<member><name>d</name><value><dateTime.iso8601>20240131T23:59:58</dateTime.iso8601></value></member>\n"
				+ "</struct></value></param></params>\n</methodResponse>");
		Vector a = (Vector) h.get("a");
		assertEquals(new Integer(1), a.elementAt(0));
		assertEquals(new Integer(2), a.elementAt(1));
		assertEquals(Boolean.TRUE, h.get("b"));
		assertEquals(" x & y ", h.get("s"));
		assertEquals("plain", h.get("u"));
		assertEquals("", h.get("e"));
		// The dateTime has no zone but is read as UTC: 2024-02-01T00:00:00Z is 1706745600 s, and
		// two seconds less is 1706745598 s.
		assertEquals(new Date(1706745598000L), h.get("d"));
	}

	@Test
	public void faultGivesItsStruct() throws Exception {
		// A fault reply is not thrown; parse returns its struct like a normal result.
		Hashtable f = (Hashtable) parse("<methodResponse><fault><value><struct>"
				+ "<member><name>faultCode</name><value><int>4</int></value></member>"
				+ "<member><name>faultString</name><value><string>no</string></value></member>"
				+ "</struct></value></fault></methodResponse>");
		assertEquals(new Integer(4), f.get("faultCode"));
		assertEquals("no", f.get("faultString"));
	}

	@Test
	public void bareValueIsRead() throws Exception {
		// A value element with no methodResponse around it is read too, and an empty struct
		// becomes an empty Hashtable.
		Vector v = (Vector) parse("<value><array><data><value><struct><member><name>item</name>"
				+ "<value><struct></struct></value></member></struct></value></data></array></value>");
		assertEquals(new Hashtable(), ((Hashtable) v.elementAt(0)).get("item"));
	}
}
