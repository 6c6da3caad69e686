/*
 * Encrypts and decrypts strings, byte arrays and streams with AES in CBC mode and PKCS5 padding,
 * using a key built from MD5 digests of the password. The constructor sets up one encrypting and
 * one decrypting cipher, and every later call reuses them. doFinal returns a cipher to its initial
 * state, so each message starts again from the IV set there. Both stream methods share the one
 * buffer and close the streams they are given.
 */
package biz.calvovia.ufm.handlers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES
{
	private Cipher ecipher;
	private Cipher dcipher;

	// buffer used to transport the bytes from one stream to another
	private byte[] streamBuffer = new byte[4096];

	/**
	 * Appended so the password is at least 32 characters long, which keeps the substring calls
	 * below in range, even for an empty password.
	 */
	private static final String NUMBER_PAD = "12345678901234567890123456789012";
	
	/**
	 * size is the key length in bits. Only 128, 192 and 256 fill the whole key, and a size below
	 * 128 fails in the first copy loop. Example, 256 with "abc": the padded text has 35
	 * characters, so MD5 of characters 0-15 gives key bytes 0-15 and MD5 of characters 16-31 gives
	 * bytes 16-31.
	 */
	public AES(String pwd, int size) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, UnsupportedEncodingException
	{
		int keyLen = size / 8;
		pwd += NUMBER_PAD;
		byte[] cryptoKey = new byte[keyLen];
		String tempPwd = pwd.substring(0, 16);
		byte[] result = getMD5(tempPwd);
		for (int i = 0; i < 16; i++)
		{
			cryptoKey[i] = result[i];
		}
		if (size != 128)
		{
			if (size == 192)
			{
				// For 192 bits only 8 more bytes fit, so characters 16-23 are hashed and the first
				// 8 digest bytes are used.
				tempPwd = pwd.substring(16, 24);
				result = getMD5(tempPwd);
				for (int i = 0; i < 8; i++)
				{
					cryptoKey[i+16] = result[i];
				}
			}
			else if (size == 256)
			{
				tempPwd = pwd.substring(16, 32);
				result = getMD5(tempPwd);
				for (int i = 0; i < 16; i++)
				{
					cryptoKey[i+16] = result[i];
				}
			}
		}
		SecretKeySpec keySpec = new SecretKeySpec(cryptoKey, "AES");
		byte[] ivBytes = new byte[] { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
				0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f };
		IvParameterSpec paramSpec = new IvParameterSpec(ivBytes);
		ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		ecipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
		dcipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
	}

	/**
	 * MD5 always yields 16 bytes, the count the copy loops depend on.
	 */
	private byte[] getMD5(String secret) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		byte[] bytePass = secret.getBytes("UTF-8");
		MessageDigest md = null;
		md = MessageDigest.getInstance("MD5");
		byte[] result = md.digest(bytePass);
		return result;
	}

	/**
	 * Reads in to its end and writes the ciphertext to out; both streams are closed on return or
	 * failure, and errors while closing in the finally block are ignored.
	 */
	public void encrypt(InputStream in, OutputStream out) throws IOException
	{
		OutputStream cipherOut = null;
		int numRead = 0;
		try
		{
			cipherOut = new CipherOutputStream(out, ecipher);
			// Read in the cleartext bytes and write to out to encrypt
			while ((numRead = in.read(streamBuffer)) >= 0)
			{
				cipherOut.write(streamBuffer, 0, numRead);
			}
			// closing writes the last, padded block, so its failure fails the encryption
			cipherOut.close();
		}
		finally
		{
			try
			{
				if (cipherOut != null)
				{
					cipherOut.close();
				}
			}
			catch (Exception someoops)
			{
				;
			}
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception someoops)
			{
				;
			}

			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (Exception someoops)
			{
				;
			}
		}
	}

	public byte[] encrypt(String buffer) throws IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException
	{
		byte[] bytes = buffer.getBytes("UTF-8");
		byte[] outputBytes = ecipher.doFinal(bytes);
		return outputBytes;
	}

	public byte[] encrypt(byte[] data) throws IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException
	{
		byte[] outputBytes = ecipher.doFinal(data);
		return outputBytes;
	}

	public void decrypt(InputStream in, OutputStream out) throws IOException
	{
		CipherInputStream cipherIn = null;
		int numRead = 0;
		try
		{
			cipherIn = new CipherInputStream(in, dcipher);
			while ((numRead = cipherIn.read(streamBuffer)) >= 0)
			{
				out.write(streamBuffer, 0, numRead);
			}
		}
		finally
		{
			try
			{
				if (cipherIn != null)
				{
					cipherIn.close();
				}
			}
			catch (Exception someoops)
			{
				;
			}
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception someoops)
			{
				;
			}

			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (Exception someoops)
			{
				;
			}
		}
	}

	/**
	 * The input length must be a multiple of 16 or IllegalBlockSizeException is thrown; a
	 * different key or altered data usually ends in BadPaddingException.
	 */
	public byte[] decrypt(byte[] encryptBuffer)
			throws IllegalBlockSizeException, BadPaddingException
	{
		byte[] buffer = dcipher.doFinal(encryptBuffer);
		return buffer;
	}
}
