package unnamed;

/**
 * A message digest fed with bytes; doFinal writes the hash and resets it.
 */
public interface HashFunction {
	public int getDigestSize();

	public void update(byte[] in, int inOff, int len);

	/**
	 * Returns the number of bytes written at out[outOff].
	 */
	public int doFinal(byte[] out, int outOff);

	public void reset();
}
