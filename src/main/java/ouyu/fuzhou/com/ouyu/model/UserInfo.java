/*
 * Serializable profile reply holder with no logic. result is the reply code, and the other fields
 * are Strings stored as received.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * Reply of user.php and userinfo.php: result code, uid and the profile.
 */
public class UserInfo implements Serializable {
    private int result;
    private String uid;
    /**
     * nickname, phone and face have no initialisers, so each is null until the reply or a setter
     * fills it.
     */
    private String nickname;
    private String phone;
    private String face;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
