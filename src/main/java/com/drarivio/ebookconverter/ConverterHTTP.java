/*
 * Sends a local file to a conversion server as a multipart POST, then downloads the converted file
 * the server points back to into destDir. The server host starts as a fixed default set in the
 * constructor, and GetIP may replace it; uploadFile and downloadFile both build their URLs from
 * that host, so GetIP must run first for its host to be used. uploadFile posts the file, the
 * output format and any extra settings, then passes the reply body to downloadFile. Results come
 * back as strings: the saved path, an empty string when the download reply is not OK, "try" after
 * any I/O failure, or "error" when the upload is rejected.
 */
package com.drarivio.ebookconverter;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ConverterHTTP {


    private String destDir;
    private String IP;
    /**
     * Static, so every instance shares it and the most recent constructor call sets it for all of
     * them.
     */
    private static String url;


    public ConverterHTTP(String destDir, String url) {
        this.destDir = destDir;
	    this.IP = "www1.backend.example";
        this.url = url;
    }

    /**
     * Blocks the calling thread on a synchronous OkHttp call. Returns true only when the reply
     * succeeds and its body is at most 50 characters; otherwise the host is left unchanged.
     */
    public boolean GetIP(){
        boolean result=false;

        String url = "http://backend.example/ip.txt";
        Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpClient client = new OkHttpClient();


        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String ip = response.body().string();
                response.body().close();
                // an overlong reply is not accepted as an address
                if (ip.length()>50) return result;
                this.IP = ip;
                result=true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String uploadFile(String filename, String output_format, String[][] settings) {

        File file = new File(filename);

        // The host comes from the constructor default or GetIP; the path comes from the shared
        // static url field.
        String url_ =
                "http://" + this.IP + "/" + this.url;

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Builder buildernew = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("output_format", output_format)
                .addFormDataPart("filedata", file.getName(), fileBody);

        // Each settings row sends s[0] as the field name and s[1] as the value, so every row needs
        // at least two entries.
        if(settings != null) {
            for (String[] s : settings) {

                    buildernew=buildernew.addFormDataPart(s[0],s[1]);

            }
        }

            RequestBody requestBody = buildernew.build();

            Request request = new Request.Builder()
                    .url(url_)
                    .post(requestBody)
                    .build();

            // Connect, read and write each allow 20*60 = 1200 seconds, because the call waits
            // synchronously for the server's reply.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20*60, TimeUnit.SECONDS)
                    .readTimeout(20*60, TimeUnit.SECONDS)
                    .writeTimeout(20*60, TimeUnit.SECONDS)
                    .build();

            Response response=null;

        try {
            response = client.newCall(request).execute();


            if(response.isSuccessful()){
                Log.e("a","response: " + response);
                // The reply body is the server's path segment for the result, and downloadFile
                // uses it as is.
                String url = response.body().string();
                Log.e("a",url);


                response.body().close();
                // The regex splits at the last dot only, so "report.v2.docx" gives the base name
                // "report.v2"; a name with no dot stays whole.
                return downloadFile(url, file.getName().split("\\.(?=[^\\.]+$)")[0], output_format);

            }
            // A non-success reply is closed here and falls through to "error".
            response.close();
        }   catch (IOException e){
            Log.e("a","response: " + response);
            Log.e("a","error upload file (( please try again");
            e.printStackTrace();
            // IOExceptions thrown by downloadFile reach this catch too, so a failed download also
            // returns "try".
            return "try";
        }
        Log.e("a","exit from uploadfile");
        return "error";
    }

    /**
     * Fetches "/upload/<fileURL>/index.php" from the current host and returns the saved path, or
     * "" when the status is not 200.
     */
    public String downloadFile(String fileURL, String dst_filename, String output_format) throws IOException {
		String saveFilePath="";

        URL url = new URL("http://" + this.IP + "/upload/" + fileURL + "/index.php");

        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        int responseCode = httpConn.getResponseCode();

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String fileName = dst_filename;
            String disposition = httpConn.getHeaderField("Content-Disposition");
            String contentType = httpConn.getContentType();
            int contentLength = httpConn.getContentLength();

            // When "filename=" appears after position 0, only its extension is kept: "attachment;
            // filename=out.pdf" with dst "report" gives "report.pdf". Without a dot in it,
            // output_format is used. If the header lacks "filename=", the name stays dst_filename
            // with no extension.
            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    fileName = disposition.substring(index + 9,
                            disposition.length());

                    String[] tokens = fileName.split("\\.(?=[^\\.]+$)");
                    if(tokens.length>1)
                        fileName=dst_filename+"."+tokens[tokens.length-1];
                    else
                        fileName=dst_filename+"."+output_format;

                }
            } else {
                // extracts file name from URL
                fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,
                        fileURL.length());
            }

            // Keeps only the last path component, so the file is written directly inside destDir.
            fileName = localFileName(fileName, dst_filename + "." + output_format);

            System.out.println("Content-Type = " + contentType);
            System.out.println("Content-Disposition = " + disposition);
            System.out.println("Content-Length = " + contentLength);
            System.out.println("fileName = " + fileName);

            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();

            int cnt=0;
            saveFilePath = destDir + File.separator + fileName;


            // Each pass tries a fresh counter before the extension: if "report.pdf" exists,
            // "report1.pdf" is tried, then "report2.pdf", until a free name is found.
            while(true) {
                
                cnt++;

                File f = new File(saveFilePath);
                if(f.exists()){
                    saveFilePath = destDir + File.separator +  fileName;
                    int i = saveFilePath.lastIndexOf(".");
                    // A dot that sits in a directory name, not in the file name, puts the counter
                    // at the end instead, e.g. "report" becomes "report1".
                    if (i < saveFilePath.lastIndexOf(File.separator)) i = saveFilePath.length();
                    if (i>0) {
                        saveFilePath = new StringBuffer(saveFilePath).insert(i, cnt).toString();
                    }


                }
                else break;	

            }

            // mkdir creates only the last level, so the parent of destDir must already exist.
            File folder = new File(destDir);
            if (!folder.exists()) {
                 folder.mkdir();
             }

                // opens an output stream to save into file
                FileOutputStream outputStream = new FileOutputStream(saveFilePath);

                int bytesRead = -1;
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks; the finally block closes both streams even when the
                // copy fails.
                try {
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                       outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    outputStream.close();
                    inputStream.close();
                }

        } else {
            saveFilePath="";
        }
        httpConn.disconnect();

        return saveFilePath;
    }

    /**
     * Takes the last component of name, e.g. "../a/x.pdf" gives "x.pdf". An empty result, "." or
     * ".." falls back to the last component of fallback.
     */
    private static String localFileName(String name, String fallback) {
        String base = new File(name).getName();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            base = new File(fallback).getName();
        }
        return base;
    }

}
