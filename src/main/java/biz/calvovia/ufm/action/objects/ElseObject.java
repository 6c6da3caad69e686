/*
 * Holds an Else block, made up of an exit code and a list of nested actions. checkObject checks
 * the exit code, and the render methods log, serialize or summarize the block, with toStringArray
 * recursing into each nested action.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;

import java.util.ArrayList;

/**
 * Holds the attributes of the Else block of the Action XML file.
 */
public class ElseObject extends FMObject
{
	public int				exitRC	= 0;
	public ArrayList<FMObject>	actionAL	= null;
	
	@Override
    public void performTokenization()
	{
	}
		
	@Override
    public void checkObject()
	{
		// Zero is accepted, and only negative exit codes are rejected.
		if (this.exitRC < 0)
		{
			throw new IllegalArgumentException("Error: The exitrc attribute must be greater than 0.");
		}
	}	

	@Override
    public void printValues()
	{
		UFM.logger.info("     exitrc               = " + this.exitRC);
		if (this.actionAL != null)
		{
			UFM.logger.info("     Else Action Names:");
			for (int i=0; i<this.actionAL.size(); i++)
			{
				FMObject actionObject = this.actionAL.get(i);
				UFM.logger.info("       Action             = " + actionObject.actionName);
			}
		}
	}
    
	@Override
    public ArrayList<String> toStringArray()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("<Else exitrc=\"" + this.exitRC + "\">" + LINE_SEPARATOR);
		if (this.actionAL != null)
		{
	        for (int i=0; i<this.actionAL.size(); i++)
	        {
	        	FMObject actionObject = this.actionAL.get(i);
	        	ArrayList<String> as = actionObject.toStringArray();
	        	for (int j=0; j<as.size(); j++)
	        	{
	        		// Each nested line gets two more spaces, so indentation grows with depth. For
	        		// example, a Copy child's three entries come out as '  <Copy ...>', '
	        		// <File>...' and '  </Copy>'.
	        		result.add("  " + as.get(j));
	         	}
	        }
		}
     	result.add("</Else>" + LINE_SEPARATOR);
     	
        return result;
	}
	
	@Override
    public String toStringForStatusUpdate(String status)
	{
    	String result;
    	
        result = "Else, " + this.labelName + ", Else, exitrc=" + this.exitRC + LINE_SEPARATOR;
        
        return result;
    }
}
