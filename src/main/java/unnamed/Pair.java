/*
 * Holds two object references in public fields that callers may reassign.
 */
package unnamed;

public class Pair
{
	public Object first;
	public Object second;

	public Pair(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}
}
