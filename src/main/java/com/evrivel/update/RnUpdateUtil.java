/*
 * Finds the JavaScript bundle for a new React Native host. A bundle zip left in the update folder
 * (files/rn_update) is installed first: it is unpacked into files/rn_bundle/<zip name> and
 * removed. Without one, the newest installed bundle is used, and on the first start the zip the
 * app ships in its assets (BuildConfig.CUR_RN_BUNDLE_ZIP) is unpacked the same way.
 */
package com.evrivel.update;

import android.content.Context;
import android.util.Log;

import com.evrivel.BuildConfig;
import com.evrivel.util.SPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RnUpdateUtil {
    public static final String BUNDLE_NAME = "index.android.bundle";
    public static final String UPDATE_DIR = "rn_update";
    public static final String BUNDLE_DIR = "rn_bundle";
    /**
     * Preference key holding the zip name whose unpacked folder is the current bundle.
     */
    private static final String KEY_BUNDLE = "rnBundleName";

    public static String getBundleFile(Context context) {
        // A null context gives null, the same result an IOException gives below.
        if (context == null) {
            return null;
        }
        SPUtil sp = SPUtil.getInstance(context);
        try {
            File[] updates = new File(context.getFilesDir(), UPDATE_DIR).listFiles((dir, name) -> name.endsWith(".zip"));
            // Hot updates are applied only when the build flag allows it; otherwise zips in the
            // update folder are left untouched.
            if (BuildConfig.RN_HOT_UPDATE && updates != null && updates.length > 0) {
                // Only the most recently modified zip is unpacked, but every zip is deleted
                // afterwards, so older ones are discarded without being used.
                File zip = updates[0];
                for (File file : updates) {
                    if (file.lastModified() > zip.lastModified()) {
                        zip = file;
                    }
                }
                String name = zip.getName();
                try (InputStream in = new FileInputStream(zip)) {
                    unzip(in, bundleDir(context, name));
                }
                for (File file : updates) {
                    file.delete();
                }
                // The stored name switches only when the unpacked folder really holds the bundle,
                // so a zip without index.android.bundle leaves the previous bundle in use.
                if (new File(bundleDir(context, name), BUNDLE_NAME).exists()) {
                    sp.putString(KEY_BUNDLE, name);
                }
            }
            String name = sp.getString(KEY_BUNDLE);
            // Falls back to the shipped asset when nothing is stored or the stored folder has lost
            // its bundle; the asset is unpacked again on every start where this check fails.
            if (name == null || name.isEmpty() || !new File(bundleDir(context, name), BUNDLE_NAME).exists()) {
                name = BuildConfig.CUR_RN_BUNDLE_ZIP;
                try (InputStream in = context.getAssets().open(name)) {
                    unzip(in, bundleDir(context, name));
                }
                sp.putString(KEY_BUNDLE, name);
            }
            String path = new File(bundleDir(context, name), BUNDLE_NAME).getAbsolutePath();
            Log.d("RnUpdateUtil", "bundle: " + path);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File bundleDir(Context context, String zipName) {
        // Example: bundle_12.zip maps to files/rn_bundle/bundle_12; only a trailing .zip is
        // removed.
        return new File(new File(context.getFilesDir(), BUNDLE_DIR), zipName.replaceAll("\\.zip$", ""));
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        // The canonical root ends with a separator, so neither an entry like ../x nor a sibling
        // folder such as abc2 next to root abc can pass the prefix test.
        String root = dir.getCanonicalPath() + File.separator;
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            File out = new File(dir, entry.getName());
            // Entries whose path resolves outside the target folder are skipped, not written.
            if (!out.getCanonicalPath().startsWith(root)) {
                continue;
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            out.getParentFile().mkdirs();
            // Existing files are overwritten, while files that are no longer in the zip stay in
            // the folder.
            try (OutputStream os = new FileOutputStream(out)) {
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
        }
    }
}
