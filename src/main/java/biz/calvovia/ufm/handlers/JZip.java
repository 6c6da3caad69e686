package biz.calvovia.ufm.handlers;

import biz.calvovia.ufm.UFM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class JZip
{
	private JZip()
	{
		// static utility class
	}
	

	/**
	 * Compress data using Java Deflater class
	 * 
	 * @param data the uncompressed bytes
	 * @return the compressed bytes
	 */
	public static byte[] compressData(byte[] data)
	{
		byte[] output;

		Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		compresser.setInput(data);
		// finish() before the loop lets deflate drain all input and write the stream end, so
		// finished() becomes true.
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

		byte[] buf = new byte[65536];
		while (!compresser.finished())
		{
			int compressedSize = compresser.deflate(buf);
			bos.write(buf, 0, compressedSize);
		}
		// end() frees the native zlib memory now rather than at garbage collection.
		compresser.end();
		
		try
		{
			bos.close();
		}
		catch (IOException ioe)
		{
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
		}
		output = bos.toByteArray();

		return output;
	}


	/**
	 * Decompress data using Java Inflater class
	 * 
	 * @param data the compressed bytes
	 * @return the decompressed bytes
	 * @throws IOException when the data is corrupt or ends before its end
	 */
	public static byte[] decompressData(byte[] data) throws IOException
	{
		// Reads one zlib stream; any bytes after its end are ignored.
		byte[] output;
		// Decompress the bytes
		Inflater decompresser = new Inflater();
		decompresser.setInput(data);

		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

		byte[] buf = new byte[65536];
		while (!decompresser.finished())
		{
			try
			{
				int decompressedSize = decompresser.inflate(buf);
				// all input used but no end found: the data was cut short
				if (decompressedSize == 0 && decompresser.needsInput() && !decompresser.finished())
				{
					throw new DataFormatException("compressed data ends before its end");
				}
				bos.write(buf, 0, decompressedSize);

			}
			catch (DataFormatException dfe)
			{
				UFM.logger.fatal("DataFormatException: " + dfe.getLocalizedMessage());
				// corrupt input would fail on every retry
				decompresser.end();
				throw new IOException("DataFormatException: " + dfe.getLocalizedMessage());
			}
		}
		// end() is reached on both the normal and the failing path, so native memory is freed even
		// for corrupt input.
		decompresser.end();

		try
		{
			bos.close();
		}
		catch (IOException ioe)
		{
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
		}
		
		output = bos.toByteArray();

		return output;
	}
}
