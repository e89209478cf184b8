package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
  * Writer for XML output that keeps track of the namespaces in scope.
  */
public abstract class XmlWriter extends Writer {

  // Node holding the namespace scope currently in use.
  public Node namespaces = new Node(null, NamespaceScope.EMPTY, null);

  /**
    * Writes an attribute.
    *
    * @param name   the qualified name of the attribute to write.
    * @param value  the value of the attribute to write.
    */
  public abstract void writeAttribute(String name, String value)
    throws IOException;

  /**
    * Write an element/attribute/namespace/.. structure, declaring the
    * namespaces it needs.
    *
    * @param namespace  the namespace of this structure; or null if the
    *                    current namespace should be used.
    */
  public final void writeQualifiedAttribute(NamespaceScope namespace, String name,
                                             String value) throws IOException {

    // Get namespace & name:
    if (namespace == null)
      namespace = namespaces.value;
    // A null name becomes empty so getKey always gets a string.
    if (name == null) name = "";

    // Determine the prefix:
    String prefix = namespace.getKey(name);

    // Namespace support:
    if (prefix == null) {
      namespace = new NamespaceScope(namespace, "", name);
      prefix = "";
    }

    // Build the name (prefix:name)
    String resultName = (prefix.length() == 0 ? value :
                          prefix+':'+value);

    NamespaceScope defaultNamespace = namespaces.value;

    // Write the name:
    writeQualifiedName(namespace, resultName);

    // Declarations are written only when the namespace differs from the one already in scope.
    if (namespace != defaultNamespace) {
      // Declare every namespace not yet visible in the current scope:
      NamespaceScope curNamespace = namespace;
      do {
        String nPrefix = curNamespace.key;
        String nUri = curNamespace.value;
        // A prefix is declared only if the innermost scope still maps it to this URI and the
        // current scope does not already.
        if( namespace.getValue(nPrefix).equals(nUri) && !nUri.equals(defaultNamespace.getValue(nPrefix)) )
        {
          writeAttribute(nPrefix.equals("") ? "xmlns" : "xmlns:"+nPrefix, nUri);
        }
      } while( (curNamespace = curNamespace.parent) != null &&
                curNamespace != defaultNamespace);
      return;
    }
  }

  /**
    * Write an element/attribute/namespace/.. name. See {@link
    * #writeQualifiedAttribute}.
    *
    * @param name  the name to write.
    */
  public final void writeName(String name)
    throws IOException {
    // Passing null uses the namespace currently in scope.
    writeQualifiedAttribute(null, "", name);
  }

  /**
    * Writes a single qualified name to the underlying output.
    */
  public abstract void writeQualifiedName(NamespaceScope namespace, String value_)
    throws IOException;

  /**
    * Indicate that the writer is done writing XML for this object.
    */
  public abstract void finish()
    throws IOException;
}
