package unnamed;

/**
 * Looks up named curve parameters by curve name or by OID.
 */
public class X9CurveLookup {
    /**
     * Tries the string as a registered name first, then as an OID. An OID string that cannot be
     * parsed, or no match either way, returns null.
     */
    public static pn1 getParameterSpec(String name) {
        g61 params = k01.getByNameX9(name);
        if (params == null) {
            try {
                params = k01.getByOIDX9(new bx0(name));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        if (params == null) {
            return null;
        } else {
            return new pn1(name, params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
        }
    }
}
