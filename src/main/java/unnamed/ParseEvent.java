/*
 * Base parse event carrying a numeric type, its text and a position that defaults to -1; name,
 * namespace and child list come only from subclasses.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {

    public int type;
    public String text;
    public int position = -1;

    public ParseEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Works only where a subclass overrides getList, since the base version throws; a null list
     * counts as zero.
     */
    public final int size() {
        Vector list = getList();
        return list == null ? 0 : list.size();
    }

    public Vector getList() {
        throw new RuntimeException(
                "Method not supported for the given event type!");
    }

    public String getNamespace() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String toString() {
        return "ParseEvent type=" + type + " text='" + text + "'";
    }
}
