/*
 * Each test starts a LocalServer, points the clinical.server.url property at it, calls Api's
 * static methods with a response object and then checks that object's responseCode, success and
 * custom error fields, or counts rows in the NetworkRetry table. The server is started before each
 * test and stopped after it, so no sign-ups carry over between tests. The refused-connection test
 * moves the URL to a closed port partway through, and tearDown clears the property in any case.
 */
package com.rentavik.clinical.server;

import android.content.Context;
import android.database.Cursor;

import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.server.response.SignupResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Api's error paths against the local stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; the null seed gives it no data, so the first
        // sign-up of an address succeeds.
        mServer = LocalServer.start(0, null);
        System.setProperty("clinical.server.url", mServer.url());
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so this test's server address is not left set after the
        // test.
        System.clearProperty("clinical.server.url");
        mServer.stop();
    }

    @Test
    public void errorEnvelopeSetsCustomErrorAndNoSuccess() {
        SignupResponse first = signUp("a@example.com");
        assertTrue(first.success);

        // Signing up the same email again gets HTTP 200 with an error envelope, so responseCode is
        // 200 while success stays false and the custom code and message come from the reply.
        SignupResponse again = signUp("a@example.com");
        assertEquals(200, again.responseCode);
        assertFalse(again.success);
        assertEquals(SignupResponse.EMAIL_ALREADY_REGISTERED_WHILE_SIGNUP, again.customErrorCode);
        assertEquals("This email is already registered", again.customErrorMessage);

        SignupResponse login = new SignupResponse();
        login.mEmail = "a@example.com";
        login.mPassword = "wrong";
        // A wrong password takes the same error-envelope path as the duplicate sign-up.
        Api.login(mContext, login);
        assertFalse(login.success);
        assertEquals("Incorrect email or password", login.customErrorMessage);
    }

    @Test
    public void non200StatusIsNoSuccess() {
        // No account row, so no token: the server answers 403.
        SignupResponse response = new SignupResponse();
        response.mUserId = "someone";
        Api.getUser(mContext, response, 0);
        assertEquals(403, response.responseCode);
        assertFalse(response.success);
        // The 403 reply adds no retry row of any type, since the count with a null round covers
        // the whole table.
        assertEquals(0, retryRows(null));
    }

    @Test
    public void refusedConnectionIsQueuedUnlessReplayed() throws Exception {
        // Binding port 0 and closing the socket leaves a port with no listener, so each later call
        // is refused and ends with IO_EXE.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("clinical.server.url", "http://127.0.0.1:" + closedPort + "/v2/");

        EventResponse thank = new EventResponse();
        thank.mRoundId = "r1";
        thank.noOfThank = 3;
        Api.thankRound(mContext, thank, 0);
        assertEquals(BasicResponse.IO_EXE, thank.responseCode);
        assertFalse(thank.success);
        assertEquals(1, retryRows("r1"));

        EventResponse replay = new EventResponse();
        replay.mRoundId = "r2";
        // The same failed call with 10 as the last argument instead of 0 adds no row for r2.
        Api.thankRound(mContext, replay, 10);
        assertEquals(BasicResponse.IO_EXE, replay.responseCode);
        assertEquals(0, retryRows("r2"));

        // thankComment is not replayed by BackGroundService, so it is never queued.
        EventResponse comment = new EventResponse();
        comment.mCommentId = "c1";
        Api.thankComment(mContext, comment, 0);
        // Still only r1's row: neither r2's call nor thankComment added one.
        assertEquals(1, retryRows(null));
    }

    private SignupResponse signUp(String email) {
        SignupResponse response = new SignupResponse();
        response.mFirstName = "Ann";
        response.mLastName = "Lee";
        response.mEmail = email;
        response.mPassword = "secret";
        Api.signUp(mContext, response);
        return response;
    }

    /** Rows of type 5 (thankRound) for a round, or all rows when roundId is null. */
    private int retryRows(String roundId) {
        Cursor cursor = roundId == null
                ? mContext.getContentResolver().query(Tables.NetworkRetry.CONTENT_URI, null, null, null, null)
                : mContext.getContentResolver().query(Tables.NetworkRetry.CONTENT_URI, null, "rounds_id = ? AND type = ? ",
                new String[]{roundId, "5"}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
