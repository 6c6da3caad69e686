/*
 * Reads schedule definitions from a validated XML file under the schedule path into an array of
 * Schedule objects plus an optional holiday file name. Each Schedule child of the root becomes one
 * Schedule, with its timing elements converted by that Schedule's own format methods. Its xmlfile
 * attribute is passed through Tokens.replace with the map given to setProperties, so setProperties
 * must be called before readXMLFile for that map to be used.
 */
package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.schedule.Schedule;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ScheduleXml 
                   extends FMXml
{
   private Schedule[]                 _schedules     = null;
   private String                     _holidayFile   = null;
   /**
    * Token map applied to xmlfile values; it stays null unless setProperties is called.
    */
   private Hashtable<String, String>  properties     = null;
      
   public ScheduleXml()
   {
   }
      
   @SuppressWarnings("unchecked")
   @Override
   public void readXMLFile(String inFilename) throws JDOMException, IOException
   {
      Element root = null;
      Element child = null;
      String value = null;
      SAXBuilder builder = new SAXBuilder(true);
      builder.setEntityResolver(new ResolveLocalDTD(CWConstants.SCHEDULE_DTD));
      Document doc = builder.build(CWConstants.SCHEDULE_PATH + inFilename);
      root = doc.getRootElement();

      if ((child = root.getChild("HolidayFile")) != null)
      {
      	_holidayFile = child.getTextTrim();
      }
      
      // Only direct Schedule children are collected, so HolidayFile and any other root children
      // are skipped. The array is sized to this count, which makes the index i end exactly at qty.
      List<Element> list = root.getChildren("Schedule");
      int qty = list.size();
      
      _schedules = new Schedule[qty];
      
      int i = 0;
      for (Element ele : list)
      {
         Attribute xmlFileAttr = null;
         
         Schedule s = new Schedule();
         
         if ((xmlFileAttr = ele.getAttribute("xmlfile")) != null)
         {
            s.xmlFile = xmlFileAttr.getValue().trim();
         }
         // The null check skips token substitution for a Schedule without an xmlfile attribute.
         if (s.xmlFile != null)
         {
            s.xmlFile = Tokens.replace(s.xmlFile, this.properties);
         }
         // Each timing element is optional; a missing one leaves that Schedule field as the
         // Schedule constructor set it.
         if ((child = ele.getChild("Minute")) != null)
         {
         	value = child.getTextTrim();
         	s.minutes = s.formatStringToInts(value);
         }
         if ((child = ele.getChild("Hour")) != null)
         {
         	value = child.getTextTrim();
         	s.hours = s.formatStringToInts(value);
         }
         if ((child = ele.getChild("DayOfMonth")) != null)
         {
         	value = child.getTextTrim();
         	s.daysOfMonth = s.formatStringToInts(value);
         }
         if ((child = ele.getChild("Month")) != null)
         {
         	value = child.getTextTrim();
         	// Month and DayOfWeek use dedicated converters, and Year is read as a single int
         	// rather than as a list.
         	s.months = s.formatMonthToInts(value);
         }
         if ((child = ele.getChild("DayOfWeek")) != null)
         {
         	value = child.getTextTrim();
         	s.daysOfWeek = s.formatDayOfWeekToInts(value);
         }
         if ((child = ele.getChild("Year")) != null)
         {
         	value = child.getTextTrim();
         	s.year = s.formatStringToInt(value);
         }
         
         _schedules[i++] = s;
      }

      return;
   }

	/**
	 * Returns the internal array, not a copy.
	 */
	public Schedule[] getSchedules()
   {
      return _schedules;
   }
	
	public String getHolidayFile()
	{
		return _holidayFile;
	}

	public void setProperties(Hashtable<String, String> properties)
	{
		this.properties = properties;
	}
}
