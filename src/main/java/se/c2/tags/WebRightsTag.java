package se.c2.tags;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Arrays;

import javax.servlet.jsp.tagext.TagSupport;

import se.c2.web.util.WebRightsMap;

public class WebRightsTag extends TagSupport
{

	private String action;

	private LogicalOperation operation;

	/**
	 * Evaluates the body if the user has the right to the action. A comma separated
	 * list of actions is combined with the configured logical operation.
	 */
	@Override
	public int doStartTag()
	{
		if (action != null && action.contains(","))
		{
			String[] actions = action.split(",");

			if (operation == null)
				return SKIP_BODY;
			switch (operation)
			{
				case AND:
					return Iterables.all(Arrays.asList(actions), HAS_RIGHT) ? EVAL_BODY_INCLUDE : SKIP_BODY;
				case OR:
					return Iterables.any(Arrays.asList(actions), HAS_RIGHT) ? EVAL_BODY_INCLUDE : SKIP_BODY;
				case XOR:
					return Iterables.size(Iterables.filter(Arrays.asList(actions), HAS_RIGHT)) == 1 ? EVAL_BODY_INCLUDE : SKIP_BODY;
				default:
					return SKIP_BODY;
			}
		}

		return WebRightsMap.hasRightTo(action) ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	/**
	 * @return the operation
	 */
	public String getOperation()
	{
		return operation != null ? operation.toString() : null;
	}

	/**
	 * @param operation
	 *            the operation to set
	 */
	public void setOperation(String operation)
	{
		this.operation = LogicalOperation.valueOf(operation);
	}

	enum LogicalOperation
	{
		AND, OR, XOR;
	}

	private static final Predicate<String> HAS_RIGHT = new Predicate<String>()
	{
		@Override
		public boolean apply(String right)
		{
			return WebRightsMap.hasRightTo(right);
		}
	};

}
