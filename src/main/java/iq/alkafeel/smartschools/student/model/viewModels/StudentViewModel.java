package iq.alkafeel.smartschools.student.model.viewModels;

import android.arch.lifecycle.ViewModel;

/**
 * Student screen state kept across configuration changes. inited turns true once the first info
 * load has finished, so later spy views reload the info themselves.
 */
public class StudentViewModel extends ViewModel
{
    private boolean inited = false;

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }
}
