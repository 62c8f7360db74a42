/*
 * Inverts WebRightsTag, so the body shows when the rights check would skip it.
 */
package se.c2.tags;

public class NotSecureTag extends WebRightsTag
{
	@Override
	public int doStartTag()
	{
		return super.doStartTag() == 0 ? 1 : 0;
	}
}
