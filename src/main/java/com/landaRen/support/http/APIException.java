/*
 * Carries a server retcode and its text. The exception message joins them: code -100 with
 * "expired" gives "-100: expired". HttpUtils.notice shows only the text. Each is* check compares
 * the code to one named constant.
 */
package com.landaRen.support.http;

/**
 * A non-zero retcode of the server, with its message.
 */
public class APIException extends RuntimeException {
    public static final int TOKEN_INVALID = -100;
    public static final int TICKET_INVALID = -101;
    public static final int GUEST_FULL = -102;
    public static final int PAY_LIMIT_JAPAN = 122;
    public static final int ANTI_INDULGENCE = 123;

    private final int code;
    private final String describle;

    public APIException(int code, String describle) {
        super(code + ": " + describle);
        this.code = code;
        this.describle = describle;
    }

    public int getCode() {
        return code;
    }

    public String getDescrible() {
        return describle;
    }

    public boolean isTokenInvalid() {
        return code == TOKEN_INVALID;
    }

    public boolean isTicketInvalid() {
        return code == TICKET_INVALID;
    }

    public boolean isGuestFull() {
        return code == GUEST_FULL;
    }

    public boolean isPayLimit4Janpan() {
        return code == PAY_LIMIT_JAPAN;
    }

    public boolean isAi() {
        return code == ANTI_INDULGENCE;
    }
}
