/*
 * Tests the collection screen. Collected characters leave the map, and a bar of 19 slots counts
 * them, with prize checkpoints at three slots. Tapping a checkpoint fetches that prize, shows its
 * detail, and enables redeeming only once enough characters are collected. The first two prizes
 * are instant and show a QR serial that the user then stamps as used. The third needs a form with
 * every field filled, sent to the backend. Out-of-stock dialogs name the prizes still available.
 * Resources and collection flags stay in SharedUtils between the open calls of a test.
 */
package com.jalnelin.tsuiwahar.mycollection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.tsuiwahar.AppTest;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCollectionActivityTest extends AppTest {

    /**
     * Slot indexes of the three prizes. Each unlocks once the count passes its index: 4, 10 and 19
     * collected.
     */
    private static final int[] CHECKPOINTS = {3, 9, 18};

    /** My collection with the first characters collected, resources loaded by the splash. */
    private MyCollectionActivity open(int collected) {
        // Prizes persist in SharedUtils once loaded, so a test that opens the screen several times
        // loads resources only the first time.
        if (SharedUtils.getPrize() == null)
            loadResources();
        // Marks characters 0 to collected minus one; flags set earlier in the test are kept, since
        // open never clears them.
        for (int i = 0; i < collected; i++)
            SharedUtils.setGuyGet(i, app);
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return collection;
    }

    private static ViewGroup slot(MyCollectionActivity collection, int index) {
        return (ViewGroup) ((ViewGroup) collection.findViewById(R.id.coupon_process_layout)).getChildAt(index);
    }

    private static int image(View view) {
        // Returns the resource id the view's drawable was created from, so images can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Taps a prize checkpoint and waits for the prize from the backend. */
    private static Dialog tapCheckpoint(MyCollectionActivity collection, int prize) {
        // The loading screen must show at once; the latest dialog is read as the prize detail only
        // after the loading screen hides.
        slot(collection, CHECKPOINTS[prize]).performClick();
        View loading = collection.findViewById(R.id.loading_screen);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void collectedLeaveTheMapOthersTellTheirStoryAndTheBarCountsThem() {
        MyCollectionActivity collection = open(2);
        // With two collected, the first two characters leave the map and the third stays to be
        // tapped for its story.
        assertEquals(View.GONE, collection.findViewById(R.id.guy_1).getVisibility());
        assertEquals(View.GONE, collection.findViewById(R.id.guy_2).getVisibility());
        assertEquals(View.VISIBLE, collection.findViewById(R.id.guy_3).getVisibility());

        collection.findViewById(R.id.guy_3_click).performClick();
        Dialog story = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.taxi_driver_description), text(story, R.id.description));
        assertEquals(R.drawable.guy_movie, image(story.findViewById(R.id.character)));

        assertEquals(19, ((ViewGroup) collection.findViewById(R.id.coupon_process_layout)).getChildCount());
        // Slot 1 is green and shows the count "2"; slot 2 is still grey, and each checkpoint's
        // gift image starts grey.
        assertEquals(R.drawable.gift_green, image(slot(collection, 1).getChildAt(0)));
        assertEquals("2", ((TextView) slot(collection, 1).getChildAt(1)).getText().toString());
        assertEquals(R.drawable.gift_grey, image(slot(collection, 2).getChildAt(0)));
        for (int checkpoint : CHECKPOINTS)
            assertEquals(R.drawable.gift_grey, image(slot(collection, checkpoint).getChildAt(2)));

        collection.findViewById(R.id.my_collection_home_btn).performClick();
        assertTrue(collection.isFinishing());
    }

    @Test
    public void checkpointColoursFollowTheCount() {
        MyCollectionActivity collection = open(4);
        // At four collected, checkpoint slot 3 turns blue and holds two children, while unreached
        // checkpoint slot 9 holds three.
        assertEquals(R.drawable.gift_blue, image(slot(collection, 3).getChildAt(0)));
        assertEquals(2, slot(collection, 3).getChildCount());
        assertEquals(R.drawable.gift_grey, image(slot(collection, 4).getChildAt(0)));
        assertEquals(3, slot(collection, 9).getChildCount());
    }

    @Test
    public void tutorialOnFirstVisitAndFromItsButton() {
        MyCollectionActivity collection = open(0);
        // guy_6 stays hidden while the tutorial covers the map and shows once it closes.
        View tutorial = collection.findViewById(R.id.my_collection_tutorial_bg), kungfu = collection.findViewById(R.id.guy_6);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(View.GONE, kungfu.getVisibility());
        tutorial.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals(View.VISIBLE, kungfu.getVisibility());
        assertFalse(SharedUtils.getNeedMyCollectionTutorial(app));

        // The tutorial is stored as seen, so a new screen starts without it; its button reopens it
        // and hides guy_6 again.
        collection = open(0);
        tutorial = collection.findViewById(R.id.my_collection_tutorial_bg);
        assertEquals(View.GONE, tutorial.getVisibility());
        collection.findViewById(R.id.my_collection_tutorial_btn).performClick();
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(View.GONE, collection.findViewById(R.id.guy_6).getVisibility());
    }

    @Test
    public void prizeDetailIsGreyedUntilItsThreshold() {
        // collected, prize, redeemable
        int[][] cases = {{3, 0, 0}, {4, 0, 1}, {9, 1, 0}, {10, 1, 1}, {18, 2, 0}, {19, 2, 1}};
        for (int[] c : cases) {
            Dialog detail = tapCheckpoint(open(c[0]), c[1]);
            assertEquals(SharedUtils.getPrize()[c[1]].names.en, text(detail, R.id.prize_name_label));
            assertEquals(app.getString(c[1] < 2 ? R.string.redeem_instant : R.string.redeem_noninstant),
                    text(detail, R.id.redeem_location_or_method_label));
            boolean redeemable = c[2] == 1;
            // Redeemable means the button has a click listener and neither its image nor its text
            // is grey.
            assertEquals(c[0] + " for " + c[1], redeemable, detail.findViewById(R.id.redeem_btn).hasOnClickListeners());
            assertEquals(redeemable, image(detail.findViewById(R.id.redeem_btn_image)) != R.drawable.btn_main_gray_2);
            assertEquals(redeemable, ((TextView) detail.findViewById(R.id.redeem_btn_text)).getCurrentTextColor() != Color.GRAY);
        }
        // The last prize, once redeemed here, is greyed again.
        SharedUtils.redeemedPrize(app, 2);
        assertFalse(tapCheckpoint(open(19), 2).findViewById(R.id.redeem_btn).hasOnClickListeners());
    }

    @Test
    public void outOfStockDialogNamesThePrizesLeft() throws Exception {
        MyCollectionActivity collection = open(19);
        String[] names = {"Milk Tea", "Pineapple Bun", "Gift Hamper"};
        // Prize 1 reports no stock, so redeem opens the out-of-stock dialog. Each row sets the
        // loaded stock of the other two prizes, and the paragraph names only those with stock
        // left; for example, {0, 1} names only Gift Hamper, and {0, 0} gives the all-out text.
        answerWith("api/prize/1", "{\"ResultCode\":\"0\",\"prize\":{\"id\":1,\"type\":\"instant\",\"remains\":0}}");
        // remains of prizes 2 and 3 as loaded, and the paragraph for prize 1
        int[][] remains = {{1, 1}, {0, 1}, {1, 0}, {0, 0}};
        String[] paragraphs = {"Milk Tea is out of stock. You can still redeem Pineapple Bun and Gift Hamper instead.",
                "Milk Tea is out of stock. You can still redeem Gift Hamper instead.",
                "Milk Tea is out of stock. You can still redeem Pineapple Bun instead.",
                app.getString(R.string.all_out_of_stock)};
        for (int i = 0; i < remains.length; i++) {
            SharedUtils.getPrize()[1].remains = remains[i][0];
            SharedUtils.getPrize()[2].remains = remains[i][1];
            tapCheckpoint(collection, 0).findViewById(R.id.redeem_btn).performClick();
            Dialog outOfStock = ShadowDialog.getLatestDialog();
            assertEquals(paragraphs[i], text(outOfStock, R.id.out_of_stock_paragraph));
            // Showing the dialog leaves the loaded prize names unchanged.
            assertEquals(names[0], SharedUtils.getPrize()[0].names.en);
            outOfStock.findViewById(R.id.out_of_stock_close_btn).performClick();
            assertFalse(outOfStock.isShowing());
        }
    }

    @Test
    public void instantPrizeShowsItsQrTokenAndUseStampsIt() {
        MyCollectionActivity collection = open(4);
        // Redeeming an instant prize shows a QR dialog with a serial starting "SN1-", and the code
        // image loads asynchronously.
        tapCheckpoint(collection, 0).findViewById(R.id.redeem_btn).performClick();
        waitFor(() -> collection.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        Dialog qr = ShadowDialog.getLatestDialog();
        String serial = text(qr, R.id.prize_redeem_string);
        assertTrue(serial, serial.startsWith("SN1-"));
        waitFor(() -> ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable() != null);
        assertEquals(2, slot(collection, 3).getChildCount());

        // Use marks prize 0 redeemed, adds a third child to its checkpoint slot, and relabels the
        // button as used.
        qr.findViewById(R.id.use_btn).performClick();
        assertTrue(SharedUtils.isPrizeRedeemed(app, 0));
        assertEquals(3, slot(collection, 3).getChildCount());
        assertEquals(app.getString(R.string.used_btn), text(qr, R.id.use_btn_text));
    }

    @Test
    public void failedQrRequestOffersRetry() {
        MyCollectionActivity collection = open(4);
        String token = SharedUtils.getDeviceToken(app);
        // An unknown token makes the QR request fail with the network error dialog.
        SharedUtils.setDeviceToken("unknown", app);
        tapCheckpoint(collection, 0).findViewById(R.id.redeem_btn).performClick();
        waitForDialog(app.getString(R.string.network_error));

        // With the real token restored, the dialog's OK retries the request, which now shows the
        // serial.
        SharedUtils.setDeviceToken(token, app);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.prize_redeem_string) != null);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.prize_redeem_string).startsWith("SN1-"));
    }

    private static void fill(Dialog form, String... values) {
        // Fields are filled in this order, so values must hold at least five entries: name, phone,
        // email, ID number, address.
        int[] fields = {R.id.input_name, R.id.input_phone, R.id.input_email, R.id.input_id_num, R.id.input_address};
        for (int i = 0; i < fields.length; i++)
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        form.findViewById(R.id.redeem_btn).performClick();
    }

    @Test
    public void otherPrizeFormNeedsEveryFieldAndIsSent() {
        MyCollectionActivity collection = open(19);
        tapCheckpoint(collection, 2).findViewById(R.id.redeem_btn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals(2, slot(collection, 18).getChildCount());
        assertEquals("Gift Hamper", text(form, R.id.prize_real_name_label));
        // An empty email shows the required-fields toast and keeps the form open.
        fill(form, "Chan Tai Man", "91234567", "", "A1234567", "1 Nathan Road");
        assertEquals(app.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        // A complete form closes and is sent. When loading ends, the prize is redeemed, slot 18
        // gains a child, and a separate confirmation dialog shows.
        fill(form, "Chan Tai Man", "91234567", "chan@example.com", "A1234567", "1 Nathan Road");
        assertFalse(form.isShowing());
        waitFor(() -> collection.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        assertTrue(SharedUtils.isPrizeRedeemed(app, 2));
        assertEquals(3, slot(collection, 18).getChildCount());
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertNotSame(form, confirmation);
        assertTrue(confirmation.isShowing());
    }

    @Test
    public void refusedFormShowsOutOfStockOrTheServersMessage() throws Exception {
        MyCollectionActivity collection = open(19);
        String prize = "{\"ResultCode\":\"0\",\"prize\":{\"id\":3,\"type\":\"delivery\",\"remains\":1}}";
        // The first answer is a refusal with remains flags, shown as the out-of-stock paragraph.
        // The second reports success but carries an error message, shown as the dialog message.
        // Neither marks the prize redeemed.
        String[] answers = {"{\"ResultCode\":\"1\",\"success\":false,\"remains\":[true,true,false]}",
                "{\"ResultCode\":\"1\",\"success\":true,\"error_messages\":[\"Already sent\"]}"};
        String[] shown = {"Gift Hamper is out of stock. You can still redeem  instead.", "Already sent"};
        for (int i = 0; i < answers.length; i++) {
            // Both paths are answered afresh on each pass, so each pass sees only its own refusal.
            answerWith("api/prize/3", prize, "api/redeem/noninstant/3", answers[i]);
            tapCheckpoint(collection, 2).findViewById(R.id.redeem_btn).performClick();
            fill(ShadowDialog.getLatestDialog(), "Chan Tai Man", "91234567", "chan@example.com", "A1234567", "1 Nathan Road");
            waitFor(() -> collection.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(shown[i], i == 0 ? text(dialog, R.id.out_of_stock_paragraph) : latestDialogMessage());
        }
        assertFalse(SharedUtils.isPrizeRedeemed(app, 2));
    }
}
