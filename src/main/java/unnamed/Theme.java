/*
 * Single shared FontFactory subclass, created lazily on the first getInstance call.
 */
package unnamed;

public final class Theme extends FontFactory {
    private static Theme instance;

    private Theme() {
        instance = this;
    }
    
    public static Theme getInstance() {
        if (instance == null) {
            instance = new Theme();
        }
        return instance;
    }
}
