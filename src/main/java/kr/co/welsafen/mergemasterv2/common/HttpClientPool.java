package kr.co.welsafen.mergemasterv2.common;

import java.net.URL;

import org.apache.http.client.HttpClient;

/**
 * Supplies HttpClient instances; the URL acts only as a hint for configuring the client.
 */
public interface HttpClientPool {

    /**
     * Returns an {@link HttpClient} for the given url.
     * 
     * @param uriForConfig The {@link URL} to use as a hint to configure the
     *            {@link HttpClient}.
     */
    public HttpClient getHttpClient(URL uriForConfig);
}
