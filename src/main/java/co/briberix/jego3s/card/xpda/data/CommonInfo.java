package co.briberix.jego3s.card.xpda.data;

/**
 * 결제 앱 연동 링크에 넣는 코드 값 (payment_method, mode)
 */
public class CommonInfo {

    /**
     * 결제 방법. getCode()가 링크의 payment_method 값이다.
     */
    public enum PAYMENT_METHOD {
        CREDIT_AUTH("credit_auth"),
        CREDIT_AUTH_CANCEL("credit_auth_cancel"),
        CASH_AUTH("cash_auth"),
        CASH_AUTH_CANCEL("cash_auth_cancel");

        private final String code;

        PAYMENT_METHOD(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 결제 서비스. getMode()가 링크의 mode 값이다.
     */
    public enum SERVICE {
        VAN("van"),
        PG("pg");

        private final String mode;

        SERVICE(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }
    }
}
