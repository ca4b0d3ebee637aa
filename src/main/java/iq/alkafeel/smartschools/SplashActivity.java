/*
 * Shows a splash screen for two seconds, then opens the student or staff main screen when a
 * session exists, or else animates in a login form that takes a code. In onCreate, a session is
 * restored from the first stored person when needed, and a background GetConfigAndLogin runs for
 * its code. The delayed callback then picks between showMain and the form. attemptLogin starts a
 * GetConfigAndLogin for the typed code and passes its response to a LoginResponseChecker, whose
 * callbacks drive the button animation, toasts and navigation. The loading flag keeps login
 * attempts one at a time, and onDestroy stops the delay and the stored task.
 */
package iq.alkafeel.smartschools;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import iq.alkafeel.smartschools.customs.views.EditText;
import iq.alkafeel.smartschools.customs.views.ScrollView;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.LoginResponse;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.LoginResponseChecker;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.GetConfigAndLogin;

import java.util.List;

/**
 * Splash screen that continues a saved session or offers login via code.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Set from the moment a login task is started until its onPostExecute runs. While it is true,
     * attemptLogin returns at once, so repeated taps or Done presses start no second task.
     */
    private boolean loading = false;

    /**
     * Holds the task from attemptLogin so onDestroy can cancel it. The session task started in
     * onCreate is not kept here.
     */
    private GetConfigAndLogin mAuthTask = null;

    // UI references.
    private EditText codeField;
    private CircularProgressButton loginBtn;
    private ScrollView scrollView;
    private ViewGroup logoLayout;
    private boolean delayFinished = false;
    // runs the two-second delay; its callback is removed when the activity is destroyed
    private final Handler handler = new Handler();

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without the "someKey" extra the activity closes right away, before any layout, session
        // or network work.
        if(!getIntent().hasExtra("someKey"))
        {
            finish();
            return;
        }

        setContentView(R.layout.gl_activity_spalsh);

        Globals.setGlobals(this);

        // A saved session is rebuilt from the first stored person only when none is in memory and
        // no account is being added. An empty or null person list leaves the session null, and
        // the login form is shown instead.
        if(SharedSession.getInstance() == null && !getIntent().hasExtra("addAccount")) {
            DataBase dataBase = DataBase.getInstance(SplashActivity.this);

            List<Person> persons = dataBase.getPersons(false);

            if(persons != null && persons.size() > 0)
            {
                final Person person = persons.get(0);
                SharedSession.setInstance(person.getId(), person.getType(), person.getCode());
                SharedSession.getInstance().saveShared();
             }
        }

        if(SharedSession.getInstance() != null) {
            // The application context is passed, so this task does not hold the activity. Its
            // result is not awaited: navigation still waits for the two-second delay below.
            new GetConfigAndLogin(SchoolsApp.applicationContext, SharedSession.getInstance().getCode()).execute();
        }

        // Set up the login form.
        scrollView = findViewById(R.id.splash_scroll);
        logoLayout = findViewById(R.id.activity_splash_logo_container);

        codeField = findViewById(R.id.splash_login_code_field);

        loginBtn = findViewById(R.id.splash_login_btn);

        // The session is checked again when this runs, 2000 ms later on the main thread, and only
        // then is the main screen opened or the form revealed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFinished = true;

                if(SharedSession.getInstance() != null)
                {
                    showMain();
                }
                else
                {
                    // The form's listeners are attached only after the delay, so a Done press or
                    // tap before the form animates in starts no login.
                    codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                            // Only the Done action starts a login and hides the keyboard. Any
                            // other action returns false so the field handles it as usual.
                            if (id == EditorInfo.IME_ACTION_DONE) {
                                attemptLogin();
                                hideKeyboard();
                                return true;
                            }
                            return false;
                        }
                    });

                    animateLogin();
                    loginBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            attemptLogin();
                        }
                    });
                }
        }
        },2000);
    }

    private void showMain()
    {
        // type 1 is a student, anything else goes to the staff screen
        Intent newIntent = new Intent(SplashActivity.this,
                SharedSession.getInstance().getType() == 1
                        ? MainActivity.class
                        : iq.alkafeel.smartschools.staff.MainActivity.class);
        // The "fLk" extra is "0" on this saved-session path and "1" on both fresh-login paths in
        // attemptLogin.
        newIntent.putExtra("fLk","0");
        // hands on the extras of a tapped notification (type, payload, id), read by BaseActivity
        newIntent.putExtras(getIntent());

        startActivity(newIntent);
        // Finishing takes the splash off the back stack, so Back on the main screen does not
        // return here.
        finish();
    }

    /**
     * Animates the logo container from its measured height to half the screen height over 400 ms
     * at a steady rate. Only after that does the code panel slide to its place in 250 ms.
     */
    private void animateLogin()
    {
        int full = getResources().getDisplayMetrics().heightPixels;
        // Integer division: a 1920 px tall screen gives 960, and a 1921 px one also gives 960.
        full = (full/2);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(logoLayout.getMeasuredHeight(), full);
        valueAnimator.setDuration(400);

        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height into the layout params and sets them back,
                // which makes the container lay out again at that height.
                ViewGroup.LayoutParams layoutParams = logoLayout.getLayoutParams();
                layoutParams.height = (int) valueAnimator.getAnimatedValue();
                logoLayout.setLayoutParams(layoutParams);
            }
        });

        ViewGroup codePanel = findViewById(R.id.activity_splash_code_container);
        // The "y" property is the panel's position in its parent. It ends at full less
        // Tools.dp(this, 64), for example 960 less that amount.
        ObjectAnimator codePanelAnimator = ObjectAnimator.ofFloat(codePanel, "y", full - Tools.dp(this, 64));
        codePanelAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        codePanelAnimator.setDuration(250);

        AnimatorSet animSet = new AnimatorSet();
        // With play().before(), the panel starts moving only after the logo finishes, about 650 ms
        // in all.
        animSet.play(valueAnimator).before(codePanelAnimator);
        animSet.start();
    }

    @SuppressLint("StaticFieldLeak")
    private void attemptLogin() {

        if (loading) {
            return;
        }

        // Reset errors.
        codeField.setError(null);

        // Store values at the time of the login attempt.
        String code = null;
        // A null text leaves code null. TextUtils.isEmpty treats null as empty, the same as "".
        if(codeField.getText() != null) code = codeField.getText().toString();

        boolean cancel = false;

        // Check for a blank code.
        if (TextUtils.isEmpty(code)) {
            codeField.setError(getString(R.string.error_enter_code));
            cancel = true;
        }

        // On a blank code, focus goes back to the field that shows the error, no task starts, and
        // loading stays false.
        if (cancel) {
            codeField.requestFocus();
        } else {
            // The flag is set before the task starts, so any call made while the task runs returns
            // early.
            loading = true;
            showProgress(true);

            mAuthTask = new GetConfigAndLogin(this, code) {
                @Override
                protected LoginResponse doInBackground(Void... params) {

                    return super.doInBackground(params);
                }

                @Override
                protected void onPostExecute(LoginResponse response) {
                    super.onPostExecute(response);

                    // Cleared on every outcome, after the base onPostExecute, so the user can try
                    // again after a failure or an invalid code.
                    loading = false;

                    // A null response skips the checker: the button is reverted and a generic
                    // failure toast is shown.
                    if (response != null) {
                        new LoginResponseChecker(SplashActivity.this, response) {
                            @Override
                            protected void onPostCheck(boolean passed) {
                                super.onPostCheck(passed);
                                // When the check passed, the button keeps its progress state.
                                // Otherwise the button is reverted.
                                if(!passed) {
                                    showProgress(false);
                                }
                            }
                            @Override
                            protected void invalidCode(LoginResponse mLoginResponse) {
                                super.invalidCode(mLoginResponse);

                                // The toast text is the message carried in the response's status.
                                Tools.uiToast(SplashActivity.this, mLoginResponse.getStatus().message);
                            }

                            @Override
                            protected void nextActivity(final LoginResponse loginResponse) {
                                super.nextActivity(loginResponse);

                                // If the button is not bound, nothing is animated and no screen is
                                // opened.
                                if(loginBtn == null) return;

                                Bitmap done_bm;
                                // On Lollipop and later, st_ic_done is a vector drawable, which
                                // BitmapFactory cannot decode. So it is drawn onto an ARGB_8888
                                // bitmap the size of its intrinsic width and height. Older
                                // versions decode the resource directly.
                                if (Build.VERSION. SDK_INT >= Build.VERSION_CODES. LOLLIPOP){
                                    //get the drawable
                                    VectorDrawable vectorDrawable = (VectorDrawable) getResources().getDrawable(R.drawable.st_ic_done);
                                    done_bm = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config. ARGB_8888);
                                    Canvas canvas = new Canvas(done_bm);
                                    vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                    vectorDrawable.draw(canvas);
                                }
                                else done_bm = BitmapFactory.decodeResource(getResources(), R.drawable.st_ic_done);


                                loginBtn.doneLoadingAnimation(
                                        getResources().getColor(R.color.nav_green_color),
                                        done_bm);

                                // Waiting 500 ms lets the green done state show on the button
                                // before the next screen opens.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (Build.VERSION. SDK_INT >= Build.VERSION_CODES. LOLLIPOP){

                                            // The button becomes a shared element named "cover"
                                            // for the scene transition. The splash finishes 1000
                                            // ms later, not at once, so it stays under the
                                            // entering screen while the transition plays.
                                            loginBtn.setTransitionName("cover");
                                            ActivityOptionsCompat options = ActivityOptionsCompat
                                                    .makeSceneTransitionAnimation(SplashActivity.this, loginBtn, loginBtn.getTransitionName());

                                            // The target comes from the person in this response
                                            // (type 1 opens the student screen), not from the
                                            // stored session.
                                            Intent newActivity = new Intent(SplashActivity.this, loginResponse.getPerson().getType()==1 ? MainActivity.class:iq.alkafeel.smartschools.staff.MainActivity.class);
                                            newActivity.putExtra("fLk","1");
                                            ContextCompat.startActivity(SplashActivity.this, newActivity , options.toBundle());

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            },1000);
                                        }
                                        else {
                                            // Before Lollipop there is no shared-element
                                            // transition: the screen starts normally and the
                                            // splash finishes at once.
                                            Intent newActivity = new Intent(SplashActivity.this, loginResponse.getPerson().getType()==1 ? MainActivity.class:iq.alkafeel.smartschools.staff.MainActivity.class);
                                            newActivity.putExtra("fLk","1");
                                            startActivity(newActivity);
                                            finish();
                                        }
                                    }
                                },500);
                            }

                            @Override
                            protected void closeActivity() {
                                super.closeActivity();
                                // The keyboard is hidden before finishing, so it does not stay
                                // open over whatever comes next.
                                hideKeyboard();
                                finish();
                            }
                        }.check();

                    } else {
                        showProgress(false);
                        Tools.uiToast(SplashActivity.this, getResources().getString( R.string.error_login_failed ));
                    }
                }
            };
            mAuthTask.execute();
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token. When no view has focus,
     * nothing is done.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Starts or reverts the login button's progress animation.
     */
    private void showProgress(final boolean show) {
        if(show)
        {
            loginBtn.startAnimation();
        }
        else
        {
            loginBtn.revertAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The button, the pending delay and any login still in progress are released here, so the
        // animation, the delay and the task do not outlive the activity.
        handler.removeCallbacksAndMessages(null);
        if (loginBtn != null) {
            loginBtn.dispose();
        }

        if(mAuthTask != null)
        {
            // cancel(true) may interrupt the background work. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the login callbacks above do not run on a
            // destroyed activity.
            mAuthTask.cancel(true);
            mAuthTask = null;
        }
    }
}
