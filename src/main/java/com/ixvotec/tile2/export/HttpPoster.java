/*
 * Sends one multipart/form-data POST and returns the response body as a string. The text fields
 * are written first, then the file parts. Each part starts with "--" plus the boundary and CRLF,
 * then its headers, a blank line, the content and a CRLF; a final boundary ending in "--" closes
 * the body. Any exception, including an HTTP error status, is caught and "" is returned.
 */
package com.ixvotec.tile2.export;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpPoster {
    /**
     * @param actionUrl upload path
     * @param params Request parameters
     * @param files Upload files
     */
    public static String post(String actionUrl, Map<String, String> params,
                              FormFile[] files) {
        try {
            // The same boundary string goes into the Content-Type header, and it must not occur
            // inside any part's content.
            String boundarystr = "---------7d4a6d158c9";
            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connection is the application for input and output, if you want to POST a request using a URL connection, it needs to be set to true.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Do not use the caching of the POST request.
            conn.setUseCaches(false);
            // 10 seconds to connect and 20 seconds between reads; exceeding either throws, and the
            // method returns "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Set the request method
            conn.setRequestMethod("POST");
            // Set the request headers
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + boundarystr);
            // Write the request body to the connection
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            // Communicate parameters
            for (String key : params.keySet()) {
                // Null values are skipped. Keys are written unescaped inside quotes, so they must
                // not contain quotes or line breaks.
                String value = params.get(key);
                if (value == null) {
                    continue;
                }
                // writeBytes keeps only the low byte of each char, so header text must be ASCII;
                // values go through UTF-8 encoding and may hold any characters.
                ds.writeBytes("--" + boundarystr + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + key + "\"\r\n");
                ds.writeBytes("\r\n");
                ds.write(value.getBytes("UTF-8"));
                ds.writeBytes("\r\n");
            }
            // File upload
            if (files != null) {
                for (FormFile file : files) {
                    if (file == null) {
                        continue;
                    }
                    StringBuilder split = new StringBuilder();
                    split.append("--");
                    split.append(boundarystr);
                    split.append("\r\n");
                    ds.writeBytes(split.toString());
                    // The file name also goes through writeBytes, so it is limited to ASCII as
                    // well.
                    ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + file.getFormName()
                            + "\"; filename=\"" + file.getFileName() + "\"\r\n");
                    ds.writeBytes("Content-Type: application/octet-stream");
                    ds.writeBytes("\r\n");
                    ds.writeBytes("\r\n");
                    // getData reads the whole file into memory. If the file is unreadable it
                    // returns null, write then throws, and the method returns "".
                    ds.write(file.getData());
                    ds.writeBytes("\r\n");
                }
            }
            // The closing delimiter is the boundary with "--" on both sides, which marks the end
            // of the body.
            StringBuilder split = new StringBuilder();
            split.append("--");
            split.append(boundarystr);
            split.append("--");
            split.append("\r\n");
            ds.writeBytes(split.toString());
            ds.flush();
            // getInputStream sends the request and waits for the response; with HttpURLConnection
            // an error status makes it throw.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            byte[] buffers = new byte[1024];
            int index;
            while ((index = is.read(buffers, 0, 1024)) != -1) {
                bOut.write(buffers, 0, index);
            }
            ds.close();
            is.close();
            // The response bytes are decoded with the platform default charset.
            return bOut.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
