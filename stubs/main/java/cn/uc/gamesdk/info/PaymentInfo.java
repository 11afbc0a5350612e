// Stand-in for the UC game SDK (sign-in and billing): what the game asks to pay.
package cn.uc.gamesdk.info;

public class PaymentInfo {
    private String customInfo;
    private String roleId;
    private String roleName;
    private String notifyUrl;
    private int serverId;
    private float amount;

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
