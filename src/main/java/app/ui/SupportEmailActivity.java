/*
 * Mails a copy of the app database to support after a runtime-permission check. onEmailSupport
 * builds a PermissionRequest for writing to external storage. checkPermission answers at once when
 * the permission is already granted; otherwise it shows a rationale dialog or asks the system
 * directly, and the system's answer returns through onRequestPermissionsResult to the request held
 * in pendingPermission. The request's onResult copies the database through SettingsHelper and
 * opens a send intent with the copy attached by FileProvider URI, or shows a message when no copy
 * could be made.
 */
package app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelreren.timesheets.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import app.api.ApiClient;
import app.settings.SettingsHelper;

public abstract class SupportEmailActivity extends FragmentHostActivity {
    /**
     * Tags this activity's permission prompts, so onRequestPermissionsResult ignores answers to
     * any other request.
     */
    private final int requestCode;
    /**
     * Holds only the latest request; a new request replaces it even if an earlier answer is still
     * due.
     */
    private PermissionRequest pendingPermission;

    public SupportEmailActivity() {
        requestCode = 1;
    }

    private void sendDatabaseEmail(File database) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] emailAddresses = new String[]{this.getString(R.string.support_email_address)};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "23.0.0-1 - Linked Site: " + ApiClient.getLinkedSite());
        String appName = "Union Square";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " Timesheets App Debug");
        // A generic binary type, since the attachment is a raw database file.
        emailIntent.setType("application/octet-stream");
        // The authority must match a FileProvider declared for the app, and the file must lie
        // under a path it serves; otherwise getUriForFile throws IllegalArgumentException.
        Uri attachment = FileProvider.getUriForFile(this, "com.pelreren.timesheets.provider", database);
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        // Lets the receiving mail app read the attachment URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no installed app handles ACTION_SEND, startActivity throws ActivityNotFoundException.
        this.startActivity(emailIntent);
    }

    private void requestPermission(final PermissionRequest request) {
        // Stored before prompting so that onRequestPermissionsResult can send the answer back to
        // this request.
        pendingPermission = request;
        ActivityCompat.requestPermissions(this, new String[]{request.getPermission()}, requestCode);
    }

    private void exportDatabase(View view) {
        File database = SettingsHelper.getDatabaseCopy(this);
        // A null copy means the copy failed, and the user sees a message instead of a mail with no
        // attachment.
        if (database == null) {
            showMessage(view, "Unable to create database copy.");
        } else {
            sendDatabaseEmail(database);
        }
    }

    private void showRationale(PermissionRequest request) {
        // Yes asks the system for the permission; No closes the dialog and reports a refusal
        // without asking.
        new AlertDialog.Builder(this).setTitle(request.getTitle()).setMessage(request.getMessage()).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                requestPermission(request);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                request.onResult(false);
            }
        }).show();
    }

    /**
     * Prefers a Snackbar attached to view. If view is null, or Snackbar.make throws because it
     * finds no suitable parent, it falls back to a dialog with an Ok button.
     */
    private void showMessage(View view, String message) {
        if (view != null) {
            try {
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            } catch (Exception exception) {
                new AlertDialog.Builder(this).setTitle(message).setNegativeButton("Ok", null).show();
            }
        } else {
            new AlertDialog.Builder(this).setTitle(message).setNegativeButton("Ok", null).show();
        }

    }

    public void checkPermission(PermissionRequest request) {
        // A permission already granted answers true at once, without a prompt.
        if (ContextCompat.checkSelfPermission(this, request.getPermission()) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier refusal this returns true, so the dialog explains the need before
            // the system prompt appears.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, request.getPermission())) {
                this.showRationale(request);
            } else {
                this.requestPermission(request);
            }
        } else {
            request.onResult(true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            // Each permission in the answer is matched by name against the pending request, and
            // the length check keeps the index inside grantResults.
            for(int i = 0; i < permissions.length; ++i) {
                if (pendingPermission != null && pendingPermission.getPermission().equals(permissions[i]) && grantResults.length > i) {
                    pendingPermission.onResult(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }

    }

    public void onEmailSupport(final View view) {
        this.checkPermission(new PermissionRequest() {
            @Override
            public String getPermission() {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }

            @Override
            public String getTitle() {
                return "Permission Required";
            }

            @Override
            public String getMessage() {
                String appName = SupportEmailActivity.this.getString(R.string.app_name);
                return appName + " needs your permission to write to external storage. We use this to email the database to the support team without corrupting your current database. Do you want to give your permission?";
            }

            // The export is attempted whether or not the permission was granted.
            @Override
            public void onResult(boolean allowed) {
                exportDatabase(view);
            }
        });
    }

    /**
     * One permission ask: the permission name, the title and message of the rationale dialog, and
     * a callback told whether the permission was granted.
     */
    public interface PermissionRequest {
        String getPermission();

        String getTitle();

        String getMessage();

        void onResult(boolean granted);
    }
}
