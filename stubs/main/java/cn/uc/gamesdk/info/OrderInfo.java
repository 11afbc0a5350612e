// Stand-in for the UC game SDK (sign-in and billing): the order a pay answers with.
package cn.uc.gamesdk.info;

public class OrderInfo {
    private final String orderId;
    private final float orderAmount;

    public OrderInfo(String orderId, float orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }
}
