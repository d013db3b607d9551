package jp.ixrivo.app.common.util.http;

import java.io.IOException;

/**
 * Observes the state of {@link ServerJsonRequest} server-to-device communication.
 */
public interface ServerJsonRequestCallback<T> {
    /**
     * Called when the request failed.
     *
     * @param e An exception.
     */
    void onFailure(IOException e);

    /**
     * Called when the response is received and successfully parsed.
     *
     * @param responseJson the parsed response.
     */
    void onSuccess(T responseJson);
}
