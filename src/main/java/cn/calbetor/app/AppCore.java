/*
 * Holds app-wide controllers built around one Application and saves objects as JSON files in a
 * cache folder. The constructor first restores the PersistentStore with loadOrCreate, then builds
 * the controllers that take this AppCore. loadOrCreate and saveToCache both name the file from
 * this class's simple name plus the object's simple class name, so saving an object and later
 * loading its class use the same file.
 */
package cn.calbetor.app;

import android.app.Application;

import cn.calbetor.ctrl.atom.DeviceInfo;
import cn.calbetor.ctrl.atom.TimeStamp;
import cn.calbetor.ctrl.camera.LocationReporter;
import cn.calbetor.ctrl.http.ApiClient;
import cn.calbetor.ctrl.http2.HttpDownloader;
import cn.calbetor.ctrl.remember.PersistentStore;
import cn.calbetor.ctrl.remember.StorageUtils;
import cn.calbetor.module.json.JsonMapper;
import cn.calbetor.module.remember.RememberLoader;
import cn.calbetor.module.util.IoUtils;
import cn.calbetor.uploadSdk.OcrBackUpload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AppCore {
    public Application application;
    public DeviceInfo atomController;
    public TimeStamp atomStore;
    public ApiClient httpController;
    public HttpDownloader httpSession;
    public LocationReporter cameraController;
    public OcrBackUpload backUpload;
    public PersistentStore rememberStore;

    public AppCore(Application application) {
        this.application = application;
        // Loaded before the controllers below are constructed; it is null if no cache decodes and
        // the class cannot be instantiated.
        rememberStore = (PersistentStore) loadOrCreate(PersistentStore.class);
        atomController = new DeviceInfo(this);
        atomStore = new TimeStamp();
        httpController = new ApiClient(this);
        httpSession = new HttpDownloader();
        cameraController = new LocationReporter(this);
    }

    // Loads the cached instance of the given type, or creates a fresh one
    private Object loadOrCreate(Class type) {
        File file = StorageUtils.getCacheFile(this.application, getClass().getSimpleName(), type.getSimpleName());
        Object stored = RememberLoader.decode(file, type);
        if (stored == null) {
            try {
                // With no decodable cache, this falls back to the public no-argument constructor;
                // either exception is swallowed, leaving null as the result.
                stored = type.newInstance();
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e2) {
            }
        }
        return stored;
    }

    // Writes the object as JSON to its cache file, or deletes the file if it cannot be encoded
    public final void saveToCache(Object object) {
        File file = StorageUtils.getCacheFile(this.application, getClass().getSimpleName(), object.getClass().getSimpleName());
        Object jsonObject = JsonMapper.encode(object, null);
        if (jsonObject != null) {
            byte[] data = jsonObject.toString().getBytes();
            if (data != null) {
                OutputStream outputStream = null;
                // FileOutputStream fails when the parent folder is missing, so the folders are
                // created first; write errors are swallowed and may leave a partial file.
                file.getParentFile().mkdirs();
                try {
                    outputStream = new FileOutputStream(file);
                    outputStream.write(data);
                } catch (FileNotFoundException e) {
                } catch (IOException e2) {
                } finally {
                    IoUtils.close(outputStream);
                }
            }
        } else {
            // Removing the file keeps loadOrCreate from decoding an older copy next time.
            file.delete();
        }
    }
}
