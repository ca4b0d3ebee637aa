/*
 * Extends the support library FileProvider with no added members, so it behaves exactly like that
 * class.
 */
package iq.alkafeel.smartschools.student.utils;

public class FileProvider extends android.support.v4.content.FileProvider {

}
