package jp.ixrivo.app.core.transfer.logtransmission;

import static org.junit.Assert.assertTrue;

import jp.ixrivo.app.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Log lines reach the log server stand-in (started by stubs/server/start.sh), which keeps what it
 * receives: GET /stub/logs.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTransferTest {

    private static final long TIMEOUT_MILLIS = 20_000;

    /**
     * A buffer log line goes, when the timer is stopped with a store, through the store log into a
     * transfer log that is uploaded; an online log line is uploaded at once.
     */
    @Test
    public void timerStopUploadsTransferLogAndOnlineLogIsSentAtOnce() throws Exception {
        String transferLine = "transfer\t" + UUID.randomUUID();
        String onlineLine = "online\t" + UUID.randomUUID();
        TestApp.connectNetwork();
        LogTransfer transfer = LogTransfer.getInstance();

        transfer.startLogTransmission();
        assertTrue(transfer.addOnlineLog(onlineLine) == LogTransfer.LogResult.SUCCESS);
        waitForLog(onlineLine);

        assertTrue(transfer.addBufferLog(transferLine) == LogTransfer.LogResult.SUCCESS);
        // As the app does when start-up ends: stop the timer, storing and sending what is pending.
        transfer.stopLogTransmission(true, false);
        waitForLog(transferLine);
    }

    private static void waitForLog(String line) throws Exception {
        String logs = "";
        for (long end = System.currentTimeMillis() + TIMEOUT_MILLIS; System.currentTimeMillis() < end; Thread.sleep(100)) {
            logs = TestApp.stub("/stub/logs");
            if (logs.contains(line.substring(line.indexOf('\t') + 1))) {
                return;
            }
        }
        throw new AssertionError("not uploaded: " + line);
    }

    /** A server error on an online log upload is answered by a resend, and its response is closed. */
    @Test
    public void onlineLogServerErrorResponseIsClosedWhenResent() throws Exception {
        boolean[] closed = {false};
        ResponseBody body = new ResponseBody() {
            @Override public MediaType contentType() { return null; }
            @Override public long contentLength() { return 0; }
            @Override public BufferedSource source() { return new Buffer(); }
            @Override public void close() { closed[0] = true; }
        };
        Response response = new Response.Builder().request(new Request.Builder().url("https://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(500).message("Internal Server Error").body(body).build();

        new LogFileUploader(File.createTempFile("online", ".txt"), null, LogFileType.ONLINE_LOG).onResponse(null, response);
        assertTrue(closed[0]);
    }
}
