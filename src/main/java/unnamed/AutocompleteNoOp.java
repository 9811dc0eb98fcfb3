/*
 * Function0 whose perform does nothing; its shared INSTANCE is the chained step that
 * AutocompleteAction gives its own observer.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AutocompleteNoOp extends Lambda implements Function0 {
    public static final AutocompleteNoOp INSTANCE = new AutocompleteNoOp();

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public void perform() {
    }

    public AutocompleteNoOp() {
        super(0);
    }
}
