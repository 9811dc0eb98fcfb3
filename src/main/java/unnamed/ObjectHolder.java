/*
 * Wraps one object reference, set at construction, returned by getObject.
 */
package unnamed;

public class ObjectHolder {
    public Object mAny;

    public ObjectHolder(Object any) {
        mAny = any;

    }

    public Object getObject() {
        return mAny;
    }
}
