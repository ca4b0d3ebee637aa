package iq.alkafeel.smartschools.student.viewModel;

/**
 * Declares no members.
 */
public class StudentViewModel
{
}
