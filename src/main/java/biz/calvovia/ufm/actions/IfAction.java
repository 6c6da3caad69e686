/*
 * Runs one of two nested action lists depending on a comparison against a public field of an
 * earlier action's object. The object is looked up in UFM.actionObjectValues by label and action
 * name, and the field is read by reflection. A type-specific test then compares the field to the
 * configured value; integers accept EQ, NE, LT, LE, GT and GE, while the other types accept only
 * EQ and NE. A passing test runs the then-list and a failing one runs the else-list if present,
 * each through a fresh ProcessActions on cloned actions and properties.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.handlers.ProcessActions;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.action.objects.IfObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.objects.FieldOfAction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

/***********************************************************************
 * Class name: IfAction
 * 
 * The design for this class is used to process the IfAction action.
 * 
 */
public class IfAction extends FMAction {
	/**
	 * io holds the condition and both action lists; iq is handed to each nested ProcessActions.
	 */
	private IfObject	io  = null;
	private MessageQueue  	iq = null;
    
    /**
     * Constructor
     *
     */
    public IfAction(IfObject io, MessageQueue iq) {
    	super(io.actionName);
    	
    	this.io = io;
    	this.iq = iq;
    }
    
    /* (non-Javadoc)
	 * @see biz.calvovia.ufm.actions.FMAction#doWork()
	 */
	@Override
	public int doWork() {
	   	ArrayList<FMObject> copy_of_actionAL;
	   	
		int rc = 0;
		boolean conditionalTestPassed = false;
		
		io.printValues();
		// The key joins the label and action name with an underscore, so label L1 and action A2
		// give L1_A2. A missing entry yields 16.
		FMObject object = UFM.actionObjectValues.get(io.ifLabelName + "_" + io.ifActionName);
		if (object != null)
		{
			FieldOfAction foa = getFieldFromClass(object, io.ifFieldName);
			if (foa != null)
			{
				// Dispatch is on the boxed runtime type of the field value. Primitive int, boolean
				// and char fields arrive boxed from Field.get, so they match these branches.
				if (foa.value instanceof Integer)
				{
					conditionalTestPassed = conditionalIntTest(foa);
				}
				else if (foa.value instanceof String)
				{
					conditionalTestPassed = conditionalStringTest(foa);
				}
				else if (foa.value instanceof Boolean)
				{
					conditionalTestPassed = conditionalBooleanTest(foa);
				}
				else if (foa.value instanceof Character)
				{
					conditionalTestPassed = conditionalCharacterTest(foa);
				}
				else
				{
					UFM.logger.fatal("If Action: Unknown class: " + foa.value);
					// The test result stays false here, so an else clause, if present, still runs
					// and its return code can replace this 16.
					rc = 16;
				}
				
				if (conditionalTestPassed)
				{
					if (io.actionAL != null)
					{
						//
						// Make a copy of the action list
						//
					   	copy_of_actionAL = new ArrayList<FMObject>();
					   	// The actions and the properties table are both cloned, so the nested run
					   	// works on its own action objects and its own table, and puts made during
					   	// that run do not reach this level's properties.
					   	for (int s = 0; s < io.actionAL.size(); s++)
					   	{
					   		copy_of_actionAL.add((FMObject)io.actionAL.get(s).clone());
					   	}					   	
					   	
						ProcessActions pa = new ProcessActions(iq);
						rc = pa.doWork(copy_of_actionAL, (Hashtable<String, String>)io.paClass.actionProperties.clone());
					}
				}
				else if (io.eo != null)
				{
					if (io.eo.actionAL != null)
					{
						//
						// Make a copy of the else action list
						//
					   	copy_of_actionAL = new ArrayList<FMObject>();
					   	for (int s = 0; s < io.eo.actionAL.size(); s++)
					   	{
					   		copy_of_actionAL.add((FMObject)io.eo.actionAL.get(s).clone());
					   	}
					   	
						ProcessActions pa = new ProcessActions(iq);
						rc = pa.doWork(copy_of_actionAL, (Hashtable<String, String>)io.paClass.actionProperties.clone());
					}
					// else - ignore, not everyone has an else clause on an if action
					if (io.eo.exitRC != 0)
					{
						rc = io.eo.exitRC;					
					}
					
					if (!io.eo.onErrorFail)
						rc = 0;
				}
			}
			else
			{
				rc = 16;
			}
		}
		else
		{
			rc = 16;
		}
		
		if (!io.onErrorFail)
			rc = 0;
		
		return rc;
	}

	/**
	 * Uses Class.getField, so only public fields, including inherited ones, are found. Any
	 * reflection failure is logged and null is returned, which doWork turns into rc 16.
	 */
	private FieldOfAction getFieldFromClass(FMObject fmo, String fieldName)
	{
		FieldOfAction foa = null;
		Class<? extends FMObject> clazz = fmo.getClass();
		
		try
		{
			Field field = clazz.getField(fieldName);
			foa = new FieldOfAction();
			foa.name = field.getName();
			foa.type = field.getType().getName();
			foa.value = field.get(fmo);
		}
		catch (SecurityException sex)
		{
			UFM.logger.fatal("SecurityException: " + sex.getLocalizedMessage());
		}
		catch (NoSuchFieldException nsfex)
		{
			UFM.logger.fatal("NoSuchFieldException: " + nsfex.getLocalizedMessage());
		}
		catch (IllegalArgumentException iaex)
		{
			UFM.logger.fatal("IllegalArgumentException: " + iaex.getLocalizedMessage());
		}
		catch (IllegalAccessException ilaex)
		{
			UFM.logger.fatal("IllegalAccessException: " + ilaex.getLocalizedMessage());
		}
		
		return foa;
	}
	
	private boolean conditionalIntTest(FieldOfAction foa)
	{
		boolean ifTest = false;
		
		int valueToCompare = StringUtilities.stringToInt(io.value, 0);
		// An operator other than the six handled here leaves the result false. For example, a
		// field of 5 against a value of "3" passes with GT and fails with LE.
		int fieldValue = foa.getValueInt();
		
		UFM.logger.info("conditionalIntTest: " + foa.name + " of " + foa.getValueInt() + " " + io.operator + " " + valueToCompare + " ?");
		if ("EQ".equals(io.operator))
		{
			if (fieldValue == valueToCompare)
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		
		if ("NE".equals(io.operator))
		{
			if (fieldValue != valueToCompare)
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		else if ("LT".equals(io.operator))
		{
			if (fieldValue < valueToCompare)
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		else if ("LE".equals(io.operator))
		{
			if (fieldValue <= valueToCompare)
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		else if ("GT".equals(io.operator))
		{
			if (fieldValue > valueToCompare)
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		else if ("GE".equals(io.operator))
		{
			if (fieldValue >= valueToCompare)
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}				
		
		return ifTest;
	}
	
	private boolean conditionalStringTest(FieldOfAction foa)
	{
		boolean ifTest = false;
		
		UFM.logger.info("conditionalStringTest: " + foa.name + " of " + foa.getValueString() + " " + io.operator + " " + io.value + " ?");
		if ("EQ".equals(io.operator))
		{
			// The comparison ignores case, so "ABC" EQ "abc" passes. Operators other than EQ and
			// NE give false.
			if (io.value.equalsIgnoreCase(foa.getValueString()))
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		
		if ("NE".equals(io.operator))
		{
			if (!io.value.equalsIgnoreCase(foa.getValueString()))
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		
		return ifTest;
	}
	
	private boolean conditionalBooleanTest(FieldOfAction foa)
	{
		boolean ifTest = false;
		boolean valueToCompare = false;
		
		// Only "true" in any letter case counts as true; anything else, such as "yes", compares as
		// false.
		if (io.value.equalsIgnoreCase("true"))
		{
			valueToCompare = true;
		}
		
		UFM.logger.info("conditionalIntTest: " + foa.name + " of " + foa.getValueBoolean() + " " + io.operator + " " + valueToCompare + " ?");
		if ("EQ".equals(io.operator))
		{
			if (valueToCompare == foa.getValueBoolean())
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		
		if ("NE".equals(io.operator))
		{
			if (valueToCompare != foa.getValueBoolean())
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		
		return ifTest;
	}
	
	private boolean conditionalCharacterTest(FieldOfAction foa)
	{
		boolean ifTest = false;
		// Only the first character of the configured value is used, so "Yes" compares as 'Y'. An
		// empty value throws StringIndexOutOfBoundsException.
		char valueToCompare = io.value.charAt(0);
		
		UFM.logger.info("conditionalIntTest: " + foa.name + " of " + foa.getValueCharacter() + " " + io.operator + " " + valueToCompare + " ?");
		if ("EQ".equals(io.operator))
		{
			if (valueToCompare == foa.getValueCharacter())
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}		
		
		if ("NE".equals(io.operator))
		{
			if (valueToCompare != foa.getValueCharacter())
			{
				ifTest = true;
			}
			else
			{
				ifTest = false;
			}
		}
		
		return ifTest;
	}
}
