/*
 * Reads an SCP job description from a validated XML file into a connection record and an ordered
 * list of copy commands. readXMLFile parses the named file under the SCP directory and fills a
 * ConnectionObject from the root's Hostname, Port, UserID and Password children. It then passes
 * the ScpCmds element to extractScpCmds, which turns each CopyFrom or CopyTo child into a command
 * object. Call readXMLFile before either getter; until then both return null.
 */
package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.ConnectionObject;
import biz.calvovia.ufm.scp.objects.CopyFromObject;
import biz.calvovia.ufm.scp.objects.CopyToObject;
import biz.calvovia.ufm.scp.objects.ScpCmdObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ScpXml extends FMXml
{
   private ConnectionObject      _fco    = null;
   private ArrayList<ScpCmdObject>  _cmdsAL = null;
      
   public ScpXml()
   {
   }
      
   @SuppressWarnings("unchecked")
   @Override
   public void readXMLFile(String inFilename) throws JDOMException, IOException
   {
      Element root = null;
      Element child = null;
      // Passing true makes SAXBuilder validate against the DTD, so an invalid file fails here with
      // a JDOMException before any field changes.
      SAXBuilder builder = new SAXBuilder(true);
      builder.setEntityResolver(new ResolveLocalDTD(CWConstants.SCP_DTD));
      Document doc = builder.build(CWConstants.SCP_PATH + inFilename);
      root = doc.getRootElement();

      _fco = new ConnectionObject();
      // The default port is set before parsing Port, so it stays in effect when the file has no
      // Port element.
      _fco.port = CWConstants.SCP_DEFAULT_PORT;
      
      if ((child = root.getChild("Hostname")) != null)
      {
         _fco.hostname = child.getTextTrim();
      }
      if(root.getChild("Port") != null)
      {
      	String port = root.getChild("Port").getTextTrim();
      	// The trimmed Port text is converted with the SCP default port passed as the second
      	// argument to stringToInt.
      	_fco.port = StringUtilities.stringToInt(port, CWConstants.SCP_DEFAULT_PORT);
      }
      if (root.getChild("UserID") != null)
      {
         _fco.userID = root.getChild("UserID").getTextTrim();
      }
      if (root.getChild("Password") != null)
      {
         _fco.password = root.getChild("Password").getTextTrim();
      }
      
      // ScpCmds is required, since a null from getChild reaches getChildren inside extractScpCmds.
      Element cmds = root.getChild("ScpCmds");
      _cmdsAL = extractScpCmds(cmds);
      
      return;
   }

   /**
    * Commands keep document order. An unknown tag throws a JDOMException, after which _fco holds
    * the new connection while _cmdsAL keeps its previous value.
    */
   private ArrayList<ScpCmdObject> extractScpCmds(Element parent) throws JDOMException
   {
      ScpCmdObject		cmd = null;
      ArrayList<ScpCmdObject>	cmdsAL = new ArrayList<ScpCmdObject>();
      
      List<Element> list = parent.getChildren();
      for (Element ele : list)
      {
         String name = ele.getName();
         
         if ("CopyFrom".equals(name))
         {
            cmd = this.retrieveCopyFrom(ele);
            cmdsAL.add(cmd);
         }
         else if ("CopyTo".equals(name))
         {
            cmd = this.retrieveCopyTo(ele);
            cmdsAL.add(cmd);
         }
         else
         {
            throw new JDOMException("Unknown ScpCmds tag '" + name + "'");
         }
      }
      
      return cmdsAL;
   }
   
   private ScpCmdObject retrieveCopyFrom(Element ele)
   {
      Element child = null;
      String value = null;
      CopyFromObject gc = new CopyFromObject();
      
      // Empty File text leaves localFilename as constructed, while the dir attribute is read
      // independently of the text.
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
      // remotedir and remotefile are optional attributes of the CopyFrom element itself.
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
    * Mirrors retrieveCopyFrom field for field, but it fills a CopyToObject.
    */
   private ScpCmdObject retrieveCopyTo(Element ele)
   {
      Element child = null;
      String value = null;
      CopyToObject pc = new CopyToObject();
      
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
   
   public ConnectionObject getScpConnection()
   {
      return _fco;
   }
   
   /**
    * Returns the internal list, so callers share it with this object.
    */
   public ArrayList<ScpCmdObject> getScpCmds()
   {
      return _cmdsAL;
   }
}
