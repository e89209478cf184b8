/*
 * Mutable rectangle with public fields. The constructor passes its four values to set, which
 * overwrites all four fields. toString prints them on two lines.
 */
package unnamed;

// position and dimensions of an item
public final class Bounds {
public Bounds(int x, int y, int width, int height) {
	set(x, y, width, height);
}

public int x = 0;
public int y = 0;
public int width = 0;
public int height = 0;

public final void set(int left, int top, int width, int height) {
	this.x = left;
	this.y = top;
	this.width = width;
	this.height = height;
}

public final String toString() {
	return "Bound.x=" + x + " " + "Bounds.y=" + y + "\n" + "Bounds.width="
			+ width + " " + "Bounds.height=" + height;
}

}
