/*
 * The CreateUser reply: a success flag and the UserNo returned with it.
 */
package cn.zendelio.pcyn.entity.response;

public class MCreateUser {
    private boolean IsSuccess;
    private String UserNo;

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public String getUserNo() {
        return UserNo;
    }
}
