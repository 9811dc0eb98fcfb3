/*
 * Rethrows the given abort exception whenever its recorded owner is not the given collector;
 * otherwise returns normally.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public final class FlowExceptionsKt {
	public static final void checkOwnership(AbortFlowException ownershipException
			, FlowCollector<?> owner) {
		if (ownershipException.getOwner() != owner) {
			throw ownershipException;
		}
	}
}
