/*
 * Implemented by a game-side pay screen; onShow hands it the order number and a JSON object.
 */
package com.lannoria.plugin.pay;

import org.json.JSONObject;

/**
 * A pay screen of the game's own, shown with the order before it is paid.
 */
public interface ICustomPayUI {
    void onShow(String orderNumber, JSONObject personalJSON);
}
