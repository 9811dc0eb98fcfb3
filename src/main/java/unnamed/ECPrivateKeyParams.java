package unnamed;

import java.math.BigInteger;

/**
 * EC private key parameters.
 */
public class ECPrivateKeyParams
        extends nn1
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
            rn1  parameters)
    {
        super(parameters);

        this.d = d;
    }

    public BigInteger getD()
    {
        return d;
    }
}
