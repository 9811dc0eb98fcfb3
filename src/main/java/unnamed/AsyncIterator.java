package unnamed;

import kotlin.coroutines.Continuation;

/**
 * hasNext is a suspend function, so it returns a Boolean or the suspension marker.
 */
public interface AsyncIterator<E> {

    /**
     * Returns whether this iterator will produce any more values or not.
     */
    public Object hasNext(Continuation<? super Boolean> continuation);

    /**
     * Return the next value in this iterator.
     *
     * @return The next value in this async iterator
     */

    public E next();
}
