package unnamed;

import java.math.BigInteger;

import org.bouncycastle.jce.spec.ECKeySpec;
import org.bouncycastle.jce.spec.ECParameterSpec;

/**
 * EC private key parameters.
 */
public class ECPrivateKeyParams
        extends ECKeySpec
{
    /**
     * The field is public and mutable; d is stored as given, with no range or null check here.
     */
    public BigInteger  d;

    /**
     * @param d the private value associated with this key
     * @param parameters the parameters associated with this key
     */
    public ECPrivateKeyParams(
            BigInteger  d,
            ECParameterSpec  parameters)
    {
        super(parameters);

        this.d = d;
    }

    public BigInteger getD()
    {
        return d;
    }
}
