package unnamed;

/**
 * An immutable-parent chain of prefix-to-namespace bindings, with the innermost scope first; EMPTY
 * ends the chain.
 */
public final class NamespaceScope {
    public static final NamespaceScope EMPTY = new NamespaceScope(null, "", "");
    public String key, value;
    public NamespaceScope parent;

    public NamespaceScope(final NamespaceScope parent, String key, String value) {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    /**
     * The nearest binding wins, so inner scopes shadow outer ones. Returns null when the prefix is
     * unbound.
     */
    public final String getValue(final String prefix) {
        for (NamespaceScope scope = this; scope != null; scope = scope.parent) {
            if (prefix.equals(scope.key)) return scope.value;
        }
        return null;
    }

    /**
     * A prefix is returned only if no inner scope has rebound it to a different namespace.
     */
    public final String getKey(final String namespace) {
        for (NamespaceScope scope = this; scope != null; scope = scope.parent) {
            if (namespace.equals(scope.value)) {
                // It appears this namespace is now matched to a
                // prefix. Now check if it is still the currently
                // best-matching namespace.
                if (namespace.equals(getValue(scope.key))) {
                    // Yes. Return the matching prefix string:
                    return scope.key;
                }
            }
        }
        return null;
    }
}
