package unnamed;

public final class np0 {
	public static final void checkOwnership(ep0 ownershipException
			, so0<?> owner) {
		// Rethrows the exception unless its owner is this same owner object.
		if (ownershipException.getOwner() != owner) {
			throw ownershipException;
		}
	}
}
