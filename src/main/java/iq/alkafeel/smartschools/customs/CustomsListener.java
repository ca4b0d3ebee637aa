/*
 * Callback contract for passing a caught exception to whoever reports it.
 */
package iq.alkafeel.smartschools.customs;

public interface CustomsListener {
  void reportException(Exception e);
}
