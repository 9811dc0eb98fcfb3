package unnamed;

/**
 * A point in Jacobian coordinates: affine x = X/Z^2 and y = Y/Z^3. The doubling formula assumes
 * the curve coefficient a = -3.
 */
public class ProjectivePoint
        extends oo1.c
{
    public ProjectivePoint(ko1 curve, lo1 x, lo1 y)
    {
        super(curve, x, y);
    }

    public ProjectivePoint(ko1 curve, lo1 x, lo1 y, lo1[] zs)
    {
        super(curve, x, y, zs);
    }

    @Override
    public oo1 c()
    {
        return new ProjectivePoint(null, getAffineXCoord(), getAffineYCoord());
    }

    @Override
    public oo1 add(oo1 b)
    {
        if (this.isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return this;
        }
        // The same reference is doubled directly, because for equal points the addition formula
        // would give H = 0.
        if (this == b)
        {
            return twice();
        }

        ko1 curve = this.getCurve();

        rp1 X1 = (rp1)this.b;
        rp1 Y1 = (rp1)this.c;
        rp1 X2 = (rp1)b.getXCoord();
        rp1 Y2 = (rp1)b.getYCoord();

        rp1 Z1 = (rp1)this.d[0];
        rp1 Z2 = (rp1)b.getZCoord(0);

        // Scratch buffers are reused: t2 holds U2 then R, t3 holds S2 then H^2 then V, t4 holds S1
        // then X3, and tt1 holds U1 then S1*(-H^3). Each buffer is overwritten only after its
        // earlier value has been read for the last time.
        int[] tt1 = iu1.createExt();
        int[] t2 = iu1.create();
        int[] t3 = iu1.create();
        int[] t4 = iu1.create();

        boolean Z1IsOne = Z1.isOne();
        int[] U2, S2;
        // With Z1 = 1 the scaling multiplications are skipped. Otherwise U2 = X2*Z1^2 and S2 =
        // Y2*Z1^3 bring b to this point's denominator.
        if (Z1IsOne)
        {
            U2 = X2.a;
            S2 = Y2.a;
        }
        else
        {
            S2 = t3;
            qp1.square(Z1.a, S2);

            U2 = t2;
            qp1.multiply(S2, X2.a, U2);

            qp1.multiply(S2, Z1.a, S2);
            qp1.multiply(S2, Y2.a, S2);
        }

        boolean Z2IsOne = Z2.isOne();
        int[] U1, S1;
        if (Z2IsOne)
        {
            U1 = X1.a;
            S1 = Y1.a;
        }
        else
        {
            S1 = t4;
            qp1.square(Z2.a, S1);

            U1 = tt1;
            qp1.multiply(S1, X1.a, U1);

            qp1.multiply(S1, Z2.a, S1);
            qp1.multiply(S1, Y1.a, S1);
        }

        int[] H = iu1.create();
        qp1.subtract(U1, U2, H);

        int[] R = t2;
        qp1.subtract(S1, S2, R);

        // Check if b == this or b == -this
        if (iu1.isZero(H))
        {
            if (iu1.isZero(R))
            {
                // this == b, i.e. this must be doubled
                return this.twice();
            }

            // this == -b, i.e. the result is the point at infinity
            return curve.getInfinity();
        }

        int[] HSquared = t3;
        qp1.square(H, HSquared);

        int[] G = iu1.create();
        qp1.multiply(HSquared, H, G);

        int[] V = t3;
        qp1.multiply(HSquared, U1, V);

        // G is negated so that tt1 = -S1*H^3 can absorb R*(V - X3) in the wide accumulator, and Y3
        // is reduced only once.
        qp1.negate(G, G);
        iu1.mul(S1, G, tt1);

        // G becomes 2V - H^3, so X3 = R^2 - H^3 - 2V.
        qp1.reduce32(iu1.addBothTo(V, V, G), G);

        rp1 X3 = new rp1(t4);
        qp1.square(R, X3.a);
        qp1.subtract(X3.a, G, X3.a);

        rp1 Y3 = new rp1(G);
        qp1.subtract(V, X3.a, Y3.a);
        qp1.multiplyAddToExt(Y3.a, R, tt1);
        qp1.reduce(tt1, Y3.a);

        // Z3 = H * Z1 * Z2, leaving out any factor that equals one.
        rp1 Z3 = new rp1(H);
        if (!Z1IsOne)
        {
            qp1.multiply(Z3.a, Z1.a, Z3.a);
        }
        if (!Z2IsOne)
        {
            qp1.multiply(Z3.a, Z2.a, Z3.a);
        }

        lo1[] zs = new lo1[]{ Z3 };

        return new ProjectivePoint(curve, X3, Y3, zs);
    }

    @Override
    public oo1 negate()
    {
        if (this.isInfinity())
        {
            return this;
        }

        return new ProjectivePoint(this.a, this.b, this.c.negate(), this.d);
    }

    @Override
    public oo1 threeTimes()
    {
        if (this.isInfinity() || this.c.isZero())
        {
            return this;
        }

        // NOTE: Be careful about recursions between twice() and threeTimes()
        return twice().add(this);
    }

    @Override
    public oo1 twice()
    {
        if (this.isInfinity())
        {
            return this;
        }

        ko1 curve = this.getCurve();

        rp1 Y1 = (rp1)this.c;
        // Y = 0 gives a vertical tangent, so doubling yields infinity.
        if (Y1.isZero())
        {
            return curve.getInfinity();
        }

        rp1 X1 = (rp1)this.b;
        rp1 Z1 = (rp1)this.d[0];

        int[] t1 = iu1.create();
        int[] t2 = iu1.create();
        int[] t3 = iu1.create();
        int[] t4 = iu1.create();

        qp1.square(Y1.a, t3);
        qp1.square(t3, t4);

        boolean Z1IsOne = Z1.isOne();
        int[] Z1Squared = Z1.a;
        if (!Z1IsOne)
        {
            Z1Squared = t2;
            qp1.square(Z1.a, Z1Squared);
        }

        qp1.subtract(X1.a, Z1Squared, t1);

        int[] M = t2;
        qp1.add(X1.a, Z1Squared, M);
        qp1.multiply(M, t1, M);
        // M = 3(X - Z^2)(X + Z^2), the tangent term for a = -3.
        qp1.reduce32(iu1.addBothTo(M, M, M), M);

        int[] S = t3;
        qp1.multiply(t3, X1.a, S);
        // S = 4*X*Y^2, computed by shifting up 2 bits; U below is 8*Y^4, computed by shifting up 3
        // bits.
        qp1.reduce32(su1.shiftUpBits(4, S, 2, 0), S);

        int[] U = t1;
        qp1.reduce32(su1.shiftUpBits(4, t4, 3, 0, U), U);

        rp1 X3 = new rp1(t4);
        qp1.square(M, X3.a);
        qp1.subtract(X3.a, S, X3.a);
        qp1.subtract(X3.a, S, X3.a);

        rp1 Y3 = new rp1(S);
        qp1.subtract(S, X3.a, Y3.a);
        qp1.multiply(Y3.a, M, Y3.a);
        qp1.subtract(Y3.a, U, Y3.a);

        rp1 Z3 = new rp1(M);
        qp1.twice(Y1.a, Z3.a);
        if (!Z1IsOne)
        {
            qp1.multiply(Z3.a, Z1.a, Z3.a);
        }

        return new ProjectivePoint(curve, X3, Y3, new lo1[]{ Z3 });
    }

    @Override
    public oo1 twicePlus(oo1 b)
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

        // With Y = 0, twice() is infinity, so the result is b.
        if (this.c.isZero())
        {
            return b;
        }

        return twice().add(b);
    }
}
