/*
 * Exercises MemberList under Robolectric with a seeded database and session. The first test checks
 * that only cooperative 1's members are listed, that a member-code search narrows the rows, and
 * that tapping a row or the add buttons starts the detail screen or the profile form. The second
 * presses sync twice, first with an expired token and then with a fresh session, and checks that
 * rows are updated by member code, that photos are fetched, and that no new Volley queue is
 * started. The third binds MemberSelectAdapter in both modes and records what its callback
 * reports.
 */
package com.valtavik.kyazanga.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.MemberSelectAdapter;
import com.valtavik.kyazanga.models.Supplier;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.support.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.farm.Product;

@RunWith(RobolectricTestRunner.class)
public class MemberListTest {
    @Rule
    public StandIns standIns = new StandIns();
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        db = Seed.database();
        // The session holds the token the screen's fetches use; the sync test calls this again to
        // replace the expired token.
        Seed.session();
    }

    private static RecyclerView rows(MemberList list) {
        return list.findViewById(R.id.rvMember);
    }

    /** Binds the rows a phone screen shows. */
    private static void layOut(RecyclerView rows) {
        // Measuring with unspecified specs and laying out in a 360 by 640 box gives the
        // RecyclerView a size, so it binds the holders that fit; otherwise
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 360, 640);
    }

    private static int count(MemberList list) {
        RecyclerView.Adapter<?> adapter = rows(list).getAdapter();
        // -1 marks an unset adapter, so a wait for a count of 0 or more cannot pass before the
        // adapter exists.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void listsTheCooperativesMembersSearchesOpensAndAdds() {
        Product john = Seed.member(db, 1, "KYZ-0001", "John", "Mukasa", "RID-0001");
        john.setManufacturer("DEV-0001"); // card written: the card icon shows
        db.memberDao().update(john);
        Product sarah = Seed.member(db, null, "KYZ-0002", "Sarah", "Namutebi", null); // not synced: no tick
        Seed.member(db, 3, null, "Moses", "Kato", null); // no member code: the search passes over it
        Product other = Seed.member(db, 4, "LWG-0001", "Grace", "Nakato", null);
        // Status "2" places this row outside cooperative 1, which is why 3 of the 4 seeded rows
        // are listed.
        other.setStatus("2");
        db.memberDao().update(other);

        MemberList list = Robolectric.buildActivity(MemberList.class).setup().get();
        StandIns.waitFor(() -> count(list) == 3); // only cooperative 1
        layOut(rows(list));

        Toolbar bar = list.findViewById(R.id.toolbar);
        bar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("kyz-0002", true);
        StandIns.waitFor(() -> count(list) == 1);

        layOut(rows(list));
        View row = rows(list).findViewHolderForAdapterPosition(0).itemView; // John's row until the search
        // The matched row has no card id and no server id, so the card icon is gone and no sync
        // tick is drawn.
        assertEquals(View.GONE, row.findViewById(R.id.imgVCard).getVisibility());
        assertNull(((ImageView) row.findViewById(R.id.imageViewSync)).getDrawable());
        row.findViewById(R.id.memberWrap).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivityktl.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped row's local id, not its position in the list.
        assertEquals(sarah.getId(), detail.getIntExtra("farmer", 0));

        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.fab2).performClick();
        assertEquals(XMemberProfile.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncUpsertsByMemberIdFetchesEachPhotoAndSurvivesAFailedFetch() throws Exception {
        Product other = Seed.member(db, 9, "LWG-0009", "Grace", "Nakato", null); // local ids differ from server ids
        other.setStatus("2");
        db.memberDao().update(other);
        Product local = Seed.member(db, 1, "KYZ-0001", "Jon", "Mukasa", null);
        MemberList list = Robolectric.buildActivity(MemberList.class).setup().get();
        StandIns.waitFor(() -> count(list) == 1);

        // A refused fetch (bad token) gives no body: the list stays as it is
        list.getSharedPreferences("kyazanga_session", 0).edit().putString("token", "expired").commit();
        list.findViewById(R.id.fab1).performClick();
        // The sleep gives the refused request time to complete before the looper is drained; the
        // count stays at 2 because nothing was written.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.memberDao().getAll().size());

        Seed.session();
        // Taken before the second sync, so any queue the photo fetches started would show up as
        // extra dispatcher threads.
        long volleyThreads = volleyThreads();
        list.findViewById(R.id.fab1).performClick();
        // Photos arrive after the member rows, so the wait needs both every image set and three
        // rows shown.
        StandIns.waitFor(() -> db.memberDao().getByCooperative("1").stream().allMatch(m -> m.getImage() != null) && count(list) == 3);
        List<String> codes = new ArrayList<>();
        for (Product m : db.memberDao().getByCooperative("1")) codes.add(m.getTags() + "#" + m.getCategoryId());
        // Each row pairs its member code in tags with its server id in categoryId, such as
        // KYZ-0001 with 1.
        assertEquals(List.of("KYZ-0001#1", "KYZ-0002#2", "KYZ-0003#3"), codes);
        Product john = db.memberDao().findByMemberId("KYZ-0001");
        // The synced KYZ-0001 keeps the local id of the row seeded earlier with a different first
        // name, so the sync updated that row instead of inserting one.
        assertEquals(local.getId(), john.getId());
        // barcode now holds the server's first name; extra, color and description hold RID-0001, 1
        // and Member.
        assertEquals("John RID-0001 1 Member", john.getBarcode() + " " + john.getExtra() + " " + john.getColor() + " " + john.getDescription());
        assertTrue(john.getActive());
        // Exactly one item decoration remains after the list has been reloaded.
        assertEquals(1, rows(list).getItemDecorationCount());
        assertEquals(volleyThreads, volleyThreads()); // the photos go through the screen's one queue
    }

    private static long volleyThreads() {
        // Each Volley RequestQueue starts its own NetworkDispatcher threads, so a new queue raises
        // this count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void theSelectAdapterOnThisScreenBindsTapsAndKeepsEachChoiceOnce() {
        MemberList list = Robolectric.buildActivity(MemberList.class).setup().get();
        List<Supplier> members = new ArrayList<>();
        for (String code : new String[]{"KYZ-0001", "KYZ-0002"}) {
            Supplier member = new Supplier();
            member.setType("John");
            member.setCode("Mukasa");
            // notes carries the member code, which is what the adapter's callback reports for each
            // chosen row.
            member.setNotes(code);
            member.setWebsite("");
            members.add(member);
        }
        List<List<String>> chosen = new ArrayList<>();
        RecyclerView rows = new RecyclerView(list);
        rows.setLayoutManager(new LinearLayoutManager(list));
        for (boolean selectable : new boolean[]{false, true}) {
            // The reported list is copied, so later changes the adapter makes to its own list do
            // not alter what was recorded.
            rows.setAdapter(new MemberSelectAdapter(list, members, ids -> chosen.add(new ArrayList<>(ids)), selectable));
            layOut(rows); // member_row has no checkbox
            // In the first mode a tap on the second row reports just that member; the selectable
            // mode is checked without any tap.
            if (!selectable) rows.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Rebinding every row and laying out again must not repeat a choice in the latest
            // report.
            rows.getAdapter().notifyDataSetChanged(); // rows bound again
            layOut(rows);
            // Selectable mode reports both codes without a tap; the other mode reports only the
            // tapped KYZ-0002, each code once.
            assertEquals(selectable ? List.of("KYZ-0001", "KYZ-0002") : List.of("KYZ-0002"), chosen.get(chosen.size() - 1));
        }
    }
}
