/*
 * The PreEmergencyOpen reply. ManagerPresenter forwards it only when IsSuccess is true.
 */
package cn.zendelio.pcyn.entity.response;

public class MPreEmergencyOpen {
    private boolean IsSuccess;
    private String CellID;
    private String PickGUID;

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public String getCellID() {
        return CellID;
    }

    public String getPickGUID() {
        return PickGUID;
    }
}
