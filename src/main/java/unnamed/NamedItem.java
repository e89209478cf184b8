/*
 * Final subclass of NamedBase adding only constructors; the named one forwards its argument to the
 * superclass.
 */
package unnamed;

public final class NamedItem extends NamedBase {

    public NamedItem(){
    }

    public NamedItem( String name )
    {
	super( name );
    }
}
