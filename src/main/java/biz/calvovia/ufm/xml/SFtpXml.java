/*
 * Reads an SFTP job description from a validated XML file into a connection record and an ordered
 * command list. readXMLFile parses the named file under the SFTP directory and fills a
 * ConnectionObject from the root's Hostname, Port, UserID and Password children. It then passes
 * the SFtpCmds element to extractSFtpCmds, which hands each child tag to a retrieve method that
 * maps attributes and the nested File element onto a command object. Call readXMLFile before
 * either getter; until then both return null.
 */
package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.ftp.objects.CdObject;
import biz.calvovia.ufm.ftp.objects.DeleteObject;
import biz.calvovia.ufm.ftp.objects.FtpCmdObject;
import biz.calvovia.ufm.ftp.objects.GetObject;
import biz.calvovia.ufm.ftp.objects.MkDirObject;
import biz.calvovia.ufm.ftp.objects.PutObject;
import biz.calvovia.ufm.ftp.objects.RmDirObject;
import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.ConnectionObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SFtpXml 
                   extends FMXml
{
   /**
    * Connection settings and commands from the latest call to readXMLFile; both stay null until it
    * runs.
    */
   private ConnectionObject      _fco    = null;
   private ArrayList<FtpCmdObject>  _cmdsAL = null;
      
   public SFtpXml()
   {
   }
      
   @SuppressWarnings("unchecked")
   @Override
   public void readXMLFile(String inFilename) throws JDOMException, IOException
   {
      Element root = null;
      Element child = null;
      // The true flag makes SAXBuilder validate against the document's DTD, so a file that breaks
      // the DTD fails here with a JDOMException before any field is assigned.
      SAXBuilder builder = new SAXBuilder(true);
      builder.setEntityResolver(new ResolveLocalDTD(CWConstants.SFTP_DTD));
      // The file name is appended to the fixed SFTP path prefix, so callers pass a name relative
      // to that location.
      Document doc = builder.build(CWConstants.SFTP_PATH + inFilename);
      root = doc.getRootElement();

      _fco = new ConnectionObject();
      // The default port is set first, so a file without a Port element still yields a port value.
      _fco.port = CWConstants.SFTP_DEFAULT_PORT;

      if ((child = root.getChild("Hostname")) != null)
      {
         _fco.hostname = child.getTextTrim();
      }
      if (root.getChild("Port") != null)
      {
         String port = root.getChild("Port").getTextTrim();
         // The trimmed Port text is converted with the default port passed as the second argument
         // to stringToInt.
         _fco.port = StringUtilities.stringToInt(port, CWConstants.SFTP_DEFAULT_PORT);
      }
      if (root.getChild("UserID") != null)
      {
         _fco.userID = root.getChild("UserID").getTextTrim();
      }
      if (root.getChild("Password") != null)
      {
         _fco.password = root.getChild("Password").getTextTrim();
      }
      
      // getChild returns null when SFtpCmds is absent, and extractSFtpCmds calls getChildren on
      // its argument, so this element is required.
      Element cmds = root.getChild("SFtpCmds");
      _cmdsAL = extractSFtpCmds(cmds);
      
      return;
   }

   /**
    * Builds one command per child, in document order. Any tag outside the six handled names aborts
    * with a JDOMException. Because _fco is assigned before this call, it then holds the new
    * connection while _cmdsAL keeps its earlier value (null on a first read).
    */
   private ArrayList<FtpCmdObject> extractSFtpCmds(Element parent) throws JDOMException
   {
      FtpCmdObject cmd = null;
      ArrayList<FtpCmdObject> cmdsAL = new ArrayList<FtpCmdObject>();
      
      List<Element> list = parent.getChildren();
      for (Element ele : list)
      {
         String name = ele.getName();
         
         if ("Get".equals(name))
         {
            cmd = this.retrieveGet(ele);
            cmdsAL.add(cmd);
         }
         else if ("Put".equals(name))
         {
            cmd = this.retrievePut(ele);
            cmdsAL.add(cmd);
         }
         else if ("Cd".equals(name))
         {
            cmd = this.retrieveCd(ele);
            cmdsAL.add(cmd);
         }
         else if ("MkDir".equals(name))
         {
            cmd = this.retrieveMkDir(ele);
            cmdsAL.add(cmd);
         }
         else if ("RmDir".equals(name))
         {
            cmd = this.retrieveRmDir(ele);
            cmdsAL.add(cmd);
         }
         else if ("Delete".equals(name))
         {
            cmd = this.retrieveDelete(ele);
            cmdsAL.add(cmd);
         }
         else
         {
            throw new JDOMException("Unknown FtpCmds tag '" + name + "'");
         }
      }
      
      return cmdsAL;
   }
   
   private FtpCmdObject retrieveGet(Element ele)
   {
      Element child = null;
      String value = null;
      GetObject gc = new GetObject();
      
      // getTextTrim gives empty text rather than null, and empty text leaves localFilename as
      // constructed. The dir attribute is read independently, so a File element carrying only dir
      // still sets localDir.
      if ((child = ele.getChild("File")) != null)
      {
         value = child.getTextTrim();
         if ((value != null) &&
             (!"".equals(value)))
         {
            gc.localFilename = value;
         }
         if (child.getAttribute("dir") != null)
         {
            gc.localDir = child.getAttribute("dir").getValue().trim();
         }
      }
      // remotedir and remotefile are optional attributes of the Get element itself, not of its
      // File child.
      if (ele.getAttribute("remotedir") != null)
      {
         gc.remoteDir = ele.getAttribute("remotedir").getValue().trim();
      }
      if (ele.getAttribute("remotefile") != null)
      {
      	gc.remoteFilename = ele.getAttribute("remotefile").getValue().trim();
      }
      
      return gc;
   }

   /**
    * Same mapping as retrieveGet, but it fills a PutObject.
    */
   private FtpCmdObject retrievePut(Element ele)
   {
      Element child = null;
      String value = null;
      PutObject pc = new PutObject();
      
      if ((child = ele.getChild("File")) != null)
      {
         value = child.getTextTrim();
         if ((value != null) &&
             (!"".equals(value)))
         {
            pc.localFilename = value;
         }
         if (child.getAttribute("dir") != null)
         {
            pc.localDir = child.getAttribute("dir").getValue().trim();
         }
      }
      if (ele.getAttribute("remotedir") != null)
      {
         pc.remoteDir = ele.getAttribute("remotedir").getValue().trim();
      }
      if (ele.getAttribute("remotefile") != null)
      {
         pc.remoteFilename = ele.getAttribute("remotefile").getValue().trim();
      }
      
      return pc;
   }

   /**
    * Requires a remotedir attribute, because getValue is called on the result of getAttribute
    * without a null check. Delete, by contrast, treats both of its attributes as optional.
    */
   private FtpCmdObject retrieveCd(Element ele)
   {
      CdObject cdc = new CdObject();
      
      cdc.targetDir = ele.getAttribute("remotedir").getValue().trim();
      
      return cdc;
   }

   /**
    * Like retrieveCd, this reads a mandatory remotedir attribute.
    */
   private FtpCmdObject retrieveMkDir(Element ele)
   {
      MkDirObject mdc = new MkDirObject();
      
      mdc.remoteDir = ele.getAttribute("remotedir").getValue().trim();
      
      return mdc;
   }

   private FtpCmdObject retrieveRmDir(Element ele)
   {
      RmDirObject rdc = new RmDirObject();
      
      rdc.remoteDir = ele.getAttribute("remotedir").getValue().trim();
      
      return rdc;
   }

   /**
    * Both attributes are optional here; a Delete element with neither yields a DeleteObject with
    * none of these fields assigned.
    */
   private FtpCmdObject retrieveDelete(Element ele)
   {
      DeleteObject dc = new DeleteObject();
      
      if (ele.getAttribute("remotedir") != null)
      {
         dc.remoteDir = ele.getAttribute("remotedir").getValue().trim();
      }
      if (ele.getAttribute("remotefile") != null)
      {
         dc.remoteFile = ele.getAttribute("remotefile").getValue().trim();
      }
      
      return dc;
   }

   public ConnectionObject getFtpConnection()
   {
      return _fco;
   }
   
   /**
    * Returns the internal list itself, so changes a caller makes to it are seen through this
    * object.
    */
   public ArrayList<FtpCmdObject> getSFtpCmds()
   {
      return _cmdsAL;
   }
}
