package biz.calvovia.ufm.handlers;

import biz.calvovia.ufm.xml.DTDs.Anchor;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * EntityResolver class used to find the given DTD in the classpath of UFM.
 */
public final class ResolveLocalDTD implements EntityResolver
{
    private String dtdName = null;
    
    /**
     * Constructor
     */
    public ResolveLocalDTD(String dtdName)
    {
        super();
        this.dtdName = dtdName;
    }

    /**
     * This method attempts to resolve the entity as a class resource. 
     * First we check that systemID in the InputSource actually points 
     * to a local file/resource and also re-return an InputSource so the 
     * document can be parsed as a stream.
     */
    public InputSource resolveEntity (String publicId, String systemId) throws SAXException, IOException
    {
        // Non-http system IDs always get the dtdName resource, whatever file they name; http IDs
        // return null so the parser fetches them itself.
        if (!systemId.toLowerCase(Locale.getDefault()).startsWith("http://"))
        {
            // Without a leading slash, dtdName is resolved relative to Anchor's package.
            URL dtdFile = Anchor.class.getResource(dtdName);
            if (dtdFile != null)
            {
                return new InputSource(dtdFile.openStream());
            }
            // A missing resource aborts the parse.
            throw new IOException("Could not load dtd resource from jar!!");
        }
        return null;
    }
}
