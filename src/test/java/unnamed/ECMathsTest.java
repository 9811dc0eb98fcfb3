/*
 * Compares the project's elliptic-curve helpers with BouncyCastle's results: curve lookup by GOST
 * name or OID, private-key parameters, fixed-point comb precomputation and ProjectivePoint
 * arithmetic. assertSamePoint compares normalized uncompressed encodings, so differing projective
 * Z values cannot cause false mismatches. G128 is the uncompressed base point of BouncyCastle's
 * secp128r1, decoded onto fresh curve instances where a test needs them kept apart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.math.ec.FixedPointPreCompInfo;
import org.bouncycastle.math.ec.custom.sec.SecP128R1Curve;
import org.junit.Test;

public class ECMathsTest {

    private static final byte[] G128 = CustomNamedCurves.getByName("secp128r1").getG().getEncoded(false);

    /**
     * Normalizing scales each point to Z equal to one before encoding, so two representations of
     * the same affine point compare equal.
     */
    private static void assertSamePoint(ECPoint expected, ECPoint actual) {
        assertArrayEquals(expected.normalize().getEncoded(false), actual.normalize().getEncoded(false));
    }

    /** The point as ProjectivePoint, keeping BouncyCastle's own (possibly non-one) Z. */
    private static ProjectivePoint projective(ECPoint p) {
        return new ProjectivePoint(p.getCurve(), p.getXCoord(), p.getYCoord(), new ECFieldElement[]{ p.getZCoord(0) });
    }

    @Test
    public void curvesAreFoundByGostNameOrOidAndUnknownOnesGiveNull() {
        // The curve must come back by its name, with that name kept and with the curve, base point
        // and order of BouncyCastle's GOST table.
        String name = "GostR3410-2001-CryptoPro-A";
        X9ECParameters own = ECGOST3410NamedCurves.getByNameX9(name);
        ECNamedCurveParameterSpec byName = X9CurveLookup.getParameterSpec(name);
        assertEquals(name, byName.getName());
        assertEquals(own.getCurve(), byName.getCurve());
        assertSamePoint(own.getG(), byName.getG());
        assertEquals(own.getN(), byName.getN());

        // Looking up the same curve by its CryptoPro OID must give the same order.
        String oid = CryptoProObjectIdentifiers.gostR3410_2001_CryptoPro_A.getId();
        assertEquals(own.getN(), X9CurveLookup.getParameterSpec(oid).getN());

        // Unknown names and OIDs give null rather than an exception.
        assertNull(X9CurveLookup.getParameterSpec("no-such-curve"));
        assertNull(X9CurveLookup.getParameterSpec("1.2.3.4"));

        // The key keeps the very spec object it was given. d times that spec's base point must
        // equal BouncyCastle's d times G.
        BigInteger d = BigInteger.valueOf(123456789);
        ECPrivateKeyParams key = new ECPrivateKeyParams(d, byName);
        assertSame(byName, key.getParams());
        assertSamePoint(own.getG().multiply(d), key.getParams().getG().multiply(key.getD()));
    }

    @Test
    public void precomputeBuildsTheTableBouncyCastlesCombMultiplierUses() {
        // Two separate curve objects keep the two precomputations from sharing a table cached on a
        // common point.
        ECCurve ownCurve = new SecP128R1Curve();
        ECCurve theirCurve = new SecP128R1Curve();
        ECPoint g = ownCurve.decodePoint(G128);
        ECPoint theirG = theirCurve.decodePoint(G128);

        // Width, offset and every table entry must match BouncyCastle's. A second call on the same
        // point returns the identical object, so the result is cached rather than rebuilt.
        FixedPointPreCompInfo mine = FixedPointUtil.precompute(g);
        FixedPointPreCompInfo theirs = org.bouncycastle.math.ec.FixedPointUtil.precompute(theirG);
        assertEquals(theirs.getWidth(), mine.getWidth());
        assertSamePoint(theirs.getOffset(), mine.getOffset());
        assertEquals(theirs.getLookupTable().getSize(), mine.getLookupTable().getSize());
        for (int i = 0; i < mine.getLookupTable().getSize(); i++) {
            assertSamePoint(theirs.getLookupTable().lookup(i), mine.getLookupTable().lookup(i));
        }
        assertSame(mine, FixedPointUtil.precompute(g));

        BigInteger k = new BigInteger("1234567890abcdef1234567890abcd", 16);
        // The comb multiplier runs on g, whose table came from the project's precompute, and must
        // give the same product as ordinary multiplication.
        assertSamePoint(theirG.multiply(k), new FixedPointCombMultiplier().multiply(g, k));

        // With no order known, the comb size falls back to field size plus one. With secp128r1's
        // order it is 128, that order's bit length.
        ECCurve withoutOrder = new ECCurve.Fp(SecP128R1Curve.q, BigInteger.ONE, BigInteger.ONE, null, null);
        assertEquals(withoutOrder.getFieldSize() + 1, FixedPointUtil.getCombSize(withoutOrder));
        assertEquals(128, FixedPointUtil.getCombSize(ownCurve));
    }

    @Test
    public void projectivePointArithmeticAgreesWithBouncyCastlesSecp128r1() {
        ECCurve curve = new SecP128R1Curve();
        ECPoint g = curve.decodePoint(G128);
        // q is doubled after multiplying, which leaves its Z different from one (asserted next).
        // This exercises mixed-Z paths when it meets p.
        ECPoint p = g.multiply(BigInteger.valueOf(1001));
        ECPoint q = g.multiply(BigInteger.valueOf(77)).twice();
        assertTrue(!q.getZCoord(0).isOne());

        ProjectivePoint pp = projective(p);
        ProjectivePoint pq = projective(q);
        assertSamePoint(p.add(q), pp.add(pq));
        assertSamePoint(q.add(p), pq.add(pp));
        assertSamePoint(q.twice(), pq.twice());
        assertSamePoint(p.threeTimes(), pp.threeTimes());
        assertSamePoint(q.twicePlus(p), pq.twicePlus(pp));
        assertSamePoint(p.negate(), pp.negate());
        // Adding a point to a separately wrapped copy of itself must equal doubling. twicePlus
        // with itself must equal tripling.
        assertSamePoint(p.twice(), pp.add(projective(p)));
        assertSamePoint(p.threeTimes(), pp.twicePlus(pp));

        // Infinity cases: a point plus its negation is infinity, and adding infinity on either
        // side returns the other operand object itself. twicePlus with infinity reduces to
        // doubling.
        assertTrue(pp.add(pp.negate()).isInfinity());
        assertSame(pp, pp.add(curve.getInfinity()));
        assertSame(pq, projective(curve.getInfinity()).add(pq));
        assertSamePoint(p.twice(), pp.twicePlus(curve.getInfinity()));
    }
}
