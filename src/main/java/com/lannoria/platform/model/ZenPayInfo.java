/*
 * Carries one purchase through ZGPlatform.pay: goodsid, goodsdesc, goodscount and price go into
 * the server's create-order request, without_ui skips the loading dialog, and the whole object is
 * handed to the SDK adapter with the order. goodsdesc is the only field that can change after
 * parsing.
 */
package com.lannoria.platform.model;

/**
 * A product that Unity asks to pay for, parsed from its JSON.
 */
public class ZenPayInfo {
    private String goodsid;
    private String goodsdesc;
    private int goodscount;
    private int goodtype;
    private int coin;
    private double price;
    private boolean needprotect;
    private boolean personalized;
    private boolean without_ui;

    public String getGoodsid() {
        return goodsid;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }

    public int getGoodscount() {
        return goodscount;
    }

    public int getGoodtype() {
        return goodtype;
    }

    public int getCoin() {
        return coin;
    }

    public double getPrice() {
        return price;
    }

    public boolean isNeedprotect() {
        return needprotect;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    public boolean isWithoutUi() {
        return without_ui;
    }
}
