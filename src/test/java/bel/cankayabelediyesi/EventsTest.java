/*
 * Tests the events list and detail screens end to end under Robolectric. Each test opens the list
 * from the home menu and waits for the loader to hide, then inspects the cards, paging, the detail
 * fragment and its map. openList, card and detail build on one another: detail clicks a card that
 * card has first scrolled into view and bound. assertCover polls an image until its first pixel
 * shows the expected colour. Utils.GET_ETKINLIK_LIST is a static field shared by every test, so
 * the error test swaps it and puts it back in finally.
 */
package bel.cankayabelediyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps with their pixels, to tell the covers apart
public class EventsTest extends AppTest {

    /** Opens the events screen from the home menu and waits for the first page, when it gives one. */
    static ActivityEtkinlikList openList(int cards) throws Exception {
        // setup() takes the home screen through create, start and resume so the menu click can
        // run; the intent that click starts is read back from the shadow rather than launched by
        // the system.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.hEtkinlik).performClick();
        ActivityEtkinlikList list = open(ActivityEtkinlikList.class, shadowOf(home).getNextStartedActivity());
        // A hidden loader marks the end of the first request, whether it returned cards or failed,
        // so the count check below sees a settled adapter.
        waitUntil(() -> list.loader.getVisibility() == View.GONE);
        // A null adapter counts as zero cards, which is the count the failing-request test passes.
        assertEquals(cards, list.mRecyclerView.getAdapter() == null ? 0 : list.mRecyclerView.getAdapter().getItemCount());
        return list;
    }

    /**
     * RecyclerView binds holders only for positions near the viewport, so the list is scrolled
     * first and the method then waits until a holder exists for that adapter position before
     * returning its item view.
     */
    static View card(ActivityEtkinlikList list, int position) throws Exception {
        list.mRecyclerView.scrollToPosition(position);
        waitUntil(() -> list.mRecyclerView.findViewHolderForAdapterPosition(position) != null);
        return list.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the card's detail in the one-pane layout and returns its fragment once the map is ready. */
    static FragmentEtkinlikDetail detail(ActivityEtkinlikList list, int position) throws Exception {
        card(list, position).performClick();
        // In the default narrow layout the click starts ActivityEtkinlikDetail instead of placing
        // a fragment, so its intent is taken from the list's shadow.
        FragmentActivity a = open(ActivityEtkinlikDetail.class, shadowOf(list).getNextStartedActivity());
        FragmentEtkinlikDetail f = (FragmentEtkinlikDetail) a.getSupportFragmentManager().findFragmentById(R.id.etkinlikk_detail_container);
        // map is set only once the map is ready, and it arrives after the fragment exists; callers
        // read markers and the camera from it, so they must wait.
        waitUntil(() -> f.map != null);
        return f;
    }

    /** Waits until Glide has put the served cover, a solid colour, in place of the grey placeholder. */
    static void assertCover(View root, int id, int colour) throws Exception {
        ImageView v = root.findViewById(id);
        // The instanceof check rules out the placeholder while Glide is still loading, and one
        // pixel is enough because each served cover is a single colour.
        waitUntil(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0) == colour);
    }

    @Test
    public void listShowsFirstPageOfEventsAsCards() throws Exception {
        // The first page is expected to hold five events.
        ActivityEtkinlikList list = openList(5);
        View c = card(list, 0);
        assertEquals("Bahar Konseri", text(c, R.id.ecTitle));
        assertEquals("10 04 2026 19:30", text(c, R.id.ecDate));
        // The expected short text stops in the middle of a word, so this assertion fixes the exact
        // length the card cuts the content to.
        assertEquals("Oda Orkestrası bahar konserinde klasik eserlerden oluşan bir program sunuyor.\nGiriş ücrets", text(c, R.id.ecShortContent));
        assertCover(c, R.id.ecCover, 0xFFC62828); // each event's own cover from the server
        // A second card with a different colour shows that each card loads its own cover rather
        // than repeating the first.
        assertCover(card(list, 1), R.id.ecCover, 0xFF1565C0);
    }

    @Test
    public void scrollingToTheLastCardAppendsTheNextPageOnceAndAnEmptyPageAddsNothing() throws Exception {
        ActivityEtkinlikList list = openList(5);
        // a slow drag to the end: the next page is asked for once, not again while it loads
        for (int i = 0; i < 60; i++) list.mRecyclerView.scrollBy(0, 40);
        // Sixty steps of 40 px reach the end of the list, and a visible loader means the next page
        // request is in flight.
        assertEquals(View.VISIBLE, list.loader.getVisibility());
        waitUntil(() -> list.loader.getVisibility() == View.GONE);
        // Five cards from the first page plus three from the second gives 8.
        assertEquals(8, list.mRecyclerView.getAdapter().getItemCount());
        for (int i = 0; i < 60; i++) list.mRecyclerView.scrollBy(0, 40);
        // A second drag to the end asks for another page, and the loader shows again.
        assertEquals(View.VISIBLE, list.loader.getVisibility());
        waitUntil(() -> list.loader.getVisibility() == View.GONE);
        // The count stays at 8, so an empty page appends nothing, and the null dialog check below
        // shows it raises no error either.
        assertEquals(8, list.mRecyclerView.getAdapter().getItemCount());
        // The last card's title confirms that the appended cards come from the second page.
        assertEquals("Film Gösterimi", text(card(list, 7), R.id.ecTitle));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappingACardOpensItsDetailWithMarker() throws Exception {
        FragmentEtkinlikDetail f = detail(openList(5), 0);
        View v = f.getView();
        assertEquals("Bahar Konseri", text(v, R.id.edTitle));
        assertEquals("10 04 2026 19:30", text(v, R.id.edDate));
        assertEquals("Çankaya Kültür Merkezi", text(v, R.id.edAddress));
        assertTrue(text(v, R.id.edContent).startsWith("Oda Orkestrası bahar konserinde"));
        assertCover(v, R.id.edCover, 0xFFC62828);
        assertEquals(new LatLng(39.905, 32.86), f.map.getMarkers().get(0).getPosition());
        // The marker and the camera target share the event's coordinates, so the detail centres
        // the map on the marker.
        assertEquals(new LatLng(39.905, 32.86), f.map.getCameraPosition().target);
        assertEquals(View.VISIBLE, f.mapView.getVisibility());
    }

    @Test
    @Config(qualifiers = "w900dp-land")
    public void wideScreenShowsTheDetailBesideTheList() throws Exception {
        ActivityEtkinlikList list = openList(5);
        card(list, 1).performClick();
        // No started activity means the detail fragment goes into the list's own container
        // instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        // The fragment transaction completes later, so the test waits for the container to hold a
        // fragment.
        waitUntil(() -> list.getSupportFragmentManager().findFragmentById(R.id.etkinlikk_detail_container) != null);
        View v = list.findViewById(R.id.etkinlikk_detail_container);
        assertEquals("Çocuk Tiyatrosu: Kayıp Anahtar", text(v, R.id.edTitle));
    }

    @Test
    public void detailHidesAnEmptyAddressAndTheMapWithoutPosition() throws Exception {
        ActivityEtkinlikList list = openList(5);
        // Card 3 has an empty address but a position; card 4 has an address but no position.
        FragmentEtkinlikDetail noAddress = detail(list, 3);
        assertEquals(View.GONE, noAddress.getView().findViewById(R.id.edAddress).getVisibility());
        // A missing address hides only the address view; the map still gets its one marker.
        assertEquals(1, noAddress.map.getMarkers().size());
        FragmentEtkinlikDetail noPosition = detail(list, 4);
        assertEquals(View.VISIBLE, noPosition.getView().findViewById(R.id.edAddress).getVisibility());
        assertEquals(0, noPosition.map.getMarkers().size());
        // Without a position there is no marker, and the whole map view is hidden.
        assertEquals(View.GONE, noPosition.mapView.getVisibility());
    }

    @Test
    public void anAnswerThatIsNotTheEventListIsReported() throws Exception {
        // The real URL is kept so finally can restore it for the tests that follow.
        String url = Utils.GET_ETKINLIK_LIST;
        try {
            // the server's mayor page answers 200 with HTML
            Utils.GET_ETKINLIK_LIST = Utils.BASE_URL + "Pages/BaskanMesaj";
            // openList(0) expects no cards; the HTML body fails JSON parsing and surfaces as this
            // toast.
            openList(0);
            assertEquals("HATA:JSON Parse Hatası", ShadowToast.getTextOfLatestToast());
            // A second URL under the API base is expected to fail as a dialog with this title
            // rather than as a toast, so the two failures take different paths.
            Utils.GET_ETKINLIK_LIST = Utils.BASE_URL_API + "Etkinlik/Yok";
            openList(0);
            assertEquals("Bulunamadı", dialogTitle());
        } finally {
            Utils.GET_ETKINLIK_LIST = url;
        }
    }
}
