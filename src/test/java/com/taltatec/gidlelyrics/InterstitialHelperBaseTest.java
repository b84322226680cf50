/*
 * Drives an InterstitialHelperBase subclass whose ad hook logs "ad" into a shared list and whose
 * show() hands showAd an action that logs "action", then compares the whole list with the order
 * each ShowTiming should give. Each test builds one Helper, calls show(), then feeds it onAdClosed
 * or onAdFailed callbacks, sometimes twice, so the list also proves the action never runs a second
 * time there. The shows flag sets what tryShow, showOn and canShow answer, which lets one test
 * take the path where no ad appears.
 */
package com.taltatec.gidlelyrics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * When showAd runs the caller's action, for each timing; the ad stand-in reaches only one of them.
 */
public class InterstitialHelperBaseTest {
    /**
     * Written by every Helper of one test; JUnit builds a new test instance for each test method,
     * so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final class Helper extends InterstitialHelperBase {
        private final ShowTiming timing;
        /**
         * True makes tryShow, showOn and canShow all report an ad that can show; false makes all
         * three report none.
         */
        private final boolean shows;

        Helper(ShowTiming timing, boolean shows) {
            this.timing = timing;
            this.shows = shows;
        }

        void show() {
            showAd(new Runnable() {
                @Override
                public void run() {
                    events.add("action");
                }
            });
        }

        @Override
        protected void requestAd() {
        }

        /**
         * The only hook that logs, so each "ad" entry marks one call the base class made to
         * tryShow.
         */
        @Override
        protected boolean tryShow() {
            events.add("ad");
            return shows;
        }

        @Override
        protected ShowTiming getShowTiming() {
            return timing;
        }

        @Override
        protected boolean showOn(Activity activity) {
            return shows;
        }

        /**
         * Never reports a failure, so a failure reaches the helper only through the onAdFailed
         * calls in the tests.
         */
        @Override
        protected boolean isFailed() {
            return false;
        }

        @Override
        protected boolean canShow() {
            return shows;
        }
    }

    /**
     * Compares the whole list, so an extra or repeated "action" fails as surely as a wrong order.
     */
    private void assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), events);
    }

    @Test
    public void beforeShowingRunsTheActionBeforeTheAdAndOnlyOnce() {
        Helper helper = new Helper(ShowTiming.RUN_BEFORE_SHOWING, true);
        helper.show();
        // The action has already run before the ad, so this close must not run it a second time.
        helper.onAdClosed();
        assertEvents("action", "ad");
    }

    @Test
    public void afterShowingRunsTheActionOnceTheAdShows() {
        Helper helper = new Helper(ShowTiming.RUN_AFTER_SHOWING, true);
        helper.show();
        // The failure comes after the ad has shown; the action is expected once, after "ad", and
        // not again.
        helper.onAdFailed();
        assertEvents("ad", "action");
    }

    @Test
    public void onClosedWaitsForTheCloseAndNotForAFailure() {
        Helper helper = new Helper(ShowTiming.RUN_ON_CLOSED, true);
        helper.show();
        // Under RUN_ON_CLOSED a failure alone leaves the action waiting; only the first of the two
        // closes below may run it.
        helper.onAdFailed();
        assertEvents("ad");
        helper.onAdClosed();
        helper.onAdClosed();
        assertEvents("ad", "action");
    }

    @Test
    public void onClosedOrFailedRunsTheActionOnAFailure() {
        Helper helper = new Helper(ShowTiming.RUN_ON_CLOSED_OR_FAILED, true);
        helper.show();
        // Under RUN_ON_CLOSED_OR_FAILED the failure alone runs the action; the later close must
        // not add a second one.
        helper.onAdFailed();
        helper.onAdClosed();
        assertEvents("ad", "action");
    }

    @Test
    public void anAdThatDoesNotShowNeverHoldsTheActionBack() {
        // With shows false the action is expected right after the one try, even under
        // RUN_ON_CLOSED and with no callback ever sent.
        new Helper(ShowTiming.RUN_ON_CLOSED, false).show();
        assertEvents("ad", "action");
    }
}
