/*
 * Two shared Symbol constants used as distinct marker values.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public final class Sentinels {

    public static final Symbol NULL = new Symbol("NULL");

    public static final Symbol UNINITIALIZED = new Symbol("UNINITIALIZED");

}
