/*
 * Request body for DoEmergencyOpen. CellID and PickGUID share their names with fields returned by
 * MPreEmergencyOpen, and Gson leaves out any field left null.
 */
package cn.zendelio.pcyn.entity.request;

public class QDoEmergencyOpen {
    private String CellID;
    private String CardNo;
    private String MachineGuid;
    private String PickGUID;
    private String PhoneNo;

    public void setCellID(String cellID) {
        CellID = cellID;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setMachineGuid(String machineGuid) {
        MachineGuid = machineGuid;
    }

    public void setPickGUID(String pickGUID) {
        PickGUID = pickGUID;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }
}
