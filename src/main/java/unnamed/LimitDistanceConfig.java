package unnamed;

/** The fleet's limits on trip distances. */
public final class LimitDistanceConfig {

    private LimitDistanceConfig() {
    }

    /** When enabled, routes longer than value (metres) from the pickup are refused. */
    public static class LimitPobDistance {
        private boolean enable;
        private double value;

        public boolean isEnable() {
            return enable;
        }

        public double getValue() {
            return value;
        }
    }
}
