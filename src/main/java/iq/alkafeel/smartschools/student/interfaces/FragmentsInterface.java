/*
 * Declares a single no-argument callback, reInit, that implementers must provide.
 */
package iq.alkafeel.smartschools.student.interfaces;

public interface FragmentsInterface {
    void reInit();
}
