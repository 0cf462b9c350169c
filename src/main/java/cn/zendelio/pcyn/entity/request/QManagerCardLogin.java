/*
 * Request body for ManagerCardLogin. Index_Presenter hands the same object back to the page on
 * success, so its card number can still be read there.
 */
package cn.zendelio.pcyn.entity.request;

public class QManagerCardLogin {
    private String MachineGuid;
    private String CardNo;

    public void setMachineGuid(String machineGuid) {
        MachineGuid = machineGuid;
    }

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }
}
