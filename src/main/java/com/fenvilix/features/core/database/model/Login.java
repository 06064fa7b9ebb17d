package com.fenvilix.features.core.database.model;

import java.util.Date;

/**
 * A row of LOGIN_TABLE: a user's access key and secret.
 */
public class Login {
    public long id;
    public String email;
    public String key;
    public String secret;
    public Date expiry;
    public Date datetime;
    public boolean signedIn;
}
