// Stand-in for the fentenix pay SDK core (outside product): a sign-in or registration request.
package com.fentenix.interfaces.bean;

public class LoginEntity {
    boolean login;
    int regType;
    boolean phoneOccupied;
    boolean paySuccess;
    String userName;
    String smsCode;
    boolean accountSw;
    boolean showReg;
    boolean canBack;

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public void setPhoneOccupied(boolean phoneOccupied) {
        this.phoneOccupied = phoneOccupied;
    }

    public void setPaySuccess(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setIsAccountSw(boolean accountSw) {
        this.accountSw = accountSw;
    }

    public void setShowReg(boolean showReg) {
        this.showReg = showReg;
    }

    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }
}
