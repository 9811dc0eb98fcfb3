/*
 * Builds and caches the comb table that BouncyCastle uses for fixed-point multiplication of one
 * elliptic-curve point. getCombSize gives the scalar bit length the comb must cover. precompute
 * hands the curve a callback keyed "bc_fixed_point". The callback returns the cached
 * FixedPointPreCompInfo when its table is large enough, and otherwise builds a new table.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECLookupTable;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointPreCompInfo;
import org.bouncycastle.math.ec.PreCompCallback;
import org.bouncycastle.math.ec.PreCompInfo;

public class FixedPointUtil
{
    public static int getCombSize(ECCurve c)
    {
        BigInteger order = c.getOrder();
        // Uses the bit length of the group order, or the field size plus one when the curve
        // reports no order.
        return order == null ? c.getFieldSize() + 1 : order.bitLength();
    }

    public static FixedPointPreCompInfo precompute(final ECPoint p)
    {
        ECCurve c = p.getCurve();

        return (FixedPointPreCompInfo)c.precompute(p, "bc_fixed_point", new PreCompCallback()
        {
            public final boolean isUsable(FixedPointPreCompInfo existingFP, int n)
            {
                return existingFP != null && isLargeEnough(existingFP.getLookupTable(), n);
            }

            public final boolean isLargeEnough(ECLookupTable lookupTable, int n)
            {
                return lookupTable != null && lookupTable.getSize() >= n;
            }

            @Override
            public PreCompInfo precompute(PreCompInfo existing)
            {
                FixedPointPreCompInfo fp = null;
                if (existing instanceof FixedPointPreCompInfo)
                {
                    fp = (FixedPointPreCompInfo)existing;
                }

                int minWidth = getCombSize(c);
                // Example: a 256-bit order gives width 6 and n = 64 entries; a 128-bit order gives
                // width 5 and n = 32.
                int width = minWidth > 250 ? 6 : 5;
                int n = 1 << width;

                if (isUsable(fp, n))
                {
                    return fp;
                }

                // d is the ceiling of minWidth / width, the bit spacing between comb teeth; for
                // 256 bits and width 6 it is (256 + 5) / 6 = 43.
                int d = (minWidth + width - 1) / width;

                ECPoint[] lookupTable = new ECPoint[width + 1];
                lookupTable[0] = p;

                int i;
                for (i = 1; i < width; ++i)
                {
                    // Entry i holds p multiplied by 2^(i·d).
                    lookupTable[i] = lookupTable[i - 1].timesPow2(d);
                }

                // The spare slot holds p minus p·2^d and is stored as the offset, not as a table
                // entry.
                lookupTable[width] = lookupTable[0].subtract(lookupTable[1]);

                c.normalizeAll(lookupTable);

                ECPoint[] table = new ECPoint[n];
                table[0] = lookupTable[0];

                // Because table[0] starts at p rather than infinity, each table[j] becomes p plus
                // lookupTable[i] for every set bit i of j; for example table[5] = table[4] +
                // lookupTable[0] = p + p·2^(2d) + p.
                for (i = width - 1; i >= 0; --i)
                {
                    ECPoint li = lookupTable[i];
                    int step = 1 << i;
                    for (int j = step; j < n; j += (step << 1))
                    {
                        table[j] = table[j - step].add(li);
                    }
                }

                c.normalizeAll(table);

                fp = new FixedPointPreCompInfo();
                fp.setLookupTable(c.createCacheSafeLookupTable(table, 0, table.length));
                fp.setOffset(lookupTable[width]);
                fp.setWidth(width);

                return fp;
            }
        });
    }
}
