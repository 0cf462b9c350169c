/*
 * Request body for UserBingCard, pairing a CardNo with a UserNo.
 */
package cn.zendelio.pcyn.entity.request;

public class QUserBingCard {
    private String CardNo;
    private String UserNo;

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setUserNo(String userNo) {
        UserNo = userNo;
    }
}
