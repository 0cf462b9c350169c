/*
 * The update-check result read by Gson: whether the app is current, plus the newer version's Ver,
 * FileOSS and UpdateContent.
 */
package cn.zendelio.pcyn.entity;

public class UpdateEntity {
    /** true = the app is already the newest */
    private boolean Last;
    private String Ver;
    private String FileOSS;
    private String UpdateContent;

    public boolean getLast() {
        return Last;
    }

    public String getVer() {
        return Ver;
    }

    public String getFileOSS() {
        return FileOSS;
    }

    public String getUpdateContent() {
        return UpdateContent;
    }
}
