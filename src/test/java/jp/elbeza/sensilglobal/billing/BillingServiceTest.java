package jp.elbeza.sensilglobal.billing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.elbeza.sensilglobal.BillingService;
import jp.elbeza.sensilglobal.host.Host;
import jp.elbeza.sensilglobal.host.NativeCalls;
import jp.elbeza.sensilglobal.host.PlayStore;
import jp.elbeza.sensilglobal.ui.AppActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {

    private static final String LIST = "nativeResponseProductList";
    private static final String BUY = "nativeResponseBuyProduct";

    private AppActivity activity;
    private PlayStore store;

    @Before
    public void startApp() throws Exception {
        // Cleared so that no helper or billcheck state from an earlier test in this class carries
        // over into this one.
        BillingService._instance = null;
        Host.setUp();
        activity = Host.startApp().get();
        store = PlayStore.current;
        // The expected product list below shows these products with priceamount 1 and 120. These
        // are the micro amounts divided by a million and cut to an integer: 1990000 gives 1, and
        // 120000000 gives 120.
        store.add("a", "$1.99", 1990000, "USD");
        store.add("b", "¥120", 120000000, "JPY");
    }

    /** Lets the helper's and BillUtil's threads work, running what they post, until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each time, so about five seconds in all. Each
        // round idles the main looper so that posted results are delivered. The final assert fails
        // the test if done never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the private billcheck flag by reflection. startBilling below treats it turning true as
     * the setup having finished.
     */
    private static boolean billcheck() {
        return ReflectionHelpers.<Boolean>getField(BillingService.sharedInstance(), "billcheck");
    }

    private static void startBilling() throws InterruptedException {
        BillingService.startBilling();
        await(BillingServiceTest::billcheck);
    }

    @Test
    public void startBillingConsumesWhatIsOwnedAndEndBillingIgnoresLaterCallbacks() throws Exception {
        store.pay("a"); // bought in an earlier run, never consumed
        // billing is ended before its setup has had a chance to complete.
        BillingService.startBilling();
        BillingService.endBilling();
        Host.idle(); // setup finishes after the helper was dropped
        // billcheck stays false because the setup result reached a helper that endBilling had
        // already dropped.
        assertFalse(billcheck());

        startBilling();
        // Product a was already owned when billing started, so the restarted billing must consume
        // it. await covers the consume finishing on another thread.
        await(() -> !store.owns("a"));
    }

    @Test
    public void setupFailureShowsAToastWhenNoBillingServiceBinds() throws Exception {
        // Makes the store's bind action unbindable, so the setup fails and the failure shows as
        // the toast below.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PlayStore.ACTION_BIND);
        BillingService.startBilling();
        Host.idle();
        assertEquals("Billing Init Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productListHasTheProductsTheStoreKnows() throws Exception {
        startBilling();
        // c is unknown to the store, so the answer lists only a and b.
        BillingService.requestGetProductList("{\"list\":[\"a\",\"c\",\"b\"]}");
        await(() -> NativeCalls.named(LIST).size() == 1);
        // A list made only of unknown ids gives a failure with error code 1000 and a "no products"
        // message.
        BillingService.requestGetProductList("{\"list\":[\"c\"]}");
        await(() -> NativeCalls.named(LIST).size() == 2);
        // Malformed JSON: the failure message starts with a data-send-failure text followed by
        // more detail, so only its start is compared below.
        BillingService.requestGetProductList("{\"list\":");
        // No await here: the third answer is expected after a plain idle.
        Host.idle();

        List<String> calls = NativeCalls.named(LIST);
        assertEquals(asList(LIST + "(true, {\"success\":true,\"data\":["
                        + "{\"productid\":\"a\",\"price\":\"$1.99\",\"priceamount\":1,\"currencycode\":\"USD\"},"
                        + "{\"productid\":\"b\",\"price\":\"¥120\",\"priceamount\":120,\"currencycode\":\"JPY\"}]})",
                LIST + "(false, {\"ecode\":1000,\"msg\":\"商品がありません。\"})"), calls.subList(0, 2));
        assertTrue(calls.get(2).startsWith(LIST + "(false, {\"ecode\":1000,\"msg\":\"データの送信に失敗しました。"));
    }

    @Test
    public void purchaseAnswersReachTheGame() throws Exception {
        startBilling();
        BillingService.requestBuyProduct("a", "x1");
        store.answer(activity); // unpaid: the user-cancelled path tells the game nothing
        Host.idle();
        assertEquals(0, NativeCalls.named(BUY).size());

        BillingService.requestBuyProduct("a", "x2");
        // Paying before the answer turns the same answer into a success that carries an order id
        // and the payload x2 passed to requestBuyProduct.
        store.pay("a");
        store.answer(activity);
        Host.idle();
        String paid = NativeCalls.named(BUY).get(0);
        assertTrue(paid, paid.startsWith(BUY + "(true, {\"orderId\":") && paid.contains("\"developerPayload\":\"x2\""));
        // A bought product is consumed afterwards, so the store stops owning a.
        await(() -> !store.owns("a"));

        BillingService.endBilling();
        store.answer(activity); // a result while no helper exists
        Host.idle();
        // With no helper, the answer is a failure with a "cannot purchase in this state" message
        // and an empty third part.
        assertEquals(BUY + "(false, 購入できない状態です。, )", NativeCalls.named(BUY).get(1));
    }

    @Test
    public void billingLogAppendsTimedLinesAndIsRemoved() throws Exception {
        // The log path is read from BillUtil's private static field rather than rebuilt here.
        File log = new File(ReflectionHelpers.<String>getStaticField(BillUtil.class, "logFile"));
        log.getParentFile().mkdirs(); // the directory of the run that first used BillUtil
        // Removing the files first makes the line count below depend only on the two writes that
        // follow.
        BillUtil.removeAllFiles();
        BillUtil.makeFile("one");
        // The two-argument form called with false is also expected to append a line.
        BillUtil.makeFile("two", false);
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        // Each line is a bracketed yyyy-MM-dd HH:mm:ss timestamp, then " : ", then the message.
        assertTrue(lines.get(0), lines.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] : one"));
        assertTrue(lines.get(1).endsWith("] : two"));
        BillUtil.removeAllFiles();
        assertFalse(log.exists());
    }
}
