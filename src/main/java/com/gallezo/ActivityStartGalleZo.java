/*
 * Start screen: warns about low storage, initialises the application, shows how many projects
 * exist, and launches the new-project, project-list and library screens. The project count is read
 * from the folders in Global's tempFolder, both on create and again on every resume, so the button
 * label stays current after returning from other screens. The low-storage dialog appears only once
 * while the shared Global object's flag is unset; after that a toast is shown instead.
 */
package com.gallezo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import tv.bellalia.ActivityIAPBase;
import tv.bellalia.ActivityProjects;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivityStartGalleZo extends ActivityIAPBase {

    public TextView infoText = null;
    public PackageInfo packageInfo = null;
    public Uri uri = null;

    Button projectsButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long availableStorage = UtilsBellaLia.getStorageAvailable();
        Log.i("ActivityStartGalleZo", "availableStorage: " + availableStorage + " MB");

        // The log labels this value in MB. At 300 or below the user is warned.
        if (availableStorage <= 300) {
            // The flag lives on the shared Global object, so the full dialog is shown once and
            // later starts fall back to a toast.
            if (!Global().hasPopStorageWarning) {
                Global().hasPopStorageWarning = true;
                popDialogGeneral(getResources().getString(R.string.storage_warning_title), getResources().getString(R.string.storage_warning_msg));
            } else {
                ToastCustomed.makeText(this, getResources().getString(R.string.storage_warning_toast), Toast.LENGTH_LONG).show();
            }
        }

        setContentView(R.layout.activity_start_gallezo);

        UtilsBellaLia.applicationInit(this);

        projectsButton = (Button) findViewById(R.id.projectsbutton);

        int projectCount = 0;
        try{
            // The count is the number of folder entries under tempFolder. If tempFolder is null,
            // or listFiles returns null because it is not a readable directory, the
            // NullPointerException is caught and the count stays 0, which shows the "none" label.
            projectCount = Global().tempFolder.listFiles(UtilsBellaLia.filterFolder).length;
        } catch (NullPointerException e) {
            ToastCustomed.makeText(ActivityStartGalleZo.this, "Something wrong. Check your storage.", Toast.LENGTH_LONG).show();
        }
        if (projectCount > 0) {
            projectsButton.setText(getResources().getString(R.string.my_gallezo_projects, projectCount));
        } else {
            projectsButton.setText(getResources().getString(R.string.my_gallezo_projects_none));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The initialisation and count are repeated on resume, so the button reflects projects
        // created or removed elsewhere. Here a failure only prints a stack trace.
        UtilsBellaLia.applicationInit(this);

        int projectCount = 0;
        try {
            projectCount = Global().tempFolder.listFiles(UtilsBellaLia.filterFolder).length;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (projectCount > 0) {
            projectsButton.setText(getResources().getString(R.string.my_gallezo_projects, projectCount));
        } else {
            projectsButton.setText(getResources().getString(R.string.my_gallezo_projects_none));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewProjectClick(View view) {
        trackEvent("start", "start-new-project", null, 1L);

        // A fresh empty project folder is stored in Global before ActivityAnimate starts.
        // FLAG_ACTIVITY_NO_HISTORY keeps that screen off the back stack once the user leaves it.
        Global().tempProjectFolder = Global().createEmptyProjectFolder();

        Intent intent = new Intent(this, ActivityAnimate.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
    }

    public void onProjectsClick(View view) {
        trackEvent("start", "start-projects", null, 1L);

        Intent intent = new Intent(this, ActivityProjects.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onLibraryClick(View v) {
        Intent intent = new Intent(this, ActivityComicLibrary.class);
        startActivity(intent);
    }

}
