package unnamed;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * The DES block cipher (8-byte key, 8-byte block), from BouncyCastle.
 */
public final class CipherEngine extends DESEngine {
}
