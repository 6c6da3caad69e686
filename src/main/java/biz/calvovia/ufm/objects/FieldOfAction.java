package biz.calvovia.ufm.objects;

/**
 * One public field of an action object, read by reflection for the If action: its name, the
 * name of its type and its current value (primitives arrive boxed).
 */
public class FieldOfAction
{
	public String	name	= null;
	public String	type	= null;
	public Object	value	= null;

	public int getValueInt()
	{
		// The numeric, boolean and character getters throw on a null value or another type.
		// getValueString returns null for null.
		return ((Integer) this.value).intValue();
	}

	public String getValueString()
	{
		return (String) this.value;
	}

	public boolean getValueBoolean()
	{
		return ((Boolean) this.value).booleanValue();
	}

	public char getValueCharacter()
	{
		return ((Character) this.value).charValue();
	}
}
