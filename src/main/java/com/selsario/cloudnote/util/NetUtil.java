/*
 * Wraps Apache HttpClient for form POSTs, GETs and multipart file uploads. Each call builds a
 * fresh client through getNewHttpClient, and that client has its own thread-safe connection
 * manager. post and postFile read the whole response body into a String and shut the connection
 * manager down themselves in finally. postS and get instead hand back a Response holding the open
 * body stream and the connection manager, so the caller must read the stream and then shut that
 * manager down. All four return null when there is no response entity, or when an encoding or
 * protocol error is caught and printed; other IOExceptions propagate to the caller.
 */
package com.selsario.cloudnote.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * http通信工具类 
 * 对android端网络访问API做了简单的封装
 */
public class NetUtil {
    /**
     * 向服务端提交POST请求
     * @param strURL 服务器地址
     * @param params 参数
     * @return 服务器返回值
     * @throws IOException IO异常
     */
    public static String post(String strURL, List<NameValuePair> params)
            throws IOException {
        // The client is created before the try so that the finally block can reach its connection
        // manager.
        HttpClient httpclient = getNewHttpClient();
        try {
            HttpPost httppost = new HttpPost(strURL);
            // 设置请求超时时间和读取数据超时时间
            httppost.getParams().setParameter(
                    org.apache.http.params.CoreConnectionPNames.CONNECTION_TIMEOUT,
                    5000);
            // SO_TIMEOUT bounds each wait for data on the socket, not the whole transfer, so a
            // slow but steady response can take longer than 5 seconds in total.
            httppost.getParams().setParameter(
                    org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT,
                    5000);
            // 添加http参数
            UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params,
                    "UTF-8");
            // 设置请求参数
            httppost.setEntity(reqEntity);
            // A ClientProtocolException from execute is caught below and yields null; any other
            // IOException, such as a timeout, leaves the method after the finally has shut down
            // the connection manager.
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // 返回值放入流中
                InputStream is = resEntity.getContent();
                // The body is read in 1024-byte chunks until read returns -1, and the whole body
                // becomes a String in the platform default charset.
                byte[] buffer = new byte[1024];
                int count = 0;
                ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    resultStr.write(buffer, 0, count);
                }
                is.close();
                // The body is fully copied before the finally shuts down the connection manager,
                // so the returned String stays valid after the connection is gone.
                return resultStr.toString();
            }
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException and ClientProtocolException are both IOException
            // subclasses, but here they turn into a null result instead of reaching the caller.
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } finally { // 关闭http连接
            try {
                // Shutdown closes the connections of this client's own manager; errors from it are
                // ignored so they cannot replace the method's result or exception.
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 向服务端提交POST请求
     * @param strURL 服务器地址
     * @param params 参数
     * @return 服务器响应, 无响应实体时返回null
     * @throws IOException IO异常
     */
    public static Response postS(String strURL, List<NameValuePair> params)
            throws IOException {
        // Same request setup as post, but on success ownership of the open connection passes to
        // the caller through Response instead of being released here.
        try {
            HttpClient httpclient = getNewHttpClient();
            HttpPost httppost = new HttpPost(strURL);
            // 设置请求超时时间和读取数据超时时间
            httppost.getParams().setParameter(
                    org.apache.http.params.CoreConnectionPNames.CONNECTION_TIMEOUT,
                    5000);
            httppost.getParams().setParameter(
                    org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT,
                    5000);
            // 添加http参数
            UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params,
                    "UTF-8");
            // 设置请求参数
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The stream is returned unread, and nothing here closes it: the caller must read
                // it and then shut down the manager obtained from getClientConnectionManager.
                return new Response(resEntity.getContent(), httpclient
                        .getConnectionManager());
            } else {
                // With no entity there is nothing for a caller to read, so the manager is shut
                // down here before null is returned.
                httpclient.getConnectionManager().shutdown();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 向服务器提交get请求
     * @param strURL 服务器地址
     * @return 服务器响应, 无响应实体时返回null
     * @throws IOException IO异常
     */
    public static Response get(String strURL) throws IOException {
        // Same flow as postS for a GET without a request body, returning an open Response that the
        // caller must drain and shut down.
        try {
            HttpClient httpclient = getNewHttpClient();
            HttpGet httpget = new HttpGet(strURL);
            // 设置请求超时时间和读取数据超时时间
            httpget.getParams().setParameter(
                    org.apache.http.params.CoreConnectionPNames.
                    CONNECTION_TIMEOUT, 5000);
            httpget.getParams().setParameter(
                    org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT, 
                    5000);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                return new Response(resEntity.getContent(), httpclient
                        .getConnectionManager());
            } else {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 上传文件方法 
     * @param strURL 服务器地址
     * @param params 其他参数
     * @param file  文件内容
     * @return 服务器返回值
     * @throws IOException IO异常
     */
    public static String postFile(String strURL, List<String[]> params, 
            File file) throws IOException {
        HttpClient httpclient = getNewHttpClient();
        try {
            HttpPost httppost = new HttpPost(strURL);
            FileBody bin = new FileBody(file);
            MultipartEntity reqEntity = new MultipartEntity();
            // 文件内容和参数都放在http请求体中
            reqEntity.addPart("resource_data", bin);  
            // Each entry adds a text part with element 0 as the name and element 1 as the value;
            // an entry with fewer than two elements throws ArrayIndexOutOfBoundsException.
            for (String[] param : params) {
                reqEntity.addPart(param[0], new StringBody(param[1]));
            }
            httppost.setEntity(reqEntity);
            // Unlike post, this request sets no timeouts of its own, so any connect and read
            // limits come from the client's parameters.
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // 返回值放入流中
                InputStream is = resEntity.getContent();
                // The body is read in 1024-byte chunks and converted with the platform default
                // charset, as in post.
                byte[] buffer = new byte[1024];
                int count = 0;
                ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    resultStr.write(buffer, 0, count);
                }
                is.close();
                return resultStr.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs after the body has been copied or after an exception has left the try,
                // releasing this client's connections.
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
        return null;
    }
    
   /**
    * Builds an HTTP/1.1 client with UTF-8 content charset. Its thread-safe connection manager maps
    * http to port 80 over plain sockets and https to port 443 through the default SSL socket
    * factory. If any step throws, the method falls back to a DefaultHttpClient with library
    * defaults.
    */
   private static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // Each call makes its own manager, so connections are never shared between the clients
            // this method returns.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    
   /**
    * 服务器响应实体
    */
    public static class Response {
        /**
         * The open entity stream; reading it to the end consumes the HTTP response body.
         */
        private InputStream is;
        /**
         * The manager that owns this response's connection; whoever holds the Response must shut
         * it down once the stream is done.
         */
        private ClientConnectionManager ccm;

        public Response(InputStream is, ClientConnectionManager ccm) {
            this.is = is;
            this.ccm = ccm;
        }

        public InputStream getInputStream() {
            return this.is;
        }

        public ClientConnectionManager getClientConnectionManager() {
            return this.ccm;
        }
    }
}
