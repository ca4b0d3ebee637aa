/*
 * Shows one image full screen: it takes the URL from the "link" extra and loads it with
 * Tools.loadImage. When Globals.appState is above 1, it applies the disabled theme before
 * inflating the layout.
 */
package iq.alkafeel.smartschools.staff;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.utils.Tools;

public class ImageViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Globals.appState > 1)
            setTheme(R.style.AppThemeDisabled);
        setContentView(R.layout.te_activity_image_viewer);

        ImageView imageView = findViewById(R.id.imageviwer);
        String link = getIntent().getStringExtra("link");
        Tools.loadImage(this,link,imageView);

    }
}
