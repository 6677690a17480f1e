/*
 * Builds the about screen each time its view is created, filling the app name, the installed
 * version and a rights line into text views of the inflated layout.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavik.R;

@SuppressLint("ValidFragment")
public class AboutUsFragment extends Fragment {

    public static final String TAG = "About";
    private TextView txtCompanyName, txtWebsite, txtName, txtVersion, txtRights;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        txtName = view.findViewById(R.id.txtName);
        txtName.setText(getString(R.string.app_name));

        txtVersion = view.findViewById(R.id.txtVersion);
        try {
            PackageManager manager = getActivity().getPackageManager();
            // Flags 0 asks for no extra package data; versionName is read from the installed
            // package.
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            txtVersion.setText("Version " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be found by its own name, a fixed version string is shown
            // instead, so the field is filled on both paths.
            txtVersion.setText("Version 1.0.0");
        }

        txtRights = view.findViewById(R.id.txtRights);
        txtRights.setText("All rights reserved.");

        return view;
    }
}
