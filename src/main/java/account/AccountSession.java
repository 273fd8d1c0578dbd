package account;

/** A session issued by the backend for a Google account. */
public final class AccountSession {
    public final String token;

    public AccountSession(String token) {
        this.token = token;
    }
}
