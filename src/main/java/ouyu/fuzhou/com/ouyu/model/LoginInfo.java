/*
 * Serializable holder for the phone-binding reply. result is a plain int code whose meanings are
 * not defined here, and uid and phone stay null until set.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * Reply of phone.php: result code, and the bound uid and phone.
 */
public class LoginInfo implements Serializable {
    private int result;
    private String uid;
    private String phone;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
