package ads;

/**
 * The ad unit ids of each format (the Google Mobile Ads test units). An index, such as a channel
 * id, picks one of a format's units; any index picks one.
 */
public final class AdConfig {

    private static final String[] BANNER_UNITS = {
            "ca-app-pub-3940256099942544/6300978111",
            "ca-app-pub-3940256099942544/9214589741"
    };
    private static final String[] INTERSTITIAL_UNITS = {
            "ca-app-pub-3940256099942544/1033173712",
            "ca-app-pub-3940256099942544/8691691433"
    };
    private static final String[] APP_OPEN_UNITS = {
            "ca-app-pub-3940256099942544/9257395921"
    };

    private AdConfig() {
    }

    public static String getBannerAdUnitId(int index) {
        return pick(BANNER_UNITS, index);
    }

    public static String getInterstitialAdUnitId(int index) {
        return pick(INTERSTITIAL_UNITS, index);
    }

    public static String getAppOpenAdUnitId(int index) {
        return pick(APP_OPEN_UNITS, index);
    }

    private static String pick(String[] units, int index) {
        return units[Math.floorMod(index, units.length)];
    }
}
