/*
 * The machine-authorisation reply as Gson fills it. The isIs prefix comes from getters over fields
 * already named Is..., and IsAuth and NewDriverBoard stay false when their keys are absent.
 */
package cn.zendelio.pcyn.entity.response;

public class MAuthMachine {
    private boolean IsAuth;
    private String MachineCode;
    private String Contacts;
    private String Tel;
    private String MachineGuid;
    private boolean NewDriverBoard;

    public boolean isIsAuth() {
        return IsAuth;
    }

    public String getMachineCode() {
        return MachineCode;
    }

    public String getContacts() {
        return Contacts;
    }

    public String getTel() {
        return Tel;
    }

    public String getMachineGuid() {
        return MachineGuid;
    }

    public boolean isNewDriverBoard() {
        return NewDriverBoard;
    }
}
