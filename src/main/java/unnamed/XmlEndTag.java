/*
 * Represents an end-tag parse event with its namespace scope, prefix and name. A null prefix is
 * stored as "". getNamespace returns that prefix string, and toString shows only the name, as in
 * EndTag </item>.
 */
package unnamed;

public class XmlEndTag
    extends ParseEvent
{
    public NamespaceScope namespace;
    public String prefix;
    public String name;

    public XmlEndTag(int type, NamespaceScope namespace, String prefix, String name)
    {
        super(type, null);
        this.namespace = namespace;
        this.prefix = prefix == null ? "" : prefix;
        this.name = name;
    }

    public final String getName()
    {
        return name;
    }

    public final String getNamespace()
    {
        return prefix;
    }
    
    public String toString()
    {
        return new StringBuffer().append("EndTag </").append(name).append(">").toString();
    }
}
