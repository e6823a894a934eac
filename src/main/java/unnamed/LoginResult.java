package unnamed;

/**
 * Outcome of a name and password login: the credential text and the account id.
 */
public final class LoginResult {
    private final String token;
    private final String accountId;

    public LoginResult(String token, String accountId) {
        this.token = token;
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }
}
