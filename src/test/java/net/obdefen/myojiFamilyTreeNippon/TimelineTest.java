/*
 * Exercises the family timeline screen under Robolectric against the test server. Each test
 * registers an account and inserts people through the server. It then opens the timeline from Top,
 * from the tree screen's menu or directly with intent extras, and waits until the timeline view
 * has a width. Drawn texts are caught by a Canvas that records drawText calls. Taps on the name
 * column open a person dialog whose rows are read through its adapter. Further tests cover era
 * conversion, recreation from saved state, zoom by seek bar and pinch, and the prompt shown
 * without credentials.
 */
package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.myojiFamilyTreeNippon.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Native graphics: the name column sizes its text with Paint.measureText, which legacy graphics does not scale. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest {
    @Before
    public void server() {
        startServer();
    }

    /**
     * Builds the form body for one person, splitting birth and death on '-'; an empty death sends
     * three empty fields. `more` is appended as is, so it must begin with '&'. For example, birth
     * 1-0-0 sends birthYear=1, birthMonth=0 and birthDay=0.
     */
    private static String person(String myoji, String namae, String sex, String birth, String death, String more) {
        String[] b = birth.split("-"), d = death.isEmpty() ? new String[]{"", "", ""} : death.split("-");
        return "myojiKanji=" + enc(myoji) + "&namae=" + enc(namae) + "&sex=" + sex + "&birthYear=" + b[0] + "&birthMonth=" + b[1]
                + "&birthDay=" + b[2] + "&deathYear=" + d[0] + "&deathMonth=" + d[1] + "&deathDay=" + d[2] + more;
    }

    /**
     * Gives the age in whole years as of today, so expected texts for living people hold on any
     * day the test runs; the day before a birthday it is one less than the difference in years.
     */
    private static int age(String birth) {
        return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
    }

    /** The texts a view draws. */
    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A 1x1 bitmap is enough, because the overridden drawText records each text instead of
        // painting it; only text drawn through this four-argument String overload is collected.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static FamilyTreeTimelineActivity loaded(FamilyTreeTimelineActivity timeline) {
        // A width above zero means the timeline view exists and has been laid out, so both columns
        // can be drawn and tapped.
        waitFor("timeline rows", () -> timeline.timelineView != null && timeline.timelineView.getWidth() > 0);
        return timeline;
    }

    /** Taps the name of the given row (0-based) and returns the person dialog's list once its events are in. */
    private static ListView tapName(FamilyTreeTimelineActivity timeline, int row, int events) {
        Dialog before = latestDialog();
        // Rows are 40 dp tall, so row r is centred at (r + 0.5) * 40 dp; for example, row 1 at
        // density 2 gives y = 120 px.
        float y = (row + 0.5f) * 40 * timeline.viewDensity;
        timeline.nameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        // the main thread runs its messages one at a time, and between them the list's count is its adapter's:
        // the events, fetched on a worker, change it only with a data-changed notice
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        ListView list = null;
        // The dialog is complete once its list reaches 14 fixed rows plus the given number of
        // events.
        while (list == null || list.getAdapter().getCount() != 14 + events) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the person dialog's events");
            // The person dialog is told apart from the one that was latest before the tap, so an
            // earlier dialog is never taken for it.
            if (latestDialog() != before && latestDialog().isShowing()) list = latestDialog().findViewById(R.id.listView);
            // This is checked on every pass, so a change to the adapter that arrives without a
            // data-changed notice fails here.
            if (list != null) assertEquals(list.getAdapter().getCount(), list.getCount());
            // Main-thread messages run one at a time rather than all at once, so the check above
            // sees the state between each pair. When nothing is queued, a short sleep lets the
            // worker post.
            if (!main.isIdle()) {
                main.runOneTask();
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // Drains what is left, so the dialog's views are settled before rows are read.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // A fresh row view is built from the adapter instead of reading a child of the list, so
        // rows outside the visible area can be read too.
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void timelineFromTopShowsEachPersonAndATappedPersonsDetails() {
        registerAccount("山田");
        // insertPerson returns the new person's id, which becomes the daughter's fatherId.
        int father = insertPerson(person("山田", "一郎", "0", "1952-08-20", "2000-05-01", ""));
        int daughter = insertPerson(person("山田", "花子", "1", "1980-05-03", "", "&fatherId=" + father));
        // The daughter gets one event, so her dialog lists 14 + 1 rows.
        postAsAccount("/familyTree/insertPersonEvent.htm", "personId=" + daughter + "&sex=1&eventKind=01&eventName="
                + enc("小学校") + "&eventYear=1987&eventMonth=4&eventDay=1&spouse=&comments=");

        TopActivity top = startAtTop();
        top.findViewById(R.id.topFamilyTreeTimelineLinearLayout).performClick();
        FamilyTreeTimelineActivity timeline = loaded(next(top, FamilyTreeTimelineActivity.class));

        assertEquals("家族年表", timeline.getSupportActionBar().getTitle().toString());
        // The father's age stops at his death at 47 full years, while the daughter's follows
        // today's date.
        assertEquals(List.of("山田 一郎(47歳)", "山田 花子(" + age("1980-05-03") + "歳)"), drawnTexts(timeline.nameView));
        // Texts are drawn in row order: the father's birth and death, then the daughter's birth
        // and her school event.
        assertEquals(List.of("誕生", "死去", "誕生", "小学校"), drawnTexts(timeline.timelineView));

        timeline.findViewById(R.id.todayButton).performClick();
        View scroll = timeline.findViewById(R.id.timelineScrollView);
        // The today button scrolls the timeline forward, and the grid follows to the same x.
        assertTrue(scroll.getScrollX() > 0);
        assertEquals(scroll.getScrollX(), timeline.findViewById(R.id.gridScrollView).getScrollX());

        timeline.findViewById(R.id.howToUseButton).performClick();
        AlertDialog howTo = (AlertDialog) latestDialog();
        assertEquals("家族年表の使い方", Shadows.shadowOf(howTo).getTitle().toString());
        howTo.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        Dialog before = latestDialog(); // a release on the last row's bottom edge opens nothing
        // With two rows, the rows span 0 to 80 dp, so y = 80 dp lies just past them and the event
        // is not consumed.
        assertFalse(timeline.nameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2 * 40 * timeline.viewDensity, 0)));
        assertSame(before, latestDialog());

        ListView info = tapName(timeline, 1, 1);
        // Row 3 holds the birth date with its era and age, row 6 the relations each followed by a
        // full-width space, and row 13 the event, whose kind shows as 入学.
        assertEquals("山田花子さん", ((TextView) latestDialog().findViewById(R.id.title)).getText().toString());
        assertEquals("生年月日：1980(昭和55)年5月3日 (" + age("1980-05-03") + "歳)", row(info, 3));
        assertEquals("その他：父:山田一郎　", row(info, 6));
        assertEquals("1987(昭和62)年4月1日 入学 小学校", row(info, 13));
    }

    @Test
    public void datesAndErasOnTheTimeline() {
        registerAccount("田中");
        insertPerson(person("田中", "不明", "0", "1-0-0", "", ""));
        // Birth and death fall on the first and last day of 昭和, and the next person is born on the
        // first day of 平成.
        insertPerson(person("田中", "昭", "0", "1926-12-25", "1989-01-07", ""));
        insertPerson(person("田中", "平", "1", "1989-01-08", "", ""));

        TopActivity top = startAtTop(); // this time through the tree screen's menu
        top.findViewById(R.id.topFamilyTreeLinearLayout).performClick();
        FamilyTreeActivity tree = next(top, FamilyTreeActivity.class);
        // The title counts the people, so 家系図(3人) means all three rows are loaded before the menu
        // is used.
        waitFor("tree", () -> "家系図(3人)".equals(String.valueOf(tree.getSupportActionBar().getTitle())));
        Shadows.shadowOf(tree).clickMenuItem(R.id.menu_timeline);
        FamilyTreeTimelineActivity timeline = loaded(next(tree, FamilyTreeTimelineActivity.class));

        // the range starts at the decade of the earliest known date; an unknown birth (year 1) shows no age
        assertEquals("1920-01-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(timeline.startDate.getTime()));
        // The unknown birth shows no age, and the 昭和 person's age stops at death at 62.
        assertEquals(List.of("田中 不明", "田中 昭(62歳)", "田中 平(" + age("1989-01-08") + "歳)"), drawnTexts(timeline.nameView));

        // An unknown date reads 不明 in the dialog, and with no events the list has exactly 14 rows.
        assertEquals("生年月日：不明", row(tapName(timeline, 0, 0), 3));
        ListView showa = tapName(timeline, 1, 0);
        assertEquals("生年月日：1926(昭和1)年12月25日 (62歳)", row(showa, 3));
        assertEquals("没年月日：1989(昭和64)年1月7日", row(showa, 4));
        // Row 12 is the birth entry among the events, marked 生.
        assertEquals("1989(平成1)年1月8日 生", row(tapName(timeline, 2, 0), 12));

        // On the day an era changes, the date is already year 1 of the new era, and the day before
        // is the old era's last year.
        assertEquals("明治45", timeline.greToJpn(1912, 7, 29));
        assertEquals("大正1", timeline.greToJpn(1912, 7, 30));
        assertEquals("平成31", timeline.greToJpn(2019, 4, 30));
        assertEquals("令和1", timeline.greToJpn(2019, 5, 1));
        // Eras far back are converted too, while year 70 has none and gives an empty string.
        assertEquals("慶長6", timeline.greToJpn(1601, 1, 1));
        assertEquals("天応1", timeline.greToJpn(781, 1, 1));
        assertEquals("", timeline.greToJpn(70, 1, 1));
    }

    @Test
    public void aRecreatedTimelineShowsTheSelectedTreeAgain() {
        String email = registerAccount("山田");
        recordPurchase("00202");
        insertPerson(person("山田", "一郎", "0", "1950-01-01", "", ""));
        postAsAccount("/familyTree/insertFamilyTreeMulti.htm", "myoji=" + enc("鈴木") + "&email=" + enc(email)
                + "&hashedPassword=" + prefs().getString(RuntimeEnvironment.getApplication().getString(R.string.hashedPassword), ""));
        // The regex keeps only the userId after the 鈴木 entry with treeNo 1 by replacing the whole
        // response, so the response must be a single line for .* to span it.
        int suzuki = Integer.parseInt(get("/familyTree/familyTreeMultiJSON.htm?masterUserId=" + userId())
                .replaceAll(".*\"鈴木\",\"treeNo\":1,\"userId\":(\\d+).*", "$1"));
        // The person goes into that second tree through selectedUserId and treeNo, and her age
        // stops at her death at 40.
        insertPerson(person("鈴木", "花子", "1", "1960-02-02", "2000-03-03", "&selectedUserId=" + suzuki + "&treeNo=1"));
        startAtTop();
        Intent intent = new Intent().putExtra("loginUserId", userId()).putExtra("isPremium", "1")
                .putExtra("treeNo", 1).putExtra("selectedUserId", suzuki); // as the tree screen's menu_timeline sends them
        ActivityController<FamilyTreeTimelineActivity> first = Robolectric.buildActivity(FamilyTreeTimelineActivity.class, intent).setup();
        assertEquals(List.of("鈴木 花子(40歳)"), drawnTexts(loaded(first.get()).nameView));

        Bundle saved = new Bundle();
        // The state is saved and the activity is destroyed, as the system does before recreating
        // it; the Bundle has to carry what the new instance needs to show the same tree.
        first.saveInstanceState(saved).pause().stop().destroy();
        // recreated (a rotation): the worker started in onCreate asks for the rows before onRestoreInstanceState
        ActivityController<FamilyTreeTimelineActivity> again = Robolectric.buildActivity(FamilyTreeTimelineActivity.class, intent).create(saved);
        // Waiting for nameView after create lets the worker's rows land before the saved state is
        // applied.
        waitFor("rows fetched", () -> again.get().nameView != null);
        // The remaining lifecycle is driven by hand so that the restore follows the fetch; the 鈴木
        // tree must still be the one shown.
        again.start().restoreInstanceState(saved).postCreate(saved).resume().visible();
        assertEquals(List.of("鈴木 花子(40歳)"), drawnTexts(loaded(again.get()).nameView));
    }

    /**
     * Builds one multi-pointer event from x,y pairs, giving pointer i the id i; for example, (10,
     * 10, 110, 10) is two fingers 100 px apart.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and x and y precision are 1.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void pinch(View view, float from, float to) {
        // The pointer index sits in the action's upper bits, so index 1 marks the second finger as
        // the one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // The second finger lands `from` px to the right of the first and then moves to `to` px,
        // so the span grows by to / from.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 10, 10 + from, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10, 10 + to, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 10, 10, 10 + to, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
    }

    @Test
    public void rangeFollowsTheSeekBarAndThePinch() {
        registerAccount("佐藤");
        insertPerson(person("佐藤", "一", "0", "1950-01-01", "", ""));
        TopActivity top = startAtTop();
        top.findViewById(R.id.topFamilyTreeTimelineLinearLayout).performClick();
        FamilyTreeTimelineActivity timeline = loaded(next(top, FamilyTreeTimelineActivity.class));
        SeekBar bar = timeline.findViewById(R.id.seekBar);
        View scroll = timeline.findViewById(R.id.timelineScrollView);
        // With one person born in 1950, the range runs from 1950 to the current year.
        int years = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1950;

        pinch(scroll, 100, 300); // fingers three times as far apart: three times the base scale 0.05
        assertEquals(0.15f, timeline.drawScale, 1e-6);
        assertEquals(0.15f, timeline.scale, 1e-6); // lifting a finger keeps it as the base
        // the size follows: the years at the new scale, and still a 40 dp row per person
        assertEquals((years * 2 * 0.15f * 100 + 50) * timeline.viewDensity, timeline.timelineViewWidth, 0.01);
        assertEquals(40 * timeline.viewDensity, timeline.timelineViewHeight, 0.01);

        View before = timeline.timelineView;
        bar.setProgress(100); // the whole bar doubles the base scale
        assertEquals(0.3f, timeline.drawScale, 1e-6);
        assertEquals((years * 2 * 0.3f * 100 + 50) * timeline.viewDensity, timeline.timelineViewWidth, 0.01);
        // A new timeline view replaces the old one instead of the old one being resized.
        assertNotSame(before, timeline.timelineView);
        bar.setProgress(0); // an empty bar is ignored
        assertEquals(0.3f, timeline.drawScale, 1e-6);

        // Waits for the replacement view to be laid out before it is pinched.
        waitFor("relayout", () -> timeline.timelineView.getWidth() > 0);
        pinch(scroll, 100, 300); // past 0.4: ignored
        assertEquals(0.3f, timeline.drawScale, 1e-6);
    }

    @Test
    public void withoutCredentialsTheTimelineAsksToLogInOrRegister() {
        // Each button of the prompt is paired with where it leads: positive to PreferenceFragment
        // and neutral to UserRegistFragment, both by the fragment extra, and negative back to
        // TopActivity.
        String[] fragments = {PreferenceFragment.class.getName(), UserRegistFragment.class.getName(), null};
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < 3; i++) {
            // A fresh activity is built for each button, because each click starts another screen.
            FamilyTreeTimelineActivity timeline = Robolectric.buildActivity(FamilyTreeTimelineActivity.class,
                    new Intent().putExtra("loginUserId", 0).putExtra("isPremium", "0")).setup().get();
            AlertDialog dialog = (AlertDialog) latestDialog();
            assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith("家系図の利用には、基本情報設定が必要です。"));
            dialog.getButton(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(timeline).getNextStartedActivity();
            if (fragments[i] == null) {
                assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(fragments[i], next.getStringExtra("fragment"));
            }
            // Without a login the timeline view is never made, so no rows are drawn.
            assertEquals(null, timeline.timelineView);
        }
    }
}
