/*
 * Shows an About screen with a toolbar whose back arrow closes it, and a line built from the app
 * label and version name read from the PackageManager. onCreate sets the layout, then init binds
 * views and fills in the text, then click wires the navigation icon. click depends on the toolbar
 * found in init, so init must run first.
 */
package com.calvatia.flashlight.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatia.flashlight.R;

public class About_us_Activity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView logo;
    TextView version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        init();
        click();
    }

    public void init() {
        toolbar = findViewById(R.id.about_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("About Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }

        logo=findViewById(R.id.app_logo);
        version=findViewById(R.id.version_name);
        // With label "App" and version "1.2" the text reads "App (V 1.2)"; if the version lookup
        // fails the text stays as the layout left it.
        try {
            String versionname=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String appname=getAppName(getApplicationContext(),getPackageName());


            version.setText(appname+" (V "+versionname+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the label the PackageManager reports for pkgName; returns an empty string when the
     * package is not found.
     */
    public static String getAppName(Context ctx, String pkgName) {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        String appName = "";
        try {
            pm = ctx.getPackageManager();
            appInfo = pm.getApplicationInfo(pkgName, 0);
            appName = pm.getApplicationLabel(appInfo).toString();

        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }
    public void click() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Adds a fade-in/fade-out transition when leaving, and finish is called after the superclass
     * has handled the back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
