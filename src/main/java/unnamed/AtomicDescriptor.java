/*
 * Abstract base for descriptors that expose an AtomicOp and a perform step; it adds an ordering
 * test between two descriptors and a debug string made of the class name and a hex address.
 */
package unnamed;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.internal.AtomicOp;

/**
 * Descriptor for atomic operations.
 */
public abstract class AtomicDescriptor {

    /**
     * Apply descriptor operation.
     */
    public abstract Object perform(Object helper);

    /**
     * Earlier means a strictly lower op sequence: sequences 3 and 5 give true, while equal
     * sequences or a null op on either side give false.
     */
    public final boolean isEarlierThan(AtomicDescriptor other) {
        AtomicOp<?> thisOp = getAtomicOp();
        if (thisOp == null) return false;
        AtomicOp<?> otherOp = other.getAtomicOp();
        if (otherOp == null) return false;
        return thisOp.getOpSequence() < otherOp.getOpSequence();
    }

    /**
     * 获取AtomicOp
     * @return AtomicOp
     */
    public abstract AtomicOp<?> getAtomicOp();

    @Override
    public String toString() {
        return DebugStringsKt.getClassSimpleName(this) + "@" + DebugStringsKt.getHexAddress(this);
    }
}
