package unnamed;

/**
 * Unchecked exception with an optional message.
 */
public class NamedBase extends RuntimeException {
	/**
	 * Unchecked, so it needs no throws clause at the throwing methods.
	 */
	public NamedBase() {
	}

	public NamedBase(String message) {
		super(message);
	}
}
