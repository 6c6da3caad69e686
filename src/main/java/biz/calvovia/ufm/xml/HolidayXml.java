package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.schedule.Holiday;

import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The HolidayXml class is used as a helper class for the Unified File Mover holiday definition XML file.
 *
 */
public class HolidayXml
	extends FMXml
{
	private Holiday[] _holidays = null;
	
	/**
	 * Read the Unified File Mover holiday definition XML file.
	 * 
	 * @param filename the filename of the holiday definition
	 * @throws JDOMException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void readXMLFile(String filename)
		throws JDOMException, IOException
	{
        SAXBuilder parser  = null;
        Document   doc     = null;
        Element    root    = null;
        
        // These locals carry over between loop passes, but each is overwritten before use, so no
        // value leaks into the next Holiday.
        String name = null;
        String day = null;
        String month = null;
        String year = null;

        // Build a new validating SAX parser and load up the holiday definition as a Document
        parser = new SAXBuilder(true);
        parser.setEntityResolver(new ResolveLocalDTD(CWConstants.HOLIDAY_DTD));
        doc = parser.build(CWConstants.SCHEDULE_PATH + filename);
        root = doc.getRootElement();

        // Get the list of Holidays to set
        List<Element> listOfHolidays = root.getChildren("Holiday");
        
        //	one array entry per Holiday element
        int maxArray = listOfHolidays.size();
        // The array is sized from the same list the loop walks, so idx never passes maxArray; no
        // Holiday elements gives an empty array.
        this._holidays = new Holiday[maxArray];

        // fill the holiday array
        int idx = 0;

        for (Element holiday : listOfHolidays)
        {
        	Holiday hObj = new Holiday();
        	
            // retrieve all the attributes
            if (holiday.getAttribute("name") != null)
            {
            	name = holiday.getAttribute("name").getValue().trim();
            	hObj.name = name;
            }

            Element eDay = holiday.getChild("Day");
            if (eDay != null)
            {
            	day = eDay.getTextTrim();
            	// Day and Year go through formatStringToInt and Month through formatMonthToInts;
            	// missing children leave the Holiday defaults.
            	hObj.day = hObj.formatStringToInt(day);
            }

            Element eMonth = holiday.getChild("Month");
            if (eMonth != null)
            {
            	month = eMonth.getTextTrim();
            	hObj.month = hObj.formatMonthToInts(month);
            }

            Element eYear = holiday.getChild("Year");
            if (eYear != null)
            {
            	year = eYear.getTextTrim();
            	hObj.year = hObj.formatStringToInt(year);
            }
            
            //	the next Holiday obj
            this._holidays[idx++] = hObj;
        }
	}
	
	/**
	 * Convenience method for retrieving the parsed holidays.
	 * 
	 * @return _holidays The Holiday[] to return.
	 */
	public Holiday[] getHolidays()
	{
		return this._holidays;
	}
}
