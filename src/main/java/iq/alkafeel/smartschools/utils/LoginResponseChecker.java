package iq.alkafeel.smartschools.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.ViewConfigurator;

import iq.alkafeel.smartschools.BaseActivity;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.LoginResponse;

/**
 * check {@link LoginResponse} and performs actions
 * by overriding
 * {@link #noSend(LoginResponse)}
 * -by default continues to {@link #nextActivity(LoginResponse)}
 * {@link #offlineApp(LoginResponse)}
 * -App is offline only user can continue
 * {@link #appDisabled(LoginResponse)}
 * -when the app is disabled
 * {@link #openPlayStore()}
 * -must called to update
 * {@link #importantUpdate(LoginResponse)}
 * -by default shows a dialog to update or close
 * {@link #optionalUpdate(LoginResponse)}
 * -by default shows a dialog to update or continue
 * {@link #invalidCode(LoginResponse)}
 * -don't override this
 * {@link #onFailFetching()}
 * -when there is no response
 * <p>
 * optional execute checker
 * {@link #check(LoginResponse.LoginStatus)}
 * {@link #check()}
 * use {@link #setOnPass(Runnable)} or {@link #setOnPostCheck(Runnable)}
 */
public class LoginResponseChecker {
    /**
     * Must be an Activity context for startActivity and the dialogs; optionalUpdate shows its
     * dialog only when the context is a BaseActivity.
     */
    private Context context;
    protected LoginResponse loginResponse;
    private Runnable onPass;
    private Runnable onPostCheck;


    public LoginResponseChecker(Context context, LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        this.context = context;
    }


    /**
     * check {@link #loginResponse}
     *
     * @return if success will return true and call {@link Runnable#run()
     * }
     */
    public boolean check() {
        if (loginResponse != null) {
            return check(loginResponse.getStatus());
        }
        onFailFetching();
        return false;
    }

    /**
     * check {@link LoginResponse.LoginStatus}
     *
     * @return if success will return true and call {@link Runnable#run()
     * }
     */
    public boolean check(LoginResponse.LoginStatus loginStatus) {
        // The larger of the person state and the status code decides the result, so a person state
        // of 5 overrides a status of 1.
        int statusCode = Math.max(loginStatus.personState, loginStatus.statusCode);

        // Codes 1–3 pass the check; 4 is disabled; 5–6 are an invalid code; any other value does
        // nothing and fails.
        switch (statusCode) {
            case 1:
                // onPass runs before the version check, so it fires even if an important update
                // then blocks nextActivity.
                onPassCheck();

                if (checkVersionStatus())
                    nextActivity(this.loginResponse);
                break;

            case 2:
                onPassCheck();
                if (checkVersionStatus())
                    noSend(this.loginResponse);
                break;
            case 3:
                onPassCheck();
                if (checkVersionStatus())
                    offlineApp(this.loginResponse);
                break;

            case 4:
                appDisabled(this.loginResponse);
                break;

            case 5:
            case 6:
                invalidCode(this.loginResponse);
                break;

            default:
        }

        // The result is true only for codes 1–3, whether or not a version update was shown.
        onPostCheck(statusCode < 4 && statusCode > 0);
        return statusCode < 4 && statusCode > 0;
    }

    private boolean checkVersionStatus() {
        // Code 2 shows the optional dialog but still proceeds; code 3 blocks progress until the
        // user updates or closes.
        switch (this.loginResponse.getVersionStatus().statusCode) {

            case 2:
                // Because this returns true, the caller goes on to nextActivity at once; the
                // dialog's "next" button only closes the dialog.
                optionalUpdate(this.loginResponse);
                break;

            case 3:
                importantUpdate(this.loginResponse);
                return false;

            default:
                break;
        }
        return true;
    }

    /**
     * when optional update appears
     */
    protected void optionalUpdate(final LoginResponse loginResponse) {
        // If the context is not a BaseActivity or there is no message, no dialog is shown, but the
        // caller still continues.
        if (context instanceof BaseActivity
                && loginResponse.getVersionStatus().message != null) {

            final LovelyStandardDialog dialog = new LovelyStandardDialog(context
                    , LovelyStandardDialog.ButtonLayout.HORIZONTAL);

            dialog.setTopColorRes(R.color.blue_500)
                    .setIcon(R.drawable.gl_ic_system_update)
                    .setTitle(loginResponse.getVersionStatus().message)

                    .setPositiveButton(R.string.update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPlayStore();
                        }
                    })

                    .setNegativeButton(R.string.next, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // the check went on to nextActivity already
                        }
                    }).configureView(new ViewConfigurator<View>() {
                @Override
                public void configureView(View v) {
                }
            });

            showDialog(dialog);
        }
    }

    /**
     * when important update appears
     */
    protected void importantUpdate(LoginResponse loginResponse) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(context
                , LovelyStandardDialog.ButtonLayout.HORIZONTAL);

        dialog.setTopColorRes(R.color.red_500)
                .setIcon(R.drawable.gl_ic_sync_disabled)
                .setTitle(loginResponse.getVersionStatus().message)

                .setPositiveButton(R.string.update, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPlayStore();
                    }
                })

                .setNegativeButton(R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                })
                .setCancelable(false);

        showDialog(dialog);
    }

    /**
     * when other status without ok and invalid and application offline status appears
     */
    protected void noSend(LoginResponse loginResponse) {
        nextActivity(loginResponse);
    }

    /**
     * when application offline status appears
     */
    protected void offlineApp(LoginResponse loginResponse) {
        if (loginResponse.getStatus().message != null
                && !loginResponse.getStatus().message.equals("null")) {

            Toast.makeText(context,
                    loginResponse.getStatus().message, Toast.LENGTH_LONG).show();
        }
        nextActivity(loginResponse);
    }

    /**
     * when disabled status appears
     */
    protected void appDisabled(LoginResponse loginResponse) {

    }

    /**
     * when student code changed or deleted
     */
    protected void invalidCode(LoginResponse loginResponse) {
        // Only clears the logged-in flag; subclasses must not override this.
        Globals.logged = false;
    }

    /**
     * open application in google play store
     */
    protected void openPlayStore() {

        Intent i;
        // Building the Intent never throws ActivityNotFoundException, so the web URL in the catch
        // is never used and the market URI is always chosen.
        try {
            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.schoolapp"));
        } catch (ActivityNotFoundException anfe) {
            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.schoolapp"));
        }
        // The chooser title is in Arabic: "Download the app with".
        i = Intent.createChooser(i, "تحميل التطبيق بـ");
        context.startActivity(i);

        // Closes the screen after starting the store.
        closeActivity();
    }

    protected void closeActivity() {

    }

    /**
     * when no important status appears
     */
    protected void nextActivity(LoginResponse loginResponse) {

    }

    /**
     * when there is no response to check
     */
    protected void onFailFetching() {

    }

    /**
     * after each check
     */
    protected void onPostCheck(boolean passed) {
        if (onPostCheck != null)
            onPostCheck.run();
    }

    /**
     * when success login done
     */
    protected void onPassCheck() {
        if (onPass != null)
            onPass.run();
    }

    /**
     * shows the dialog on the next pass of the message loop
     */
    protected void showDialog(final LovelyStandardDialog dialog) {
        // A Handler built here uses the calling thread's Looper, so this must be called from a
        // thread that has one.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * get current {@link #loginResponse}
     */
    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * set current {@link #loginResponse}
     */
    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    /**
     * after each check
     *
     * @param onPostCheck will be run by {@link #onPostCheck(boolean)}
     */
    public void setOnPostCheck(Runnable onPostCheck) {
        this.onPostCheck = onPostCheck;
    }

    /**
     * when success login done
     *
     * @param onPass will be run by {@link #onPassCheck()}
     */
    public void setOnPass(Runnable onPass) {
        this.onPass = onPass;
    }
}
