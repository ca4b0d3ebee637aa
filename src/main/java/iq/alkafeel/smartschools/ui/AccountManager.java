package iq.alkafeel.smartschools.ui;

/**
 * manger the auth accounts
 *
 */
public class AccountManager {
}
