package biz.calvovia.ufm.objects;

/**
 * Holds the AES settings of an action: the pass phrase and the key size in bits.
 */
public class Cryptography
{
	/**
	 * Stays null when no passphrase attribute is given.
	 */
	public String	passPhrase	= null;
	/**
	 * Stays 0 when no keysize attribute is given; the actions accept only 128, 192 and 256.
	 */
	public int		keySize		= 0;
}
