/*
 * Resolves the server base URL, using a built-in address unless a JSON file in the app's files
 * directory overrides it. getserverURL computes the value once through ExternalParameter(), caches
 * it, and returns the cached value after that. ExternalParameter() reads the file through readfile
 * and also sets the automation flag as a side effect.
 */
package com.dorneRa.Helper;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class ExternalParameter {
    public static boolean init = false;
    public static String serverUrl ="";
    public static boolean automation = false;
    public static String TAG="ExternalParameter";

    /**
     * Returns the URL value of the first file in the EscortParameter folder whose name contains
     * appBaseURL; a missing folder, no matching file or a missing URL key leaves the default.
     */
    public static String ExternalParameter() {
        String url="https://live3.service-host.example/api/3.0/";
        try {
            File file = new File(CobraApplication.getAppContext().getFilesDir(), "EscortParameter");
if (file.exists()) {
    File f[] = file.listFiles();
    for (int i = 0; i < f.length; i++) {
        File file1 = f[i];
        String filename = file1.getAbsolutePath().substring(file1.getAbsolutePath().lastIndexOf("/") + 1);
        if (filename.contains("appBaseURL")) {
            StringBuffer data = readfile(file1.getPath());
            if (data != null) {
                JSONObject obj = new JSONObject( data.toString());
                if (obj.has("URL")) {
                    url = obj.getString("URL");
                }
                // Written only when the key exists; otherwise the flag keeps its prior value,
                // which is false at start.
                if(obj.has("Automation")) {
                    automation = obj.getBoolean("Automation");
                }
                return  url;
            }
        }
    }
}

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG,"Error "+e.getMessage().toString());
        }
        return url;
    }
    /**
     * Reads the whole file in 1024-character chunks until read reports no more; a buffer is
     * returned on every path, so after an IOException it holds whatever was read before, possibly
     * nothing.
     */
    public static StringBuffer readfile(String  fName){
        StringBuffer buffer = new StringBuffer();
        try {
            try (BufferedReader reader = new  BufferedReader(new FileReader(fName))) {
                 char[] c = new char[1024];
  while (true) {
      int i = reader.read(c);
      if (i > 0) {
          buffer.append(c, 0, i);
      } else {
          return buffer;
      }
  }
            }
        }catch (IOException e) {
            
        }
        return buffer;
    }
    public static String getserverURL() {
        // Only the first call reads the file; later calls return the cached value even if the file
        // has since changed.
        if(!init) {
            serverUrl = ExternalParameter();
            init=true;
        }
        Logger.d(TAG,serverUrl);
        return serverUrl;
    }

}
