/*
 * Shows the user's referral code, read once from preferences when the view is built, and offers
 * three ways to share it plus tap-to-copy. Each share button builds a text/plain message with the
 * same wording: the store link formed from this app's package name, followed by the code. One
 * button sends straight to a fixed messaging package. One looks for a matching installed app and
 * falls back to a web share URL. The last opens the system chooser. Ad loading runs first and
 * picks between two helper classes by the stored ad type.
 */
package com.norlavik.Fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.MainActivity;
import com.norlavik.R;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Preferences;
import com.norlavik.utils.Utils;
import com.norlavik.utils.UtilsGoogle;

import java.util.List;

import org.json.JSONObject;

/**
 * Fragment with a non-default constructor, so the lint check for fragment constructors is
 * suppressed. Creating one stores the given value in the static MainActivity.checker, so the most
 * recently created fragment decides that shared value.
 */
@SuppressLint("ValidFragment")
public class RefertoFriendFragment extends Fragment {
    private static final String TAG = RefertoFriendFragment.class.getSimpleName();
    private LinearLayout llWhatsapp;
    Context context;
    private LinearLayout llFacebook;
    private LinearLayout llOther;
    private TextView tv_refercode;
    private LinearLayout llytAddView;
    private JSONObject jsonobject;

    /**
     * The no-argument constructor leaves MainActivity.checker as it is; only the string
     * constructor writes it.
     */
    public RefertoFriendFragment() {
    }

    public RefertoFriendFragment(String checker) {
        MainActivity.checker = checker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_share, container, false);
        context = getContext();
        llytAddView = view.findViewById(R.id.adViewLayout);

        // Ad type "0" sends both the full-screen and banner loads through UtilsGoogle, and "1"
        // sends them through Utils. A null or any other value loads no ads, and in both routes
        // nothing loads while Preferences.getKey1() is null. The banner goes into adViewLayout.
        String Adtype= Utils.adtype(getContext());
        if(Adtype!=null && Adtype.equals("0")) {
            if (Preferences.getKey1() != null) {
                UtilsGoogle.FullScreenAdLoad(0, getActivity().getApplicationContext());
                UtilsGoogle.BannerAdLoad(0,llytAddView, getActivity().getApplicationContext());
            }
        }else if(Adtype!=null && Adtype.equals("1")) {
            if (Preferences.getKey1() != null) {
                Utils.FullScreenAdLoad(0, getActivity().getApplicationContext());
                Utils.BannerAdLoad(0, llytAddView, getActivity().getApplicationContext());
            }
        }
        llWhatsapp = view.findViewById(R.id.llWhatsapp);
        llFacebook = view.findViewById(R.id.llFacebook);
        llOther = view.findViewById(R.id.llOther);
        tv_refercode = view.findViewById(R.id.tv_refercode);
        // Read once per view creation and captured by every listener below, so a code stored later
        // only appears after the view is rebuilt. The same value fills tv_refercode, which is what
        // onClickCopy copies.
        final String referral_code = Utils.getPref(Constants.referral_code, getContext());
        tv_refercode.setText(referral_code);

        llWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    // Pinning the package sends the intent straight to that app with no chooser.
                    // When the app is not installed, startActivity throws
                    // ActivityNotFoundException, which the toast below handles.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Download And Register Using Below Refer Code To get free Unlimited Recharge And paytm Cash Daily \nhttps://play.google.com/store/apps/details?id=" + getContext().getPackageName() + " \n Referral Code : " + referral_code);
                    try {
                        startActivity(whatsappIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getContext(), "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        llFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String share = "Download And Register Using Below Refer Code To get free Unlimited Recharge And paytm Cash Daily \nhttps://play.google.com/store/apps/details?id=" + getContext().getPackageName() + " \n Referral Code : " + referral_code;
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, share);
                    boolean facebookAppFound = false;
                    // Lists every activity that can take this text/plain send and picks the first
                    // whose lowercased package name starts with the checked prefix, then pins the
                    // intent to that package.
                    List<ResolveInfo> matches = getContext().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                            intent.setPackage(info.activityInfo.packageName);
                            facebookAppFound = true;
                            break;
                        }
                    }
                    // With no such app, the send intent is replaced by a view intent on a web
                    // sharer URL that carries the whole share text as its u parameter.
                    if (!facebookAppFound) {
                        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + share;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                    }
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download And Register Using Below Refer Code To get free Unlimited Recharge And paytm Cash Daily \nhttps://play.google.com/store/apps/details?id=" + getContext().getPackageName() + " \n Referral Code : " + referral_code);
                // The chooser lets the user pick any app that handles text/plain sends; the
                // subject is the app name from resources.
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });
        tv_refercode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClickCopy reads tv_refercode directly, so the view passed here does not change
                // what is copied.
                onClickCopy(view);
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @SuppressLint("NewApi")
    public void onClickCopy(View v) {
        // Below Honeycomb only the older android.text clipboard service exists, and it takes plain
        // text. Newer releases take a ClipData that wraps the same code under a fixed label. Both
        // paths show the same short toast.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(tv_refercode.getText().toString());
            Toast.makeText(getContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Text Label", tv_refercode.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
        }
    }
}
