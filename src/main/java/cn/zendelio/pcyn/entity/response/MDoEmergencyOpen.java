/*
 * The DoEmergencyOpen reply. ManagerPresenter passes it on without testing IsSuccess, leaving that
 * to the page.
 */
package cn.zendelio.pcyn.entity.response;

public class MDoEmergencyOpen {
    private boolean IsSuccess;
    /** "board,door" of the cell to open */
    private String RealCode;

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public String getRealCode() {
        return RealCode;
    }
}
