// Stand-in for the UC game SDK (sign-in and billing): a setting of its.
package cn.uc.gamesdk;

public enum UCOrientation {
    LANDSCAPE
}
