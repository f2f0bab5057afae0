/*
 * Insets whose toString gives comma-separated values in constructor order: new ExtInsets(1,2,3,4)
 * prints "1,2,3,4", top first, right last.
 */
package nlk.base;

import java.awt.Insets;

/**
 * Insets whose text form is "top,left,bottom,right".
 */
public class ExtInsets extends Insets
{
	private static final long serialVersionUID = 1L;

	public ExtInsets(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
	}

	public String toString()
	{
		return top + "," + left + "," + bottom + "," + right;
	}
}
