/*
 * Offers an update described by server version info in a bottom dialog and, on tap, downloads the
 * new APK through the system DownloadManager into the public Downloads folder. newInstance packs
 * the UpdateResponse into the arguments. onCreate unpacks it and requests storage permission, and
 * onCreateDialog fills the views and wires the tap to startDownload. A completion receiver opens
 * the file for installation only when its package name and signatures match the installed app. A
 * forced update makes the dialog non-cancelable, and the downloading flag blocks a second
 * download.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio.update;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.vallavio.android.cafe_vallavio.cafe_vallavio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateDialogFragment extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView titleView, descriptionView, versionCodeView, versionNameView, featuresView, downloadView;
    private RelativeLayout clickLayout;
    private ProgressBar progressBar;
    private String versionSuffix;
    private UpdateResponse updateInfo;
    /**
     * downloading is set on the first tap and is not cleared in this class, so later taps only
     * show a toast.
     */
    private boolean forceUpdate, downloading = false;
    String downloadUrl = "";

    /**
     * Stores the update under the "update" key, which onCreate reads back, so the data survives
     * fragment recreation.
     */
    public static final UpdateDialogFragment newInstance(UpdateResponse update) {
        UpdateDialogFragment f = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("update", update);
        f.setArguments(args);
        return f;
    }

    public void startDownload(String url) {
        // The target is a fixed file name in the public Downloads folder, so every download uses
        // the same path.
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String fileName = "CoffeeFilm.apk";

        destination += fileName;

        final Uri uri = Uri.parse("file://" + destination);
        final String apkPath = destination;

        // Clears an earlier copy at that path before the new download is queued.
        File file = new File(destination);
        if (file.exists())
            file.delete();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("در حال دانلود نسخه جدید اپلیکیشن کافه فیلم");
        request.setTitle(getActivity().getString(R.string.app_name));

        request.setDestinationUri(uri);

        // Media scanning and the completion notification are requested only on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        final DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver compares broadcasts against this id to pick out this download's completion.
        final long downloadId = manager.enqueue(request);

        // Opens the downloaded APK for installation once the download finishes,
        // provided it is this app's package signed with the same certificates
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads return early and leave the receiver registered.
                if (completedId != downloadId)
                    return;

                // An APK that fails the package check is never opened, and the receiver is removed
                // just as after a launch.
                if (!matchesInstalledPackage(ctxt, apkPath)) {
                    ctxt.unregisterReceiver(this);
                    return;
                }

                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // NEW_TASK is required because the install screen is started from a receiver
                // context, not an activity; addFlags keeps CLEAR_TOP set.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The MIME type comes from the download manager's record of this download.
                install.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId));
                ctxt.startActivity(install);

                // Unregistering after the matching completion makes the receiver one-shot.
                ctxt.unregisterReceiver(this);
            }
        };
        // Registered on the application context, so its registration does not depend on this
        // fragment's activity.
        getActivity().getApplicationContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * True only when the archive parses, has this app's package name, carries at least one
     * signature, and its signature array equals the installed app's element by element in order. A
     * missing installed package also yields false.
     */
    private static boolean matchesInstalledPackage(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName))
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments set by newInstance; a missing "update" entry or a null version
        // info fails here.
        updateInfo = (UpdateResponse) getArguments().getSerializable("update");
        forceUpdate = updateInfo.getVersionInfo().isForceUpdate();
        int permission;
        // Requests read and write storage with request code 0. Any NullPointerException here is
        // swallowed, leaving the permission unrequested.
        try {
            permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.force_update_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        // A forced update cannot be dismissed with back or by touching outside the dialog.
        if (forceUpdate)
            setCancelable(false);
        else
            setCancelable(true);

        versionSuffix = "_" + updateInfo.getVersionInfo().getVersionCode();

        // One asset font is applied to every text view except the version code.
        Typeface FACE = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRAN Sans.ttf");
        titleView = (TextView) dialog.findViewById(R.id.force_update_txt_title);
        downloadView = (TextView) dialog.findViewById(R.id.force_update_txt_download);
        descriptionView = (TextView) dialog.findViewById(R.id.force_update_txt_description);
        versionCodeView = (TextView) dialog.findViewById(R.id.force_update_txt_versionCode);
        versionNameView = (TextView) dialog.findViewById(R.id.force_update_txt_versionName);
        featuresView = (TextView) dialog.findViewById(R.id.force_update_txt_features);
        clickLayout = (RelativeLayout) dialog.findViewById(R.id.force_update_rl_click);
        progressBar = (ProgressBar) dialog.findViewById(R.id.force_update_progress_download);

        // Appending "" turns a null description or name into the text "null" instead of passing
        // null; a version code of 12 shows as "(12)".
        descriptionView.setText(updateInfo.getVersionInfo().getDescription() + "");
        versionCodeView.setText("(" + updateInfo.getVersionInfo().getVersionCode() + ")");
        versionNameView.setText(updateInfo.getVersionInfo().getVersionName() + "");

        descriptionView.setTypeface(FACE);
        featuresView.setTypeface(FACE);
        downloadView.setTypeface(FACE);
        versionNameView.setTypeface(FACE);
        titleView.setTypeface(FACE);
        downloadUrl = updateInfo.getVersionInfo().getUrl();
        List<String> features = new ArrayList<>();
        // A null or empty feature list leaves the features view blank.
        if (updateInfo.getVersionInfo().getFeatures() != null && updateInfo.getVersionInfo().getFeatures().size() > 0)
            features.addAll(updateInfo.getVersionInfo().getFeatures());

        String featuresTxt = "";

        // Each feature ends with a newline, the last included, so ["A","B"] becomes "A\nB\n".
        for (int i = 0; i < features.size(); i++) {
            featuresTxt += features.get(i) + "\n";
        }
        featuresView.setText(featuresTxt);
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the first tap, further taps only repeat the downloading toast.
                if (downloading) {
                    Toast.makeText(getActivity(), getString(R.string.downloading_update), Toast.LENGTH_SHORT).show();
                    return;
                }
                startDownload(downloadUrl);
                downloadView.setText(getString(R.string.downloading_update));
                progressBar.setVisibility(View.VISIBLE);
                downloading = true;
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length == 1) {
                int cameraPermission = grantResults[0];
            }
        }
    }
}
