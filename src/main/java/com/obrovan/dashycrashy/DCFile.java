/*
 * Sets up native file access as soon as the object is built: the constructor hands the asset
 * manager to native code, then finds the installed package path and data folder, creates a save
 * folder, registers pack files and passes the storage path. Pack registration always unregisters
 * first, then lets a subclass add extra packs through registerExtraPackFiles, then registers the
 * core pack. listAssetFiles walks the bundled asset tree and reports every leaf path to native
 * code along with the caller's function pointer.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;

public class DCFile
{
    private static final String CORE_PACKRES_FILENAME = "packres-android_core.png";
    private static final String SAVE_PATH_SUFFIX = "/save";

    /**
     * Reported by isExtraPackFilesInitialised; the base class sets it straight away, but a
     * subclass may leave it false until its own conditions are met.
     */
    protected boolean mExtraPackFilesInitialised = false;

    public DCFile()
    {
        // This runs inside the constructor, so it runs before any subclass field initialisers.
        // nativeInit comes first so native code has the asset manager before any paths or packs
        // are set.
        nativeInit(DCCore.getInstance().getApplication().getAssets());
        initialiseFilesystem();
    }

    /**
     * Does nothing here; a subclass overrides it to retry work when the activity resumes.
     */
    public void resume(Activity activity) {}

    public boolean isExtraPackFilesInitialised()
    {
        return mExtraPackFilesInitialised;
    }

    public void registerPackFiles()
    {
        // The order is unregister, then extras, then core, so on every call the core pack is
        // registered last.
        nativeUnregisterPackFiles();
        registerExtraPackFiles();
        nativeRegisterPackFile(CORE_PACKRES_FILENAME, true);
    }

    /**
     * The base class has no extra packs, so it only marks them as done.
     */
    public void registerExtraPackFiles()
    {
        mExtraPackFilesInitialised = true;
    }

    public void listAssetFiles(long functionPointer)
    {
        listAssetFilesRecursive(functionPointer, "", DCCore.getInstance().getApplication().getAssets());
    }

    /**
     * Depth-first walk. AssetManager.list returns the children of a folder and an empty array
     * otherwise, so any path with no entries is reported as a file. For example, "" lists "data",
     * then "data" lists "a.png", then "data/a.png" lists nothing, so nativeAddFile receives
     * "data/a.png".
     */
    private void listAssetFilesRecursive(long functionPointer, String path, AssetManager assetManager)
    {
        try
        {
            String [] list;
            list = assetManager.list(path);
            if (list.length > 0)
            {
                // This is a folder
                for (String file : list)
                {
                    // At the root the path is "", and joining it would give a leading "/", so the
                    // child name is used on its own.
                    if (path.isEmpty())
                    {
                        listAssetFilesRecursive(functionPointer, file, assetManager);
                    }
                    else
                    {
                        listAssetFilesRecursive(functionPointer, path + "/" + file, assetManager);
                    }

                }
            }
            else
            {
                // This is a file
                nativeAddFile(functionPointer, path);
            }
        }
        catch (IOException e) {}
    }

    private void initialiseFilesystem()
    {
        try
        {
            PhoenixApplication app = DCCore.getInstance().getApplication();
            final String packageName = app.getPackageName();
            // If this lookup throws, the outer catch swallows the exception, and none of the asset
            // path, packs or storage path are set.
            final ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(packageName, 0);
            nativeSetAssetPath(appInfo.sourceDir);

            String savePath = appInfo.dataDir + SAVE_PATH_SUFFIX;
            try
            {
                File fdir = new File(savePath);
                // The return value of mkdir is ignored. It is also false when the folder already
                // exists, so existing saves are kept.
                fdir.mkdir();
            }
            catch (Exception e) {}
            // Packs are registered before the storage path is handed to native code.
            registerPackFiles();
            nativeSetStoragePath(savePath);
        }
        catch (Exception e) {}
    }

    private native void nativeInit(AssetManager assetManager);
    private native void nativeSetAssetPath(String assetPath);
    private native void nativeSetStoragePath(String path);
    private native void nativeAddFile(long fp, String filename);
    private native void nativeUnregisterPackFiles();
    protected native void nativeRegisterPackFile(String packResName, boolean is_core_pack);
}
