// Stand-in for the UC game SDK (sign-in and billing): the SDK features the game switches on.
package cn.uc.gamesdk.info;

public class FeatureSwitch {
    private final boolean payHistoryEnabled;
    private final boolean logoutEnabled;

    public FeatureSwitch(boolean payHistoryEnabled, boolean logoutEnabled) {
        this.payHistoryEnabled = payHistoryEnabled;
        this.logoutEnabled = logoutEnabled;
    }
}
