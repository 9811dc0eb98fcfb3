/*
 * Defines six distinct kotlinx Symbol instances as channel result markers, each labelled by the
 * text passed to its constructor.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

/**
 * Marker symbols returned by channel operations.
 */
public final class ChannelResultStates {

    public static final Symbol  EMPTY = new Symbol("EMPTY");
    public static final Symbol  OFFER_SUCCESS = new Symbol("OFFER_SUCCESS");
    public static final Symbol  OFFER_FAILED = new Symbol("OFFER_FAILED");
    public static final Symbol  POLL_FAILED  = new Symbol("POLL_FAILED");
    public static final Symbol  ENQUEUE_FAILED  = new Symbol("ENQUEUE_FAILED");
    /**
     * The text given to this Symbol is longer than the field name.
     */
    public static final Symbol HANDLER_INVOKED  = new Symbol("ON_CLOSE_HANDLER_INVOKED");


}
