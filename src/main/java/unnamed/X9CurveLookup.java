/*
 * Resolves GOST R 34.10 curve parameters from BouncyCastle's ECGOST3410NamedCurves into an
 * ECNamedCurveParameterSpec, returning null when nothing matches.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

/**
 * Looks up named curve parameters by curve name or by OID.
 */
public class X9CurveLookup {
    public static ECNamedCurveParameterSpec getParameterSpec(String name) {
        X9ECParameters params = ECGOST3410NamedCurves.getByNameX9(name);
        if (params == null) {
            try {
                // Falls back to reading the name as a dotted OID; a malformed string throws
                // IllegalArgumentException and yields null.
                params = ECGOST3410NamedCurves.getByOIDX9(new ASN1ObjectIdentifier(name));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        if (params == null) {
            return null;
        } else {
            // The spec keeps the caller's string as its name, even after an OID lookup.
            return new ECNamedCurveParameterSpec(name, params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
        }
    }
}
