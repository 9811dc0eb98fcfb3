/*
 * Implements addition, doubling, tripling and negation of points over BouncyCastle's secp128r1
 * prime field in Jacobian coordinates (X, Y, Z), with Z kept in zs[0]. add and twice work on raw
 * int[] limbs through SecP128R1Field. They convert inputs with Element.of and reuse a few scratch
 * arrays, so the order of steps decides which buffer is free. threeTimes and twicePlus are built
 * from twice and add.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.sec.SecP128R1Field;
import org.bouncycastle.math.ec.custom.sec.SecP128R1FieldElement;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat128;

public class ProjectivePoint
        extends ECPoint.AbstractFp
{
    public ProjectivePoint(ECCurve curve, ECFieldElement x, ECFieldElement y)
    {
        super(curve, x, y);
    }

    public ProjectivePoint(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs)
    {
        super(curve, x, y, zs);
    }

    @Override
    public ECPoint detach()
    {
        // Builds a curve-less copy from the affine coordinates, so the result no longer carries
        // this point's Z.
        return new ProjectivePoint(null, getAffineXCoord(), getAffineYCoord());
    }

    @Override
    public ECPoint add(ECPoint b)
    {
        if (this.isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return this;
        }
        // Only an identity check; equal points in different objects are caught later when H and R
        // are both zero.
        if (this == b)
        {
            return twice();
        }

        ECCurve curve = this.getCurve();

        Element X1 = Element.of(this.x);
        Element Y1 = Element.of(this.y);
        Element X2 = Element.of(b.getXCoord());
        Element Y2 = Element.of(b.getYCoord());

        Element Z1 = Element.of(this.zs[0]);
        Element Z2 = Element.of(b.getZCoord(0));

        int[] tt1 = Nat128.createExt();
        int[] t2 = Nat128.create();
        int[] t3 = Nat128.create();
        int[] t4 = Nat128.create();

        // If Z1 is 1 the scaling is skipped with U2 = X2 and S2 = Y2; otherwise U2 = X2·Z1² in t2
        // and S2 = Y2·Z1³ in t3.
        boolean Z1IsOne = Z1.isOne();
        int[] U2, S2;
        if (Z1IsOne)
        {
            U2 = X2.a;
            S2 = Y2.a;
        }
        else
        {
            S2 = t3;
            SecP128R1Field.square(Z1.a, S2);

            U2 = t2;
            SecP128R1Field.multiply(S2, X2.a, U2);

            SecP128R1Field.multiply(S2, Z1.a, S2);
            SecP128R1Field.multiply(S2, Y2.a, S2);
        }

        boolean Z2IsOne = Z2.isOne();
        int[] U1, S1;
        // Likewise U1 = X1·Z2² in tt1 and S1 = Y1·Z2³ in t4, unless Z2 is 1.
        if (Z2IsOne)
        {
            U1 = X1.a;
            S1 = Y1.a;
        }
        else
        {
            S1 = t4;
            SecP128R1Field.square(Z2.a, S1);

            U1 = tt1;
            SecP128R1Field.multiply(S1, X1.a, U1);

            SecP128R1Field.multiply(S1, Z2.a, S1);
            SecP128R1Field.multiply(S1, Y1.a, S1);
        }

        int[] H = Nat128.create();
        // H must be taken before R, because R is written into t2, which may still hold U2.
        SecP128R1Field.subtract(U1, U2, H);

        int[] R = t2;
        SecP128R1Field.subtract(S1, S2, R);

        // Check if b == this or b == -this
        if (Nat128.isZero(H))
        {
            if (Nat128.isZero(R))
            {
                // this == b, i.e. this must be doubled
                return this.twice();
            }

            // this == -b, i.e. the result is the point at infinity
            return curve.getInfinity();
        }

        int[] HSquared = t3;
        SecP128R1Field.square(H, HSquared);

        int[] G = Nat128.create();
        SecP128R1Field.multiply(HSquared, H, G);

        // V = H²·U1 overwrites H² in t3, so G has to be formed from H² first.
        int[] V = t3;
        SecP128R1Field.multiply(HSquared, U1, V);

        // G becomes -H³, and tt1 receives the unreduced double-width product S1·(-H³); tt1 is free
        // because U1 was last read for V.
        SecP128R1Field.negate(G, G);
        Nat128.mul(S1, G, tt1);

        // addBothTo adds 2V into G and returns the carry word, which reduce32 folds back, leaving
        // G = 2V - H³.
        SecP128R1Field.reduce32(Nat128.addBothTo(V, V, G), G);

        Element X3 = new Element(t4);
        SecP128R1Field.square(R, X3.a);
        // X3 = R² - G.
        SecP128R1Field.subtract(X3.a, G, X3.a);

        Element Y3 = new Element(G);
        SecP128R1Field.subtract(V, X3.a, Y3.a);
        // Y3 = R·(V - X3) - S1·H³, accumulated in the wide tt1 and reduced once.
        SecP128R1Field.multiplyAddToExt(Y3.a, R, tt1);
        SecP128R1Field.reduce(tt1, Y3.a);

        // Z3 = H·Z1·Z2, skipping any factor that is 1.
        Element Z3 = new Element(H);
        if (!Z1IsOne)
        {
            SecP128R1Field.multiply(Z3.a, Z1.a, Z3.a);
        }
        if (!Z2IsOne)
        {
            SecP128R1Field.multiply(Z3.a, Z2.a, Z3.a);
        }

        ECFieldElement[] zs = new ECFieldElement[]{ Z3 };

        return new ProjectivePoint(curve, X3, Y3, zs);
    }

    @Override
    public ECPoint negate()
    {
        if (this.isInfinity())
        {
            return this;
        }

        // Negating only Y gives -P in Jacobian form; X and Z are passed on as they are.
        return new ProjectivePoint(this.curve, this.x, this.y.negate(), this.zs);
    }

    @Override
    public ECPoint threeTimes()
    {
        // A point with Y = 0 doubles to infinity, so 3P equals P.
        if (this.isInfinity() || this.y.isZero())
        {
            return this;
        }

        // NOTE: Be careful about recursions between twice() and threeTimes()
        return twice().add(this);
    }

    @Override
    public ECPoint twice()
    {
        if (this.isInfinity())
        {
            return this;
        }

        ECCurve curve = this.getCurve();

        Element Y1 = Element.of(this.y);
        // Y = 0 means 2P is the point at infinity.
        if (Y1.isZero())
        {
            return curve.getInfinity();
        }

        Element X1 = Element.of(this.x);
        Element Z1 = Element.of(this.zs[0]);

        int[] t1 = Nat128.create();
        int[] t2 = Nat128.create();
        int[] t3 = Nat128.create();
        int[] t4 = Nat128.create();

        // t3 = Y1² and t4 = Y1⁴.
        SecP128R1Field.square(Y1.a, t3);
        SecP128R1Field.square(t3, t4);

        boolean Z1IsOne = Z1.isOne();
        // When Z1 is 1, Z1² is 1 as well, so Z1.a is used directly and t2 stays free.
        int[] Z1Squared = Z1.a;
        if (!Z1IsOne)
        {
            Z1Squared = t2;
            SecP128R1Field.square(Z1.a, Z1Squared);
        }

        SecP128R1Field.subtract(X1.a, Z1Squared, t1);

        int[] M = t2;
        SecP128R1Field.add(X1.a, Z1Squared, M);
        SecP128R1Field.multiply(M, t1, M);
        // M = 3·(X1 - Z1²)·(X1 + Z1²), a form of 3X1² + a·Z1⁴ that holds for a = -3; addBothTo(M,
        // M, M) triples M.
        SecP128R1Field.reduce32(Nat128.addBothTo(M, M, M), M);

        int[] S = t3;
        SecP128R1Field.multiply(t3, X1.a, S);
        // S = 4·X1·Y1²: shifting the four 32-bit limbs up two bits multiplies by 4, and reduce32
        // folds the carry-out back into the field.
        SecP128R1Field.reduce32(Nat.shiftUpBits(4, S, 2, 0), S);

        int[] U = t1;
        // U = 8·Y1⁴, written into t1, which is free once M is formed.
        SecP128R1Field.reduce32(Nat.shiftUpBits(4, t4, 3, 0, U), U);

        Element X3 = new Element(t4);
        SecP128R1Field.square(M, X3.a);
        SecP128R1Field.subtract(X3.a, S, X3.a);
        // X3 = M² - 2S.
        SecP128R1Field.subtract(X3.a, S, X3.a);

        Element Y3 = new Element(S);
        SecP128R1Field.subtract(S, X3.a, Y3.a);
        SecP128R1Field.multiply(Y3.a, M, Y3.a);
        // Y3 = M·(S - X3) - U.
        SecP128R1Field.subtract(Y3.a, U, Y3.a);

        Element Z3 = new Element(M);
        // Z3 = 2·Y1·Z1.
        SecP128R1Field.twice(Y1.a, Z3.a);
        if (!Z1IsOne)
        {
            SecP128R1Field.multiply(Z3.a, Z1.a, Z3.a);
        }

        return new ProjectivePoint(curve, X3, Y3, new ECFieldElement[]{ Z3 });
    }

    @Override
    public ECPoint twicePlus(ECPoint b)
    {
        if (this == b)
        {
            return threeTimes();
        }
        if (this.isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return twice();
        }

        // 2·this is infinity when Y is 0, so the sum is just b.
        if (this.y.isZero())
        {
            return b;
        }

        return twice().add(b);
    }

    /**
     * BouncyCastle's secp128r1 field element with its coordinate array exposed as a.
     */
    static final class Element
            extends SecP128R1FieldElement
    {
        /**
         * Aliases the inherited limb array, so writes through a change this element's value; add
         * and twice fill their results that way.
         */
        final int[] a = x;

        Element(int[] x)
        {
            super(x);
        }

        Element(BigInteger x)
        {
            super(x);
        }

        static Element of(ECFieldElement e)
        {
            // Reuses an existing Element, or otherwise converts through BigInteger into a new one
            // whose limbs add and twice can reach via a.
            return e instanceof Element ? (Element)e : new Element(e.toBigInteger());
        }
    }
}
