package config;

public interface ApiConstants {
    /**
     * Paths are relative and are appended to getBaseUrl(), which ends in "/".
     */
    interface Endpoints {
        /** The mobile-login (OTP) endpoint, under the base URL. */
        String MOBILE_LOGIN = "parentMobileLogin.php";
    }
}
