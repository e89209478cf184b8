/*
 * Application exception that passes an optional message on to BaseException.
 */
package unnamed;

public final class AppException extends BaseException {
	public AppException() {
		super();
	}

	public AppException(String msg) {
		super(msg);
	}
}
