package unnamed;

/**
 * Node of a linked chain; each node holds a scope, a name and its parent.
 */
public final class Node {
	/** Scope held by this node
	 */
	public NamespaceScope value;
	/** Name held by this node
	 */
	public String name;
	/** Parent of this node
	 */
	public Node parent;

	/**
	 * Creates a new node.
	 *@param parent the parent node
	 *@param scope the scope held by the node
	 *@param name the name held by the node
	 */
	public Node(Node parent, NamespaceScope scope, String name) {
		// Values are stored as passed; none is checked, so a null parent or scope is kept as is.
		this.parent = parent;
		this.value = scope;
		this.name = name;
	}
}
