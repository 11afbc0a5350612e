package com.lannoria.platform.service;

public enum RequestId {
    INIT("platform/init"),
    CREATE_ORDER("platform/order"),
    PRODUCT_ADAPTER("platform/product_adapter"),
    REPORT_BEHAVIOR("report/behavior"),
    NOTIFY_PAY_RESULT("report/pay_result");

    private final String path;

    RequestId(String path) {
        this.path = path;
    }

    /**
     * The host must carry no scheme and no trailing slash, or the URL gets them twice.
     */
    public String getUrl(String host) {
        return "http://" + host + "/" + path;
    }
}
