/*
 * Runs CrossMarketingRequest through ApiCallManager against LocalServer, which answers every https
 * address locally. The listener counts callbacks and keeps the status, the error and the task.
 * runUntilReported waits on a background thread while pumping the main looper, then demands
 * exactly one callback.
 */
package com.dorromex.gamesforkids.coloring.princess.apicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorromex.gamesforkids.coloring.princess.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ApiCallTaskTest {

    private final ApiCallManager mManager = new ApiCallManager();
    private ResponseStatus mStatus;
    private Exception mError;
    private int mCalls;
    private ApiCallTask mTask;

    private final ApiCallListener mListener = new ApiCallListener() {
        @Override
        public void onAPICallRespond(ApiCallTask task, ResponseStatus status, Response response) {
            mCalls++;
            mStatus = status;
            mTask = task;
        }

        @Override
        public void onAPICallFail(ApiCallTask task, ResponseStatus status, Exception e) {
            mCalls++;
            mStatus = status;
            mError = e;
        }
    };

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    private void runUntilReported() throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds in all. Each round gives the background
        // request time and then runs callbacks posted to the main looper.
        for (int i = 0; i < 250 && mCalls == 0; i++) {
            Thread.sleep(20);
            TestSupport.idle(0);
        }
        assertEquals(1, mCalls);
    }

    @Test
    public void httpErrorStatusIsAFailure() throws Exception {
        // A 500 answer must reach onAPICallFail with that status and an IOException, not
        // onAPICallRespond.
        try (LocalServer server = new LocalServer(500, "{}")) {
            mManager.executeTask(new CrossMarketingRequest(), mListener);
            runUntilReported();
        }
        assertEquals(500, mStatus.getStatusCode());
        assertTrue(mError instanceof IOException);
    }

    @Test
    public void runningTasksAreTrackedUntilFinishedOrCancelled() throws Exception {
        try (LocalServer server = new LocalServer(200, "{}")) {
            mManager.executeTask(new CrossMarketingRequest(), mListener);
            assertTrue(mManager.hasRunningTask(CrossMarketingRequest.class));
            // Asking for Request.class is false while a CrossMarketingRequest runs, so the lookup
            // matches the exact class given.
            assertFalse(mManager.hasRunningTask(Request.class));
            runUntilReported();
            // A task stays registered after it has reported, until finishTask is called with it.
            assertTrue(mManager.hasRunningTask(CrossMarketingRequest.class));
            mManager.finishTask(mTask);
            assertFalse(mManager.hasRunningTask(CrossMarketingRequest.class));

            mManager.executeTask(new CrossMarketingRequest(), mListener);
            // Cancelling straight after starting removes the task. In the next 300 ms no second
            // callback arrives, so mCalls stays 1 and mError stays null.
            mManager.cancelAllTasks();
            assertFalse(mManager.hasRunningTask(CrossMarketingRequest.class));
            Thread.sleep(300);
            TestSupport.idle(0);
        }
        assertEquals(1, mCalls);
        assertNull(mError);
    }
}
