/*
 * Holds one XML attribute. The constructor stores a null prefix as "", which toString relies on. A
 * non-empty prefix prints as {p}id="7", and an empty one prints as id="7".
 */
package unnamed;

public final class XmlAttribute
{
    public String name;
    public String prefix;
    public String value;

    public XmlAttribute(String prefix, String name, String value)
    {
        this.prefix = prefix == null ? "" : prefix;
        this.name = name;
        this.value = value;
    }

    public final String toString()
    {
        return new StringBuffer().append(!prefix.equals("") ? new StringBuffer().append("{").append(prefix).append("}").append(name).toString() : name).append("=\"").append(value).append("\"").toString();
    }
}
