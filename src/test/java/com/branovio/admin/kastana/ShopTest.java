/*
 * Robolectric tests of the shop. The cards-and-boosts screen must show the balance and what is
 * owned, and allow only choices that fit the points and kings points available. On confirm it must
 * write the new balance and owned rows to the game server, and the lobby then lists those rows.
 * The buy-points screen must credit points only for a purchase that the billing client reports.
 */
package com.branovio.admin.kastana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTest {

    /**
     * Returns null when the list has no child at that position, for example before it is laid out.
     */
    private static View item(CardsShopActivity shop, int list, int position) {
        return ((RecyclerView) shop.findViewById(list)).getChildAt(position);
    }

    /** Home, shop, then the cards and boosts screen once its lists have loaded. */
    private CardsShopActivity cardsShop() throws Exception {
        ShopActivity shop = fromHome(R.id.shopbtn, ShopActivity.class);
        shop.findViewById(R.id.cardscategorybtn).performClick();
        CardsShopActivity cards = opened(CardsShopActivity.class);
        play(1500);
        return cards;
    }

    @Test
    public void buyACardAndBoostsWithinTheBalanceAndTheLobbyListsThem() throws Exception {
        CardsShopActivity cards = cardsShop();
        // The balance is points2 shown as a double. The kings points shown match the player's
        // wins, which the confirm writes back unchanged as "3".
        assertEquals("500.0", ((TextView) cards.findViewById(R.id.balancetext)).getText().toString());
        assertEquals("3", ((TextView) cards.findViewById(R.id.kingspoints)).getText().toString());
        // The first card is already owned, so it shows sold out and its remaining duration. The
        // second card costs 300 points or 5 kings points.
        View owned = item(cards, R.id.cardsrecycleview, 0), card = item(cards, R.id.cardsrecycleview, 1);
        assertEquals(View.VISIBLE, owned.findViewById(R.id.soldout).getVisibility());
        assertEquals("7D 0H", text(owned, R.id.duration));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.soldout).getVisibility());
        assertEquals("300", text(card, R.id.price));
        assertEquals("5", text(card, R.id.price2));

        // 5 kings points exceed the 3 available, so this buy is refused.
        card.findViewById(R.id.points2buybtn).performClick();
        assertEquals("not enough kings points!!!", ShadowToast.getTextOfLatestToast());
        // points1buybtn toggles the choice: sq2 marks it chosen, sq unchosen, and unchoosing
        // brings the running sum back to 0. The third tap chooses the card again, at 300.
        card.findViewById(R.id.points1buybtn).performClick();
        assertEquals(R.drawable.sq2, image(card, R.id.points1background));
        card.findViewById(R.id.points1buybtn).performClick();
        assertEquals(R.drawable.sq, image(card, R.id.points1background));
        assertEquals(0, CardsShopActivity.sum);
        card.findViewById(R.id.points1buybtn).performClick();

        View boost = item(cards, R.id.boostsrecycleview, 0), bigBoost = item(cards, R.id.boostsrecycleview, 1);
        assertEquals("2", text(boost, R.id.ownednumber));
        assertEquals("120", text(bigBoost, R.id.price));
        bigBoost.findViewById(R.id.plus).performClick();
        assertEquals("1", text(bigBoost, R.id.cardnumber));
        assertEquals("120", text(bigBoost, R.id.totalprice));
        // A second big boost would need 300 + 120 + 120 = 540, which is more than 500. It is
        // refused, and the count stays 1.
        bigBoost.findViewById(R.id.plus).performClick();
        assertEquals("not enough points!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(bigBoost, R.id.cardnumber));
        boost.findViewById(R.id.plus).performClick();

        cards.findViewById(R.id.confirmbtn).performClick();
        play(1000);
        assertTrue(cards.isFinishing());
        // 30.0 is what remains of 500 after the card (300), one big boost (120) and one boost.
        assertEquals("30.0", game.player(1).get("points2"));
        assertEquals("3", game.player(1).get("wins"));
        String rows = call("getuserboosts.php?user_id=1");
        // updateuserboost stores one row per boostId from the mquery tuples. The card row keeps
        // quantity -1 with owned "owned", because getuserboosts recomputes owned only for rows
        // whose quantity is not -1.
        assertTrue(rows, rows.contains("{\"boostId\":\"2\",\"quantity\":\"-1\",\"owned\":\"owned\""));
        assertTrue(rows, rows.contains("{\"boostId\":\"3\",\"quantity\":\"3\",\"owned\":\"owned\""));
        assertTrue(rows, rows.contains("{\"boostId\":\"4\",\"quantity\":\"1\",\"owned\":\"owned\""));

        LobbyActivity lobby = hostLobby();
        play(3000);
        // The lobby must list the four rows the player now owns.
        assertEquals(4, ((RecyclerView) lobby.findViewById(R.id.lobbycardsrecycleview)).getAdapter().getItemCount());
    }

    @Test
    public void aCardBoughtWithPointsAfterKingsPointsStaysChosenWhenRedrawnAndIsBought() throws Exception {
        MainActivity.setDefaults("userid", "4", app);
        CardsShopActivity cards = cardsShop();
        // The player first tries kings points, then points. notifyDataSetChanged below rebinds
        // every row, so the checks after it show that the choice is kept in the screen's state and
        // not only in the tapped views.
        item(cards, R.id.cardsrecycleview, 1).findViewById(R.id.points2buybtn).performClick();
        item(cards, R.id.cardsrecycleview, 1).findViewById(R.id.points1buybtn).performClick();
        ((RecyclerView) cards.findViewById(R.id.cardsrecycleview)).getAdapter().notifyDataSetChanged();
        play(200);
        View card = item(cards, R.id.cardsrecycleview, 1);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.soldout).getVisibility());
        assertEquals(R.drawable.sq2, image(card, R.id.points1background));
        cards.findViewById(R.id.confirmbtn).performClick();
        play(1000);
        assertEquals("900.0", game.player(4).get("points2"));
        assertEquals("6", game.player(4).get("wins"));
        String rows = call("getuserboosts.php?user_id=4");
        assertTrue(rows, rows.contains("{\"boostId\":\"2\",\"quantity\":\"-1\",\"owned\":\"owned\""));
        // updateuserboost puts rows by boostId, so the card's new row replaces the player's
        // earlier row for boost 2, and the old row's date must be gone.
        assertFalse(rows, rows.contains("2017-06-06"));
    }

    @Test
    public void theShopHidesItsLoadingWhenTheOwnedItemsCannotLoad() throws Exception {
        CardsShopActivity cards = cardsShop();
        game.stop();
        // With the server stopped, the owned-items request fails, and the overlay must still be
        // hidden.
        cards.getuserboosts();
        play(1000);
        assertEquals(View.INVISIBLE, cards.overlay.getVisibility());
    }

    @Test
    public void buyingPointsCreditsOnlyAPurchaseTheStoreReports() throws Exception {
        BuyPointsActivity buy = fromHome(R.id.buypointsbtn, BuyPointsActivity.class);
        // No test purchase is set, so the flow reports BILLING_UNAVAILABLE and the balance stays
        // "500".
        buy.findViewById(R.id.buy1).performClick();
        play(1000);
        assertEquals("500", game.player(1).get("points2"));

        // With this purchase held, launchBillingFlow reports it as bought, and the balance goes
        // from 500 to "550.0".
        BillingClient.setTestPurchase(new Purchase("kastana50", "token-1"));
        buy.findViewById(R.id.buy1).performClick();
        play(1000);
        assertEquals("purchase: success!!", ShadowToast.getTextOfLatestToast());
        assertEquals("550.0", game.player(1).get("points2"));
    }
}
