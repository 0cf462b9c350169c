/*
 * Request body for CreateUser, set field by field and serialised by Gson under the field names. It
 * sends exactly what it is given, so making Password and ConfirmPassword match is left to the
 * caller or the server.
 */
package cn.zendelio.pcyn.entity.request;

public class QCreateUser {
    private String PhoneNo;
    private String SMS;
    private String Password;
    private String ConfirmPassword;
    private String EmpName;

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public void setSMS(String SMS) {
        this.SMS = SMS;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        ConfirmPassword = confirmPassword;
    }

    public void setEmpName(String empName) {
        EmpName = empName;
    }
}
