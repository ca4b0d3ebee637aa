/*
 * Declares an empty public class with no fields or methods.
 */
package iq.alkafeel.smartschools.student.utils;

public class LocalMassager {
}
