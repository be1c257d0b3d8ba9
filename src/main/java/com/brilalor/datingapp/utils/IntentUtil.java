/*
 * Launches Android intents: a plain-text email, an installed app or its store page, any URI, and
 * lists of explicit camera capture intents. The email helper and openUri go through
 * safeStartActivity. That method starts an activity only after the PackageManager finds one to
 * handle the intent, and shows a short toast otherwise.
 */
package com.brilalor.datingapp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentUtil {

    public static void sendPlainTextEmail(Context ctx, String emailAddress,
                                          String subject, String body) {
        // ACTION_SENDTO with a mailto: URI directs the intent to apps that handle mailto links.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.setData(Uri.parse("mailto:" + emailAddress));
        safeStartActivity(ctx, emailIntent); // opens 3rd party app to create a new email
    }

    /**
     * Opens the particular application if it is installed, or opens the application's marketplace detail
     * page otherwise.
     */
    public static boolean openApplicationOrMarketDetailsPage(Context ctx, String packageName) {
        // If the package has no launch intent, or the lookup throws, appIntent stays null and the
        // store page is tried instead; the result is then whether that page could be opened.
        Intent appIntent = null;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            appIntent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            // Application not on device
        }

        if (appIntent == null) {
            return openMarketDetailsPage(ctx, packageName);
        } else {
            // The launch intent is started without the resolve check, and this path always returns
            // true.
            ctx.startActivity(appIntent);
        }

        return true;
    }

    public static boolean openMarketDetailsPage(Context ctx) {
        return openMarketDetailsPage(ctx, ctx.getPackageName());
    }

    /**
     * Opens the particular application marketplace detail page
     */
    public static boolean openMarketDetailsPage(Context ctx, String packageName) {
        final String marketUriStr = String.format("market://details?id=%s",
                packageName);
        return IntentUtil.openUri(ctx, marketUriStr);
    }

    public static boolean openUri(Context ctx, String uriStr) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));

        return safeStartActivity(ctx, intent);
    }

    /**
     * resolveActivity with no flags returns null when no activity can handle the intent; the
     * boolean tells the caller whether the activity was started.
     */
    public static boolean safeStartActivity(Context ctx, Intent intent) {
        PackageManager pMgr = ctx.getPackageManager();
        boolean isIntentSafe = pMgr.resolveActivity(intent, 0) != null;
        if (isIntentSafe)
            ctx.startActivity(intent);
        else
            Toast.makeText(ctx, "Could not perform action", Toast.LENGTH_SHORT).show();
        return isIntentSafe;
    }

    public static List<Intent> getImageCaptureIntents(PackageManager packageManager, File outFile) {
        return getMediaCaptureIntents(packageManager, MediaStore.ACTION_IMAGE_CAPTURE, outFile);
    }

    public static List<Intent> getVideoCaptureIntents(PackageManager packageManager, File outFile) {
        return getMediaCaptureIntents(packageManager, MediaStore.ACTION_VIDEO_CAPTURE, outFile);
    }

    /**
     * Builds one explicit intent per activity that answers the capture action. Each is copied from
     * the base intent, given that activity's component and package, and pointed at outFile through
     * EXTRA_OUTPUT. With no matching app, the list is empty.
     */
    private static List<Intent> getMediaCaptureIntents(PackageManager packageManager, String action, File outFile) {
        List<Intent> camList = new ArrayList<Intent>();

        Intent captureIntent = new Intent(action);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (final ResolveInfo ri : listCam) {
            String packageName = ri.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));

            camList.add(intent);
        }

        return camList;
    }
}
