/*
 * A plain holder of one flag, drawerUnlocked, which stays false until its setter is called.
 */
package com.lannoria.platform.model.init;

/**
 * The platform's settings from the init answer.
 */
public class PlatConfig {
    private boolean drawerUnlocked;

    public boolean isDrawerUnlocked() {
        return drawerUnlocked;
    }

    public void setDrawerUnlocked(boolean drawerUnlocked) {
        this.drawerUnlocked = drawerUnlocked;
    }
}
